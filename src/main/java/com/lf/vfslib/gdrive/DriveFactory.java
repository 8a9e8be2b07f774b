/*
 * Builds a Drive API client whose credential carries only the access token from the file system
 * options, reusing the HTTP transport and JSON factory of the provider's authorization code flow.
 */
package com.lf.vfslib.gdrive;

import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.services.drive.Drive;
import com.lf.vfslib.VfsProviderRegistry;

import java.beans.Beans;

import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.GenericFileName;

public class DriveFactory 
{
  /**
   * Throws outside bean design time; the class's work is done by the static createDrive.
   */
  public DriveFactory()
      throws InstantiationException
  {
    if (!Beans.isDesignTime())
    {
      throw new InstantiationException("Do not use this constructor!");
    }
  }
  
  public static Drive createDrive(GenericFileName fileName, FileSystemOptions opts, String applicationName,
                                  GoogleAuthorizationCodeFlow authFlow, VfsProviderRegistry config)
  {
    String accessToken = DriveConfigBuilder.getInstance().getAccessToken(opts);

    // No refresh token or client secret is set, only the access token, and a null token from unset
    // options is passed as it is.
    GoogleCredential credential = new GoogleCredential().setAccessToken(accessToken);
    
    Drive.Builder builder = 
            new com.google.api.services.drive.Drive.Builder(authFlow.getTransport(), 
                                                            authFlow.getJsonFactory(),
                                                            credential);

    if (applicationName != null)
    {
      builder.setApplicationName(applicationName);
    }

    return builder.build();
  }

}
