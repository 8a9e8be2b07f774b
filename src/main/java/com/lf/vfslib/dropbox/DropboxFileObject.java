package com.lf.vfslib.dropbox;

import com.dropbox.core.DbxClient;
import com.dropbox.core.DbxEntry;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxWriteMode;
import com.lf.vfslib.core.VfsLib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.RandomAccessContent;
import org.apache.commons.vfs2.provider.AbstractFileName;
import org.apache.commons.vfs2.provider.AbstractFileObject;
import org.apache.commons.vfs2.provider.UriParser;
import org.apache.commons.vfs2.util.MonitorInputStream;
import org.apache.commons.vfs2.util.MonitorOutputStream;
import org.apache.commons.vfs2.util.RandomAccessMode;

/**
* <p> A file or folder at one path of a Dropbox account.</p>
*
* <p> Every call to Dropbox takes a connection from the file system and
* releases it after use; a stream releases its connection when it is
* closed.</p>
*/

public class DropboxFileObject extends AbstractFileObject
{
  protected DropboxFileSystem fileSystem = null;

  /**
  * The metadata read on attach; null if nothing is at the path.
  */
  protected DbxEntry entry = null;

  public DropboxFileObject(AbstractFileName name, DropboxFileSystem fileSystem)
  {
    super(name, fileSystem);
    this.fileSystem = fileSystem;
  }

  /**
  * Returns the decoded Dropbox path of this file, "/" for the root.
  */

  protected String getDropboxPath() throws FileSystemException
  {
    // Decoded, because names in VFS are URI-encoded (see doListChildren).
    return this.getName().getPathDecoded();
  }

  protected void doAttach() throws Exception
  {
    // Every connection taken is released in finally, even when the call to Dropbox fails.
    DropboxConnection connection = this.fileSystem.createConnection();
    try
    {
      // A null answer means nothing is at the path, which doGetType reports as IMAGINARY.
      this.entry = connection.getClient().getMetadata(this.getDropboxPath());
    }
    finally
    {
      this.fileSystem.releaseConnection(connection);
    }
  }

  protected void doDetach() throws Exception
  {
    // Drops the metadata, so the next attach reads it again from Dropbox.
    this.entry = null;
  }

  /**
  * Reads the metadata again after this file was created, written,
  * renamed or deleted.
  */

  protected void onChange() throws Exception
  {
    // Takes a connection of its own to read the metadata again.
    this.doAttach();
  }

  protected FileType doGetType() throws Exception
  {
    if (this.entry == null)
    {
      return FileType.IMAGINARY;
    }

    // Any entry that is not a folder counts as a file.
    return this.entry.isFolder() ? FileType.FOLDER : FileType.FILE;
  }

  protected String[] doListChildren() throws Exception
  {
    DropboxConnection connection = this.fileSystem.createConnection();
    try
    {
      DbxEntry.WithChildren listing = connection.getClient().getMetadataWithChildren(this.getDropboxPath());
      // a file or a missing path has no child list
      if ((listing == null) || (listing.children == null))
      {
        // Null rather than an empty array, which is what an empty folder gives.
        return null;
      }

      String[] names = new String[listing.children.size()];
      for (int i = 0; i < names.length; i++)
      {
        // Encoded so that names with reserved characters survive VFS name parsing; getDropboxPath
        // decodes them again.
        names[i] = UriParser.encode(listing.children.get(i).name);
      }
      return names;
    }
    finally
    {
      this.fileSystem.releaseConnection(connection);
    }
  }

  protected long doGetContentSize() throws Exception
  {
    // Folders and missing paths have no size, so asking for one throws.
    if ((this.entry == null) || !this.entry.isFile())
    {
      String code = VfsLib.getClassText(DropboxConnection.class, "UNKNOWN_SIZE_ERROR");
      throw new FileSystemException(code, this.getName());
    }

    // Taken from the metadata read at attach, so it is only as fresh as the last attach or change.
    return this.entry.asFile().numBytes;
  }

  protected long doGetLastModifiedTime() throws Exception
  {
    // Dropbox keeps a modification time for files only
    if ((this.entry == null) || !this.entry.isFile())
    {
      String code = VfsLib.getClassText(DropboxConnection.class, "UNKNOWN_MOD_TIME_ERROR");
      throw new FileSystemException(code, this.getName());
    }

    return this.entry.asFile().lastModified.getTime();
  }

