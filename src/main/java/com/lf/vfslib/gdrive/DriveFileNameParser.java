/*
 * Parses Drive URLs with the Commons VFS URL name parser, using 80 as the default port, and hands
 * out one shared instance created on first use.
 */
package com.lf.vfslib.gdrive;

import org.apache.commons.vfs2.provider.FileNameParser;
import org.apache.commons.vfs2.provider.URLFileNameParser;

public class DriveFileNameParser extends URLFileNameParser
{
  protected static DriveFileNameParser instance = null;
  
  public DriveFileNameParser()
  {
    super(80);
  }
  
  public static synchronized FileNameParser getInstance() 
  {
    if (instance == null)
      instance=new DriveFileNameParser();
    return instance;
  }
}
