package com.lf.vfslib.dropbox;

import com.dropbox.core.DbxClient;
import com.dropbox.core.DbxRequestConfig;
import com.lf.vfslib.VfsProviderRegistry;

import java.beans.Beans;

import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.GenericFileName;

/**
* <p> This class creates the Dropbox client that connects to the Dropbox
* account.</p>
*
* <p> The implemented API is called by the
* method `com.lf.vfslib.dropbox.DropboxConnection.connect()`.</p>
*/

public class DbxClientFactory
{

  /**
  * Constructs a new instance of this class.
  *
  * <p>Please don't use this constructor!</p>
  *
  * @throws InstantiationException
  *         if the current instance is not run in the design tools of an IDE.
  */

  public DbxClientFactory() throws InstantiationException
  {
    // A design-time check in an IDE lets bean tools instantiate the class; at runtime the
    // constructor always throws.
    if (Beans.isDesignTime())
    {
      return;
    }

    throw new InstantiationException("Do not use this constructor!");
  }

  /**
  * <p> Creates the Dropbox client instance for the passed <code>name</code>
  * parameter (URL).</p>
  *
  * <p> This method is called by
  * `com.lf.vfslib.dropbox.DropboxConnection.connect()`.</p>
  *
  * @param name the complete URL.
  * @param options the `FileSystemOptions` holding the access token.
  * @param requestconfig the used Dropbox request configuration object.
  * @param library the used provider registry.
  *
  * @return an instance of the Dropbox client. The instance can not be null.
  */

  public static DbxClient createClient(GenericFileName name, FileSystemOptions options
                                    , DbxRequestConfig requestconfig, VfsProviderRegistry library)
  {
    // The token is read from the shared builder singleton, so options set through any other
    // DropboxConfigBuilder instance are still found, because the key is the same.
    DropboxConfigBuilder configbuilder = DropboxConfigBuilder.getInstance();

    // create the client based on the access token
    String accesstoken = configbuilder.getAccessToken(options);
    // A null token (no ACCESS_TOKEN option set) is passed on to DbxClient unchanged; whatever that
    // constructor does with it surfaces to the caller, which wraps it.
    DbxClient client = new DbxClient(requestconfig, accesstoken);

    // The client is built from the token alone; name and library are not used here, so two names
    // with the same token get equivalent clients.
    return client;
  }
}
