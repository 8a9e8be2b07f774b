package com.lf.vfslib.gdrive;

import java.io.InputStream;

import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.provider.AbstractFileName;
import org.apache.commons.vfs2.provider.AbstractFileObject;

// PLACEHOLDER until the Drive branch lands: replaced entirely.
public class DriveFile extends AbstractFileObject
{
  final DriveFileSystem connection;

  public DriveFile(AbstractFileName name, DriveFileSystem fs)
  {
    super(name, fs);
    this.connection = fs;
  }

  protected FileType doGetType() throws Exception { throw new UnsupportedOperationException(); }
  protected String[] doListChildren() throws Exception { throw new UnsupportedOperationException(); }
  protected long doGetContentSize() throws Exception { throw new UnsupportedOperationException(); }
  protected InputStream doGetInputStream() throws Exception { throw new UnsupportedOperationException(); }
}
