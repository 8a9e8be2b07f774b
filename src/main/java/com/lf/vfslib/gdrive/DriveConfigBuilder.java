/*
 * Stores and reads three Google Drive settings, a display name, an access token and a trash flag,
 * in a Commons VFS FileSystemOptions object for the DriveFileSystem config class. Callers share
 * one lazily created instance through getInstance, and each getter returns null when its option
 * was never set.
 */
package com.lf.vfslib.gdrive;

import com.lf.vfslib.VfsProviderRegistry;

import org.apache.commons.vfs2.FileSystemConfigBuilder;
import org.apache.commons.vfs2.FileSystemOptions;

public class DriveConfigBuilder extends FileSystemConfigBuilder
{
  protected static DriveConfigBuilder instance = null;
  
  /**
   * Keys are this class's full name plus a suffix, for example
   * com.lf.vfslib.gdrive.DriveConfigBuilder.DISPLAY_NAME.
   */
  public static final String DISPLAY_NAME_OPTION = DriveConfigBuilder.class.getName() + ".DISPLAY_NAME";
  public static final String ACCESS_TOKEN_OPTION = DriveConfigBuilder.class.getName() + ".ACCESS_TOKEN";
  public static final String USE_TRASH_OPTION = DriveConfigBuilder.class.getName() + ".USE_TRASH";
  
  protected VfsProviderRegistry config = null;

  public DriveConfigBuilder()
  {
    this(null);
  }

  public DriveConfigBuilder(VfsProviderRegistry config)
  {
    super("gdrive.");
    // A null registry falls back to the shared VfsProviderRegistry instance.
    this.config = (config != null) ? config : VfsProviderRegistry.getInstance();
  }

  /**
   * Synchronized so that concurrent first calls still create only one builder.
   */
  public static synchronized DriveConfigBuilder getInstance()
  {
    if (instance == null)
      instance = new DriveConfigBuilder();
    return instance;
  }

  protected Class getConfigClass()
  {
    return DriveFileSystem.class;
  }

  public void setDisplayName(FileSystemOptions opts, String displayName)
  {
    super.setParam(opts, DISPLAY_NAME_OPTION, displayName);
  }

  public String getDisplayName(FileSystemOptions opts)
  {
    return (String) super.getParam(opts, DISPLAY_NAME_OPTION);
  }
  
  public void setAccessToken(FileSystemOptions opts, String accessToken)
  {
    super.setParam(opts, ACCESS_TOKEN_OPTION, accessToken);
  }

  public String getAccessToken(FileSystemOptions opts)
  {
    return (String) super.getParam(opts, ACCESS_TOKEN_OPTION);
  }
  
  public void setUseTrash(FileSystemOptions opts, Boolean useTrash)
  {
    super.setParam(opts, USE_TRASH_OPTION, useTrash);
  }

  /**
   * Null means the option was never set, so callers must handle it apart from false.
   */
  public Boolean getUseTrash(FileSystemOptions opts)
  {
    return (Boolean) super.getParam(opts, USE_TRASH_OPTION);
  }
}
