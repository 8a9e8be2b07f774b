/*
 * Supplies one shared URL name parser for Dropbox file names, created on the first request and
 * returned by getInstance after that.
 */
package com.lf.vfslib.dropbox;

import org.apache.commons.vfs2.provider.FileNameParser;
import org.apache.commons.vfs2.provider.URLFileNameParser;

/**
* <p> A URL name parser with 80 as the default port.</p>
*/

public class DropboxFileNameParser extends URLFileNameParser
{
  protected static DropboxFileNameParser instance = null;

  public DropboxFileNameParser()
  {
    super(80);
  }

  public static synchronized FileNameParser getInstance()
  {
    // Because the method is synchronized, simultaneous first calls still create only one parser.
    if (instance == null)
    {
      instance = new DropboxFileNameParser();
    }

    return instance;
  }
}
