package com.lf.vfslib.dropbox;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
* <p> Counts the bytes read into the position of the owning random access
* content; closing it closes the owner.</p>
*/

class ContentInputStream extends FilterInputStream
{
  final DropboxRandomAccessContent owner;

  ContentInputStream(DropboxRandomAccessContent owner, InputStream in)
  {
    super(in);
    this.owner = owner;
  }

  public int read() throws IOException
  {
    int rc = super.read();
    // -1 marks the end of the stream and is not counted.
    if (rc > -1)
    {
      this.owner.position++;
    }

    return rc;
  }

  public int read(byte[] b, int off, int len) throws IOException
  {
    int rc = super.read(b, off, len);
    if (rc > -1)
    {
      // A read of zero bytes leaves the position unchanged.
      this.owner.position += rc;
    }

    return rc;
  }

  public void close()
  {
    // Delegates to the owner instead of super.close(); the wrapped stream is closed only if the
    // owner closes it.
    this.owner.close();
  }
}
