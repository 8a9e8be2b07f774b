package com.lf.vfslib.gdrive;

import com.google.api.client.http.InputStreamContent;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.lf.vfslib.core.VfsLib;
import com.lf.vfslib.dropbox.DropboxConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.NameScope;
import org.apache.commons.vfs2.RandomAccessContent;
import org.apache.commons.vfs2.provider.AbstractFileName;
import org.apache.commons.vfs2.provider.AbstractFileObject;
import org.apache.commons.vfs2.provider.UriParser;
import org.apache.commons.vfs2.util.RandomAccessMode;

/**
 * One path on Google Drive, found by title from the root folder, one folder level at a time. A
 * folder is a Drive file with the folder MIME type.
 */
public class DriveFile extends AbstractFileObject
{
  /**
   * Compared exactly with each entry's MIME type; any other type, Google documents included,
   * counts as a file.
   */
  protected static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";

  /**
   * The file system, which hands out and takes back the pooled connections.
   */
  final DriveFileSystem fileSystem;

  /**
   * The Drive metadata of this path; null when nothing is there, or while it is not looked up.
   */
  protected File file = null;

  public DriveFile(AbstractFileName name, DriveFileSystem fileSystem)
  {
    super(name, fileSystem);
    // Kept with its own type, because connections are taken from and given back to this file
    // system.
    this.fileSystem = fileSystem;
  }

  protected void doAttach()
    throws Exception
  {
    // Children listed by their folder come with their metadata already.
    if (this.file == null)
      this.file = lookup();
  }

  protected void doDetach()
  {
    // Dropping the metadata makes the next attach look the path up again on Drive.
    this.file = null;
  }

  protected void onChange()
    throws Exception
  {
    // Re-reads from Drive, taking a connection, so the metadata matches what the change left
    // there.
    this.file = lookup();
  }

  protected FileType doGetType()
  {
    // IMAGINARY is what makes exists() answer false.
    if (this.file == null)
      return FileType.IMAGINARY;
    return FOLDER_MIME_TYPE.equals(this.file.getMimeType()) ? FileType.FOLDER : FileType.FILE;
  }

  /**
   * Looks this path up by its title in its parent folder; the root is Drive's "root" folder.
   */
  protected File lookup()
    throws Exception
  {
    // The parent is looked up first, by its own attach, so that only one connection is taken at a
    // time.
    boolean isRoot = (getName().getDepth() == 0);
    String parentId = isRoot ? null : folderId(getParent());
    // With no parent folder this path can't exist either, so null comes back without taking a
    // connection.
    if (!isRoot && parentId == null)
      return null;

    DriveConnection driveConnection = this.fileSystem.getConnection();
    try
    {
      if (isRoot)
        return driveConnection.getDrive().files().get("root").execute();

      List<File> found = list(driveConnection.getDrive(), parentId, title());
      // Titles need not be unique within a Drive folder; the first match in the listing's order is
      // taken.
      return found.isEmpty() ? null : found.get(0);
    }
    finally
    {
      // Released in finally so the pool gets the connection back when the request fails.
      this.fileSystem.releaseConnection(driveConnection);
    }
  }

  /**
   * Returns the files in a folder that are not in the trash, all of them or those with the title.
   */
  protected static List<File> list(Drive drive, String folderId, String title)
    throws IOException
  {
    // Trashed entries are left out, so lookups and listings never see them.
    String query = "'" + folderId + "' in parents and trashed = false";
    // Backslashes are escaped before quotes; the other order would double the backslash put in
    // front of each quote. For example, O'Brien goes into the query as 'O\'Brien'.
    if (title != null)
      query += " and title = '" + title.replace("\\", "\\\\").replace("'", "\\'") + "'";

    List<File> files = new ArrayList<File>();
    Drive.Files.List request = drive.files().list().setQ(query);
    do
    {
      FileList page = request.execute();
      files.addAll(page.getItems());
      // The next page's token goes onto the same request; a null or empty token ends the loop
      // after the last page.
      request.setPageToken(page.getNextPageToken());
    }
    while (request.getPageToken() != null && request.getPageToken().length() > 0);
    return files;
  }

