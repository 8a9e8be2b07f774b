package com.lf.vfslib.dropbox;

import com.lf.vfslib.VfsProviderRegistry;
import com.lf.vfslib.core.VfsLib;

import org.apache.commons.vfs2.FileSystemConfigBuilder;
import org.apache.commons.vfs2.FileSystemOptions;

/**
* <p> This is the builder for the required Dropbox
* account access.</p>
*
* <p> It holds the display name, the access token and the chunk size.</p>
*/
public class DropboxConfigBuilder extends FileSystemConfigBuilder
{
  protected static DropboxConfigBuilder instance = null;

  public static final String DISPLAY_NAME = DropboxConfigBuilder.class.getName() + ".DISPLAY_NAME";
  public static final String ACCESS_TOKEN = DropboxConfigBuilder.class.getName() + ".ACCESS_TOKEN";
  public static final String CHUNK_SIZE   = DropboxConfigBuilder.class.getName() + ".CHUNK_SIZE";

  protected VfsProviderRegistry library = null;

  /**
  * Creating a new instance of the builder with the default provider registry.
  */

  public DropboxConfigBuilder()
  {
    this(null);
  }

  /**
  * Creating a new instance of the builder with the passed provider registry.
  *
  * @param library the provider registry of the Dropbox file system to configure.
  * If `null` the default provider registry is used.
  */

  public DropboxConfigBuilder(VfsProviderRegistry library)
  {
    // The prefix "dropbox." is passed to the base builder for its parameter names.
    super("dropbox.");
    // A null registry falls back to the default registry, the same rule used by the connection and
    // file system.
    this.library = (library != null) ? library : VfsProviderRegistry.getInstance();
  }

  /**
   * Synchronized so that concurrent first calls create only one shared instance.
   */
  public static synchronized DropboxConfigBuilder getInstance()
  {
    if (instance == null)
    {
      instance = new DropboxConfigBuilder();
    }

    return instance;
  }

  protected Class getConfigClass()
  {
    // Options are stored under the file system class, so getters and setters must all go through a
    // builder with this config class.
    return DropboxFileSystem.class;
  }

  public void setDisplayName(FileSystemOptions options, String display)
  {
    super.setParam(options, DISPLAY_NAME, display);
    return;
  }

  public String getDisplayName(FileSystemOptions options)
  {
    return (String)super.getParam(options, DISPLAY_NAME);
  }

  public void setAccessToken(FileSystemOptions options, String token)
  {
    super.setParam(options, ACCESS_TOKEN, token);
    return;
  }

  public String getAccessToken(FileSystemOptions options)
  {
    return (String)super.getParam(options, ACCESS_TOKEN);
  }

  public void setChunkSize(FileSystemOptions options, Integer chunksize)
  {
    // Null is allowed and clears the value; zero or negative sizes are rejected, e.g. 0 fails with
    // the CHUNK_SIZE message while 4096 is stored.
    if ((chunksize != null) && (chunksize <= 0))
    {
      String code = VfsLib.getClassText(DropboxConfigBuilder.class, "CHUNK_SIZE");
      throw new IllegalArgumentException(code.replaceAll("(%chunksize%)", String.valueOf(chunksize)));
    }
    super.setParam(options, CHUNK_SIZE, chunksize);
    return;
  }

  public Integer getChunkSize(FileSystemOptions options)
  {
    // Returns null when no chunk size has been set.
    return super.getInteger(options, CHUNK_SIZE);
  }
}
