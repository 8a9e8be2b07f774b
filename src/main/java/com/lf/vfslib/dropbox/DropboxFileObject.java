package com.lf.vfslib.dropbox;

import java.io.InputStream;

import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.provider.AbstractFileName;
import org.apache.commons.vfs2.provider.AbstractFileObject;

// PLACEHOLDER until the Dropbox branch lands: replaced entirely.
public class DropboxFileObject extends AbstractFileObject
{
  public DropboxFileObject(AbstractFileName name, DropboxFileSystem fs)
  {
    super(name, fs);
  }

  protected FileType doGetType() throws Exception { throw new UnsupportedOperationException(); }
  protected String[] doListChildren() throws Exception { throw new UnsupportedOperationException(); }
  protected long doGetContentSize() throws Exception { throw new UnsupportedOperationException(); }
  protected InputStream doGetInputStream() throws Exception { throw new UnsupportedOperationException(); }
}
