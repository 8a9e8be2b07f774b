package com.lf.vfslib.dropbox;

import com.dropbox.core.DbxClient;
import com.lf.vfslib.VfsProviderRegistry;
import com.lf.vfslib.core.VfsLib;
import com.lf.vfslib.pool.ClientPool;
import com.lf.vfslib.pool.PooledClient;

import java.beans.Beans;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.GenericFileName;

/**
* <p> This class manages the connection to the Dropbox account.</p>
*
* @see com.lf.vfslib.dropbox.DbxClientFactory
*/
public class DropboxConnection implements PooledClient
{
  protected GenericFileName name = null;
  protected FileSystemOptions options = null;
  protected VfsProviderRegistry library = null;
  protected DropboxFileProvider provider = null;
  protected DbxClient client = null;

  public DropboxConnection() throws InstantiationException
  {
    // Only bean design tools may build an empty connection; at runtime this constructor always
    // throws.
    if (Beans.isDesignTime())
    {
      return;
    }

    throw new InstantiationException("Do not use this constructor!");
  }

  DropboxConnection(GenericFileName name, FileSystemOptions options
                 , VfsProviderRegistry library, DropboxFileProvider provider) throws FileSystemException
  {
    this.name = name;
    this.options = options;
    // A null registry falls back to the default one, so the URL id built later matches the one
    // used by getConnection, which applies the same fallback.
    this.library = (library != null) ? library : VfsProviderRegistry.getInstance();
    this.provider = provider;
    // Connecting inside the constructor means a connection object exists only with a client
    // attached, or construction fails.
    connect();
  }

  protected void connect() throws FileSystemException
  {
    try
    {
      // Any exception from client creation, including a null provider, is turned into a
      // FileSystemException naming the server.
      this.client = com.lf.vfslib.dropbox.DbxClientFactory.createClient(this.name
                                                                      , this.options
                                                                      , this.provider.getRequestConfig()
                                                                      , this.library);
    }
    catch(Exception e)
    {
      String code = VfsLib.getClassText(DropboxConnection.class, "CONNECT_ERROR");
      // The message template's %server% placeholder is replaced with the URL id of this
      // connection.
      throw new FileSystemException(code.replaceAll("(%server%)", String.valueOf(this.name)),
                                    this.name, e);
    }
  }

  protected DbxClient getClient()
  {
    return this.client;
  }

  /**
   * The Dropbox client holds no session to close, so reporting success is always correct here.
   */
  public boolean disconnectClient()
  {
    // there's no disconnect available
    return true;
  }

  public String getURLID()
  {
    // The pool key equals toString(), so it depends on the scheme, display name, access token and
    // host.
    return this.toString();
  }

  public static DropboxConnection getConnection(GenericFileName name, FileSystemOptions options
                                             , VfsProviderRegistry library, DropboxFileProvider provider)
                                             throws FileSystemException
  {
    if (library == null)
    {
      library = VfsProviderRegistry.getInstance();
    }

    DropboxConnection result = null;
    ClientPool clientpool = ClientPool.getInstance();

    // first try to fetch connection from the client pool
    try
    {
      // Pool lookup failures are only printed; a new connection is then created instead of failing
      // the call.
      result = (DropboxConnection)clientpool.getClient(buildUrlId(name, options, library));
      if (result != null)
      {
        return result;
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    // no connection could be derived from the pool,
    // so create a new one and add it to the pool
    result = new DropboxConnection(name, options, library, provider);
    // The new connection is registered in the pool so that later calls with the same URL id reuse
    // it.
    clientpool.addClient(result);

    return result;
  }

  public static void releaseConnection(DropboxConnection connection)
  {
    ClientPool.getInstance().releaseClient(connection);
  }

  public String toString()
  {
    return buildUrlId(this.name, this.options, this.library);
  }

  public static String buildUrlId(GenericFileName name, FileSystemOptions options, VfsProviderRegistry library)
  {
    if (library == null)
    {
      library = VfsProviderRegistry.getInstance();
    }

    String display = DropboxConfigBuilder.getInstance().getDisplayName(options);
    if (display == null)
    {
      display = "anonymous";
    }
    // The token tells accounts of the same or no display name apart, as a digest that shows no secret.
    String token = String.valueOf(DropboxConfigBuilder.getInstance().getAccessToken(options));
    display += ':' + java.util.UUID.nameUUIDFromBytes(token.getBytes()).toString();

    return (library.getDropboxScheme() + "://" + display + '@' + name.getHostName());
  }
}
