/*
 * Wraps the writing end of an upload so that closing it waits for the writer thread, releases the
 * Drive connection and then reports any failure kept by the DriveUpdateTask.
 */
package com.lf.vfslib.gdrive;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.vfs2.util.MonitorOutputStream;

class DriveOutputStream extends MonitorOutputStream
{
  private DriveConnection connection = null;
  private Thread writerThread = null;
  private DriveUpdateTask updateTask = null;
  final DriveFile driveFile;
  
  public DriveOutputStream(DriveFile driveFile, DriveConnection connection, OutputStream outputStream, Thread writerThread, DriveUpdateTask updateTask)
  {
    super(outputStream);
    
    this.driveFile = driveFile;
    this.connection = connection;
    this.writerThread = writerThread;
    this.updateTask = updateTask;
  }
  
  
  @Override
  protected void onClose() throws IOException
  {
    try
    {
      // Joining first means the failure field is read only once the writer thread has ended.
      this.writerThread.join();
    }
    catch (Exception e)
    {
      // interruption while waiting for the writer is ignored
    }
    
    // The connection is released before the failure check, so a failed upload still returns it.
    this.driveFile.fileSystem.releaseConnection(this.connection);
    // A failed update is reported to the writer.
    if (this.updateTask.failure != null)
      throw new IOException(this.updateTask.failure);
  }
}
