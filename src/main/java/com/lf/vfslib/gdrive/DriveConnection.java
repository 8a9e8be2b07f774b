/*
 * Wraps one Drive API client and shares it through the ClientPool under an id built from the
 * scheme, display name, a digest of the access token and the host. getConnection first asks the
 * pool for a client under that id. Only when none comes back does it build a new connection, whose
 * constructor creates the Drive client at once through DriveFactory, and add it to the pool.
 * Callers hand it back with releaseConnection, and disconnectClient does no work and returns true.
 */
package com.lf.vfslib.gdrive;

import com.google.api.services.drive.Drive;
import com.lf.vfslib.VfsProviderRegistry;
import com.lf.vfslib.core.VfsLib;
import com.lf.vfslib.pool.ClientPool;
import com.lf.vfslib.pool.PooledClient;

import java.beans.Beans;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.GenericFileName;

/**
 * A pooled Drive client, keyed by the URL id built from scheme, display name, access token and host.
 */
public class DriveConnection
  implements PooledClient
{
  protected GenericFileName fileName = null;
  protected FileSystemOptions options = null;
  protected VfsProviderRegistry registry = null;
  protected DriveFileProvider provider = null;
  protected Drive drive = null;

  /**
   * Throws outside bean design time; working instances come from the package-private constructor
   * through getConnection.
   */
  public DriveConnection()
      throws InstantiationException
  {
    if (!Beans.isDesignTime())
    {
      throw new InstantiationException("Do not use this constructor!");
    }
  }

  DriveConnection(GenericFileName fileName, FileSystemOptions options, VfsProviderRegistry registry, DriveFileProvider provider)
      throws FileSystemException
  {
    this.fileName = fileName;
    this.options = options;
    this.registry = (registry != null) ? registry : VfsProviderRegistry.getInstance();
    this.provider = provider;

    // Connecting in the constructor means no connection exists without its Drive client; a build
    // failure surfaces as a FileSystemException.
    connect();
  }

  protected void connect()
      throws FileSystemException
  {
    try
    {
      this.drive = DriveFactory.createDrive(this.fileName, this.options, this.provider.getApplicationName(), 
                                            this.provider.getAuthFlow(), this.registry);
    }
    catch (Exception e)
    {
      String msg = VfsLib.getClassText(DriveConnection.class, "CONNECT_ERROR");
      // The %server% placeholder in the localized message becomes the file name's text, and the
      // original exception is kept as the cause.
      throw new FileSystemException(msg.replaceAll("(%server%)", String.valueOf(this.fileName)), this.fileName, e);
    }
  }

  protected Drive getDrive()
  {
    return this.drive;
  }

  protected FileSystemOptions getOptions()
  {
    return this.options;
  }

  @Override
  public boolean disconnectClient()
  {
    return true;
  }


  @Override
  public String getURLID()
  {
    // The id is toString, which calls buildUrlId with this connection's own name, options and
    // registry, so it matches the key getConnection looks up.
    return toString();
  }

  public static DriveConnection getConnection(GenericFileName fileName, FileSystemOptions options, VfsProviderRegistry config, DriveFileProvider provider)
      throws FileSystemException
  {
    if (config == null)
      config = VfsProviderRegistry.getInstance();

    ClientPool pool = ClientPool.getInstance();

    try {
      PooledClient client = pool.getClient(buildUrlId(fileName, options, config));
      if (client != null)
      {
        return (DriveConnection)client;
      }
    }
    catch (Exception e)
    {
      // A failed pool lookup is only printed, and a new connection is then built as if none were
      // pooled.
      e.printStackTrace();
    }

    DriveConnection connection = new DriveConnection(fileName, options, config, provider);
    pool.addClient(connection);
    return connection;
  }

  public static void releaseConnection(DriveConnection client)
  {
    ClientPool.getInstance().releaseClient(client);
  }

  @Override
  public String toString()
  {
    return buildUrlId(this.fileName, this.options, this.registry);
  }


  public static String buildUrlId(GenericFileName fileName, FileSystemOptions options, VfsProviderRegistry config)
  {
    if (config == null)
      config = VfsProviderRegistry.getInstance();
    
    // Users are told apart by display name and access token; the token goes in as a digest that
    // shows no secret.
    String displayName = DriveConfigBuilder.getInstance().getDisplayName(options);
    if (displayName == null)
    {
      displayName = "anonymous";
    }
    // A missing token becomes the text null, so all untokened options under one display name give
    // the same id; without a display name the user part reads anonymous followed by a colon and
    // the UUID.
    String token = String.valueOf(DriveConfigBuilder.getInstance().getAccessToken(options));
    displayName += ':' + java.util.UUID.nameUUIDFromBytes(token.getBytes()).toString();
    return config.getGdriveScheme() + "://" + displayName + '@' + fileName.getHostName();
  }
}
