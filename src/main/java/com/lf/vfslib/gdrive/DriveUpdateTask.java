package com.lf.vfslib.gdrive;

import com.google.api.services.drive.Drive;

/**
 * Runs a prepared Drive file update, for example on a separate thread.
 */
class DriveUpdateTask
  implements Runnable
{
  final Drive.Files.Update update;
  final DriveFile driveFile;
  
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
      // Any exception from the update is swallowed, so a failed update goes unreported.
      this.update.execute();
    } 
    catch (Exception e) 
    {
      // failures of the update are ignored
    }
  }
}