  /**
   * Returns the Drive id of the folder, or null when it does not exist.
   */
  protected static String folderId(FileObject folder)
    throws FileSystemException
  {
    // exists() attaches the folder first, so its metadata is set whenever getId() is reached. The
    // cast holds only for folders of this file system.
    return folder.exists() ? ((DriveFile)folder).file.getId() : null;
  }

  protected String title()
    throws FileSystemException
  {
    // The base name in the VFS name is URI-encoded, while Drive holds the decoded title; listing
    // encodes titles back.
    return UriParser.decode(getName().getBaseName());
  }

  /**
   * Metadata for a new entry with this title in the folder.
   */
  protected File newEntry(String folderId)
    throws FileSystemException
  {
    // Exactly one parent, the given folder.
    return new File().setTitle(title()).setParents(Collections.singletonList(new ParentReference().setId(folderId)));
  }

  protected FileObject[] doListChildrenResolved()
    throws Exception
  {
    if (getType() != FileType.FOLDER)
      return null;

    List<File> files = null;
    // Taking the connection may refresh the root, so the id is read first.
    String id = this.file.getId();
    DriveConnection driveConnection = this.fileSystem.getConnection();
    try
    {
      files = list(driveConnection.getDrive(), id, null);
    }
    finally
    {
      this.fileSystem.releaseConnection(driveConnection);
    }

    FileObject[] children = new FileObject[files.size()];
    for (int i = 0; i < children.length; i++)
    {
      // The file system may hand back an object it already holds for this name, possibly attached;
      // such a child keeps its own metadata rather than the listing's.
      DriveFile child = (DriveFile)this.fileSystem.resolveFile(getFileSystem().getFileSystemManager().resolveName(
                          getName(), UriParser.encode(files.get(i).getTitle()), NameScope.CHILD));
      // The listing gives the metadata, so the child need not look itself up.
      if (!child.isAttached())
        child.file = files.get(i);
      children[i] = child;
    }
    return children;
  }

  protected String[] doListChildren()
    throws Exception
  {
    FileObject[] children = doListChildrenResolved();
    if (children == null)
      return null;

    String[] names = new String[children.length];
    for (int i = 0; i < children.length; i++)
      names[i] = children[i].getName().getBaseName();
    return names;
  }

  protected long doGetContentSize()
    throws Exception
  {
    // Google documents have no size of their own.
    if (this.file.getFileSize() == null)
      throw new FileSystemException(VfsLib.getClassText(DropboxConnection.class, "UNKNOWN_SIZE_ERROR"), getName());
    return this.file.getFileSize().longValue();
  }

  protected long doGetLastModifiedTime()
    throws Exception
  {
    if (this.file.getModifiedDate() == null)
      throw new FileSystemException(VfsLib.getClassText(DropboxConnection.class, "UNKNOWN_MOD_TIME_ERROR"), getName());
    // The DateTime value is milliseconds since the epoch, as VFS expects.
    return this.file.getModifiedDate().getValue();
  }

  protected boolean doSetLastModifiedTime(long modtime)
    throws Exception
  {
    DriveConnection driveConnection = this.fileSystem.getConnection();
    try
    {
      // setModifiedDate makes Drive keep the given time instead of the time of the update.
      File change = new File().setModifiedDate(new DateTime(modtime));
      // The returned metadata replaces the cached one, so a later read gives the new time.
      this.file = driveConnection.getDrive().files().update(this.file.getId(), change).setSetModifiedDate(Boolean.TRUE).execute();
      return true;
    }
    catch (IOException e)
    {
      // Only request failures are wrapped; other exceptions pass unchanged, and the connection
      // goes back in either case.
      throw new FileSystemException(VfsLib.getClassText(DriveConnection.class, "SET_MOD_TIME_ERROR"), getName(), e);
    }
    finally
    {
      this.fileSystem.releaseConnection(driveConnection);
    }
  }

  protected void doCreateFolder()
    throws Exception
  {
    String folderId = folderId(getParent());
    DriveConnection driveConnection = this.fileSystem.getConnection();
    try
    {
      this.file = driveConnection.getDrive().files().insert(newEntry(folderId).setMimeType(FOLDER_MIME_TYPE)).execute();
    }
    finally
    {
      this.fileSystem.releaseConnection(driveConnection);
    }
  }

