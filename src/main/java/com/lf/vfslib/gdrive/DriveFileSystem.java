/*
 * Represents one Drive root in Commons VFS: it creates DriveFile objects for names and fetches
 * pooled connections keyed by its root name and options, which callers return through
 * releaseConnection. Capabilities come from DriveFileProvider, and modification times are reported
 * as accurate to 1000 ms.
 */
package com.lf.vfslib.gdrive;

import com.lf.vfslib.VfsProviderRegistry;

import java.util.Collection;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.AbstractFileName;
import org.apache.commons.vfs2.provider.AbstractFileSystem;
import org.apache.commons.vfs2.provider.GenericFileName;

public class DriveFileSystem extends AbstractFileSystem
  implements FileSystem
{
  protected VfsProviderRegistry config = null;
  protected DriveFileProvider provider = null;

  protected DriveFileSystem(GenericFileName rootName, FileSystemOptions fileSystemOptions, VfsProviderRegistry config, DriveFileProvider provider)
  {
    // No parent layer is passed, so this file system is not layered on another file.
    super(rootName, null, fileSystemOptions);

    this.config = (config != null) ? config : VfsProviderRegistry.getInstance();
    this.provider = provider;
  }

  protected DriveConnection getConnection()
  	throws FileSystemException
  {
    // Each call rebuilds the pool id from the same root name and options, so every file of this
    // file system maps to the same pool id.
    return DriveConnection.getConnection((GenericFileName)getRoot().getName(), getFileSystemOptions(), this.config, this.provider);
  }

  protected void releaseConnection(DriveConnection connection)
  {
    DriveConnection.releaseConnection(connection);
  }

  protected void addCapabilities(Collection caps)
  {
    caps.addAll(DriveFileProvider.CAPABILITIES);
  }

  protected FileObject createFile(AbstractFileName name)
  {
    return new DriveFile(name, this);
  }

  public double getLastModTimeAccuracy()
  {
    return 1000.0D;
  }


  public VfsProviderRegistry getConfig()
  {
    return this.config;
  }
  
  public DriveFileProvider getProvider()
  {
    return this.provider;
  }
}
