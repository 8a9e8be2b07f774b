package com.lf.vfslib.dropbox;

import java.io.DataInputStream;
import java.io.InputStream;

import lombok.SneakyThrows;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.provider.AbstractRandomAccessStreamContent;
import org.apache.commons.vfs2.util.RandomAccessMode;

import com.lf.vfslib.core.VfsLib;

/**
* <p> Implementation of random access to a file on a Dropbox file system.</p>
*
* <p> Repositioning closes the current stream; the next read opens a new
* input stream to the file and skips forward to the position.</p>
*/

public class DropboxRandomAccessContent extends AbstractRandomAccessStreamContent
{
  protected long position = 0;
  protected DropboxFileObject file = null;
  protected DataInputStream dataStream = null;
  protected InputStream rawStream = null;

  /**
  * Creates an instance for the passed file with the passed random access mode.
  */
  DropboxRandomAccessContent(DropboxFileObject file, RandomAccessMode mode)
  {
    super(mode);

    if (file == null)
    {
      throw new NullPointerException();
    }

    this.file = file;
  }

  public long getFilePointer()
  {
    return this.position;
  }

  public void seek(long pos) throws FileSystemException
  {
    // Seeking to the current position keeps the open stream instead of reopening it.
    if (pos == this.position)
    {
      return;
    }

    if (pos < 0)
    {
      String code = VfsLib.getClassText
                    ( DropboxConnection.class
                    , "RANDOM_ACCESS_INVALID_POSITION_ERROR"
                    );
      throw new FileSystemException(code, new Object [] { Long.valueOf(pos) });
    }

    if (this.dataStream != null)
    {
      // Any other seek drops the stream; the next read reopens the file and skips forward from
      // offset 0.
      this.close();
    }

    this.position = pos;
    return;
  }

  /**
  * Returns an data input stream to the file.
  *
  * @return a data input stream
  */

  @SneakyThrows
  protected DataInputStream getDataInputStream()
  {
    if (this.dataStream != null)
    {
      return this.dataStream;
    }

    this.rawStream = this.file.getInputStream();

    // skip to position
    try
    {
      for (long i = 0; i < this.position; i++)
      {
        this.rawStream.read();
      }
    }
    catch (Exception e)
    {
      // close() acts only on an open data stream, so a failed skip closes the raw stream here.
      this.rawStream.close();
      throw e;
    }

    this.dataStream = new DataInputStream(new ContentInputStream(this, this.rawStream));
    return this.dataStream;
  }
  /**
  * Closes the raw input stream first and then the data input stream.
  */

  @SneakyThrows
  public void close()
  {
    if (this.dataStream != null)
    {
      // The raw stream is closed first; the data stream reference is cleared before its own close,
      // so a repeated close sees null and does nothing.
      this.rawStream.close();
      DataInputStream temp = this.dataStream;
      this.dataStream = null;
      temp.close();
      this.rawStream = null;
    }
    return;
  }

  public long length() throws FileSystemException
  {
    return this.file.getContent().getSize();
  }
}