  protected void doDelete()
    throws Exception
  {
    // The trash option may be unset; Boolean.TRUE.equals reads null as false, so the file is then
    // deleted for good.
    DriveConnection driveConnection = this.fileSystem.getConnection();
    try
    {
      // To the trash when the options ask for it, otherwise for good.
      if (Boolean.TRUE.equals(DriveConfigBuilder.getInstance().getUseTrash(getFileSystem().getFileSystemOptions())))
        driveConnection.getDrive().files().trash(this.file.getId()).execute();
      else
        driveConnection.getDrive().files().delete(this.file.getId()).execute();
    }
    finally
    {
      this.fileSystem.releaseConnection(driveConnection);
    }
  }

  protected void doRename(FileObject newfile)
    throws Exception
  {
    // Renaming sets the new title and moves the file into the new name's folder.
    DriveFile target = (DriveFile)newfile;
    String folderId = folderId(target.getParent());
    // The target's folder must already exist; the error is thrown before any request is made.
    if (folderId == null)
      throw new FileSystemException(VfsLib.getClassText(DropboxConnection.class, "RENAME_ERROR"), newfile.getName());

    DriveConnection driveConnection = this.fileSystem.getConnection();
    try
    {
      // Only metadata changes; the content stays as it is.
      driveConnection.getDrive().files().update(this.file.getId(), target.newEntry(folderId)).execute();
    }
    finally
    {
      this.fileSystem.releaseConnection(driveConnection);
    }
  }

  protected InputStream doGetInputStream()
    throws Exception
  {
    // Folders and missing files are refused before a connection is taken.
    if (!getType().hasContent())
      throw new FileSystemException(VfsLib.getClassText(DropboxConnection.class, "READ_NOT_FILE_ERROR"), getName());

    // The connection stays taken until the stream is closed.
    DriveConnection driveConnection = this.fileSystem.getConnection();
    try
    {
      InputStream content = driveConnection.getDrive().files().get(this.file.getId()).executeMediaAsInputStream();
      // From here on, the stream owns the connection and gives it back when it is closed.
      return new DriveInputStream(this, driveConnection, content);
    }
    catch (Exception e)
    {
      // Only a failure before the stream exists releases the connection here.
      this.fileSystem.releaseConnection(driveConnection);
      throw e;
    }
  }

  protected OutputStream doGetOutputStream(boolean bAppend)
    throws Exception
  {
    // The parent is looked up before a connection is taken, as in lookup(), and only for a file
    // not yet on Drive.
    String folderId = (this.file == null) ? folderId(getParent()) : null;

    // The connection stays taken until the stream is closed and the update is done.
    DriveConnection driveConnection = this.fileSystem.getConnection();
    try
    {
      Drive drive = driveConnection.getDrive();
      // A new file is made empty first; its content, as that of an existing file, goes up as an
      // update.
      if (this.file == null)
        this.file = drive.files().insert(newEntry(folderId)).execute();

      // The update reads what is written to the returned stream through a pipe, on its own thread.
      PipedOutputStream out = new PipedOutputStream();
      // The pipe is read by the upload on another thread. Reading and writing a pipe on one thread
      // can deadlock once its buffer fills.
      PipedInputStream in = new PipedInputStream(out);
      // With null metadata only the content changes; the title and folder stay.
      Drive.Files.Update update = drive.files().update(this.file.getId(), null, new InputStreamContent("application/octet-stream", in));
      DriveUpdateTask task = new DriveUpdateTask(this, update);
      Thread writerThread = new Thread(task, "[vfslib] Drive Update Task");
      // Started before the stream is returned, so the pipe is drained as the caller writes.
      writerThread.start();
      return new DriveOutputStream(this, driveConnection, out, writerThread, task);
    }
    catch (Exception e)
    {
      // If the insert succeeded, the new empty file stays on Drive and this.file keeps its
      // metadata.
      this.fileSystem.releaseConnection(driveConnection);
      throw e;
    }
  }

  protected RandomAccessContent doGetRandomAccessContent(RandomAccessMode mode)
  {
    return new DriveRandomAccessContent(this, mode);
  }
}
