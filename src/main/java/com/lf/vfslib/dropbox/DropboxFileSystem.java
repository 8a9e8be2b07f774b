/*
 * Serves a Dropbox account as a Commons VFS file system. Connections come from the shared client
 * pool, keyed by root name and options, and each one taken with createConnection must be handed
 * back through releaseConnection. Files are created as DropboxFileObject instances bound to this
 * system.
 */
package com.lf.vfslib.dropbox;

import com.lf.vfslib.VfsProviderRegistry;

import java.util.Collection;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.AbstractFileName;
import org.apache.commons.vfs2.provider.AbstractFileSystem;
import org.apache.commons.vfs2.provider.GenericFileName;

public class DropboxFileSystem extends AbstractFileSystem implements FileSystem
{
  protected VfsProviderRegistry library = null;
  protected DropboxFileProvider provider = null;

  protected DropboxFileSystem(GenericFileName rootname, FileSystemOptions options
                             , VfsProviderRegistry library, DropboxFileProvider provider)
  {
    // The null parent layer means this file system is not layered over another file.
    super(rootname, null, options);
    // A null registry falls back to the registry singleton, so getLibrary never returns null.
    this.library = (library != null) ? library : VfsProviderRegistry.getInstance();
    this.provider = provider;
  }

  protected DropboxConnection createConnection() throws FileSystemException
  {
    // The pool key combines scheme, display name, token digest and root host, so systems with
    // equal options share one client.
    return DropboxConnection.getConnection((GenericFileName)this.getRoot().getName()
                                        , this.getFileSystemOptions(), this.library, this.provider);
  }

  protected void releaseConnection(DropboxConnection connection)
  {
    DropboxConnection.releaseConnection(connection);
  }

  @SuppressWarnings("all")
  protected void addCapabilities(Collection capabilities)
  {
    // Keeps the advertised capabilities identical to the provider's list.
    capabilities.addAll(DropboxFileProvider.CAPABILITIES);
  }

  protected FileObject createFile(AbstractFileName name)
  {
    return new DropboxFileObject(name, this);
  }

  public double getLastModTimeAccuracy()
  {
    // Modification times are treated as accurate to one second, given in milliseconds.
    return 1000;
  }

  /**
  * <p> The provider registry hosting this Dropbox file system.</p>
  *
  * @return the provider registry of this Dropbox file system.
  */

  public VfsProviderRegistry getLibrary()
  {
    return this.library;
  }
}
