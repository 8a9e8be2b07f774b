/*
 * Gives random read access to a Drive file by reopening its input stream and reading forward to
 * the wanted position. seek only records the position and closes any open stream. The next
 * getDataInputStream call then opens the stream, skips filePointer bytes and wraps it in a
 * CountingInputStream given this object.
 */
package com.lf.vfslib.gdrive;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.lf.vfslib.dropbox.DropboxConnection;
import com.lf.vfslib.core.VfsLib;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.provider.AbstractRandomAccessStreamContent;
import org.apache.commons.vfs2.util.RandomAccessMode;

public class DriveRandomAccessContent extends AbstractRandomAccessStreamContent
{
  protected long filePointer = 0L;
  protected DriveFile driveFile = null;
  protected DataInputStream dataStream = null;
  protected InputStream rawStream = null;

  DriveRandomAccessContent(DriveFile driveFile, RandomAccessMode mode)
  {
    super(mode);

    if (driveFile == null)
      throw new NullPointerException();

    this.driveFile = driveFile;
  }

  public long getFilePointer()
  {
    return this.filePointer;
  }

  public void seek(long pos)
    throws IOException
  {
    // Seeking to the current position keeps the open stream.
    if (pos == this.filePointer)
    		return;

    if (pos < 0L)
    {
      String msgId = VfsLib.getClassText(DropboxConnection.class, "RANDOM_ACCESS_INVALID_POSITION_ERROR");
      throw new FileSystemException(msgId, new Object[] { Long.valueOf(pos) });
    }

    if (this.dataStream != null)
    {
      // we could optimize seek if moving further

      close();
    }

    // For example, seek(100) after reading from 0 closes the stream, and the next read reopens it
    // and discards 100 bytes.
    this.filePointer = pos;
  }

  protected DataInputStream getDataInputStream() throws IOException
  {
    if (this.dataStream != null)
    {
      return this.dataStream;
    }

    // we need to relocate dataStream
    this.rawStream = this.driveFile.getInputStream();
    try
    {
      for (long i = 0; i < this.filePointer; i++)
      {
        // One byte is read and dropped on each pass.
        rawStream.read();
      }
    }
    catch (IOException e)
    {
      // close() acts only on an open data stream, so a failed skip closes the raw stream here.
      this.rawStream.close();
      throw e;
    }

    this.dataStream = new DataInputStream(new CountingInputStream(this, rawStream));

    return this.dataStream;
  }

  public void close()
    throws IOException
  {
    if (this.dataStream != null)
    {
      this.rawStream.close();
      DataInputStream old = this.dataStream;
      // The field is cleared before old.close(), so the object already counts as closed if that
      // call throws.
      this.dataStream = null;
      old.close();
      this.rawStream = null;
    }
  }

  public long length()
    throws IOException
  {
    return this.driveFile.getContent().getSize();
  }
}