  protected void doCreateFolder() throws Exception
  {
    DropboxConnection connection = this.fileSystem.createConnection();
    try
    {
      connection.getClient().createFolder(this.getDropboxPath());
    }
    finally
    {
      this.fileSystem.releaseConnection(connection);
    }
  }

  protected void doDelete() throws Exception
  {
    DropboxConnection connection = this.fileSystem.createConnection();
    try
    {
      connection.getClient().delete(this.getDropboxPath());
    }
    finally
    {
      this.fileSystem.releaseConnection(connection);
    }
  }

  protected void doRename(FileObject newfile) throws Exception
  {
    DropboxConnection connection = this.fileSystem.createConnection();
    try
    {
      // Dropbox answers null when it refuses the move, e.g. onto an existing path
      if (connection.getClient().move(this.getDropboxPath(), newfile.getName().getPathDecoded()) == null)
      {
        String code = VfsLib.getClassText(DropboxConnection.class, "RENAME_ERROR");
        throw new FileSystemException(code, this.getName());
      }
    }
    finally
    {
      this.fileSystem.releaseConnection(connection);
    }
  }

  /**
  * Returns the content of this file; the stream keeps its connection
  * until it is closed.
  */

  protected InputStream doGetInputStream() throws Exception
  {
    final DropboxConnection connection = this.fileSystem.createConnection();
    DbxClient.Downloader download = null;
    try
    {
      // Only a file has content; for a folder or a missing path no download is started.
      if (this.getType().hasContent())
      {
        download = connection.getClient().startGetFile(this.getDropboxPath(), null);
      }
    }
    finally
    {
      // The connection is kept only when a download started; otherwise, including when
      // startGetFile throws, it is released here.
      if (download == null)
      {
        this.fileSystem.releaseConnection(connection);
      }
    }

    // Also reached when Dropbox returns no download for the path.
    if (download == null)
    {
      String code = VfsLib.getClassText(DropboxConnection.class, "READ_NOT_FILE_ERROR");
      throw new FileSystemException(code, this.getName());
    }

    return new MonitorInputStream(download.body)
    {
      // The connection stays taken until the stream is closed.
      protected void onClose()
      {
        DropboxFileObject.this.fileSystem.releaseConnection(connection);
      }
    };
  }

  /**
  * Returns a stream that uploads in chunks of the configured chunk size (the
  * client's default size if none is set); content shorter than one chunk goes
  * up in a single put. The upload is committed when the stream is closed.
  */

  protected OutputStream doGetOutputStream(boolean append) throws Exception
  {
    // Released in the catch when starting the upload fails; otherwise the stream holds it until
    // close.
    final DropboxConnection connection = this.fileSystem.createConnection();
    final DbxClient.Uploader upload;
    try
    {
      DbxClient client = connection.getClient();
      Integer chunksize = DropboxConfigBuilder.getInstance().getChunkSize(this.fileSystem.getFileSystemOptions());
      // force() replaces any file at the path; -1 tells the client the length is not known in
      // advance.
      upload = (chunksize != null)
               ? client.startUploadFileChunked(chunksize.intValue(), this.getDropboxPath(), DbxWriteMode.force(), -1)
               : client.startUploadFileChunked(this.getDropboxPath(), DbxWriteMode.force(), -1);
    }
    catch (Exception e)
    {
      this.fileSystem.releaseConnection(connection);
      throw e;
    }

    return new MonitorOutputStream(upload.getBody())
    {
      protected void onClose() throws IOException
      {
        try
        {
          // The upload is committed here. A DbxException is wrapped because onClose may only throw
          // IOException.
          upload.finish();
        }
        catch (DbxException e)
        {
          throw new IOException(e);
        }
        finally
        {
          // The uploader is closed and the connection released even when finishing fails.
          upload.close();
          DropboxFileObject.this.fileSystem.releaseConnection(connection);
        }
      }
    };
  }

  protected RandomAccessContent doGetRandomAccessContent(RandomAccessMode mode) throws Exception
  {
    return new DropboxRandomAccessContent(this, mode);
  }
}
