package com.lf.vfslib.gdrive;

import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.services.drive.Drive;

import java.io.IOException;

/**
 * Runs a prepared Drive file update, for example on a separate thread.
 */
class DriveUpdateTask
  implements Runnable
{
  final Drive.Files.Update update;
  final DriveFile driveFile;
  // The failure of the update, reported by DriveOutputStream when it closes.
  Exception failure = null;
  
  DriveUpdateTask(DriveFile driveFile, Drive.Files.Update update)
  {
    this.driveFile = driveFile;
    this.update = update;
  }

  @Override
  public void run()
  {
    try 
    {
      this.update.execute();
    } 
    catch (Exception e) 
    {
      // Kept for DriveOutputStream to report; closing the pipe's reading end also ends a writer
      // that waits for room in it.
      this.failure = e;
      try
      {
        ((AbstractInputStreamContent)this.update.getMediaHttpUploader().getMediaContent()).getInputStream().close();
      }
      catch (IOException ignored)
      {
      }
    }
  }
}
