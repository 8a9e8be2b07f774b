package com.lf.vfslib.gdrive;

import java.io.InputStream;

import org.apache.commons.vfs2.util.MonitorInputStream;

/**
 * An input stream that hands its connection back to the pool when the stream is closed.
 */
class DriveInputStream extends MonitorInputStream
{
  private DriveConnection connection = null;
  final DriveFile driveFile;
  
  public DriveInputStream(DriveFile driveFile, DriveConnection connection, InputStream inputStream)
  {
    super(inputStream);
    
    this.driveFile = driveFile;
    this.connection = connection;
  }
  
  
  @Override
  protected void onClose() 
  {
    // The connection is released through the file's file system, after the wrapped stream is
    // closed.
    this.driveFile.fileSystem.releaseConnection(this.connection);
  }
}
