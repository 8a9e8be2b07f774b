package com.lf.vfslib.dropbox;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxRequestConfig;
import com.lf.vfslib.VfsProviderRegistry;
import com.lf.vfslib.core.VfsLib;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import lombok.SneakyThrows;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemConfigBuilder;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.AbstractOriginatingFileProvider;
import org.apache.commons.vfs2.provider.GenericFileName;

/**
* <p>This class is used to implement a file provider for CRUD interaction
* with a Dropbox account.</p>
*
* <p>The access of Dropbox happens by the access token provided through
* the according File System Options.</p>
*
* <p> The provider is checked against the license installed
* into the provider registry hosting this VFS instance.</p>
*/

public final class DropboxFileProvider extends AbstractOriginatingFileProvider
{
  private DbxAppInfo appInfo = null;
  private DbxRequestConfig requestConfig = null;
  private VfsProviderRegistry library = null;

  /**
  * This collection lists all access capabilities allowed to address
  * files on Dropbox File Systems in this virtual file system.
  */
	
  protected static final Collection CAPABILITIES = Collections.unmodifiableCollection
  ( Arrays.asList
    ( new Capability []
      { Capability.CREATE
      , Capability.DELETE
      , Capability.GET_LAST_MODIFIED
      , Capability.GET_TYPE
      , Capability.LIST_CHILDREN
      , Capability.RANDOM_ACCESS_READ
      , Capability.READ_CONTENT
      , Capability.RENAME
      , Capability.URI
      , Capability.WRITE_CONTENT
      } ) );

  /**
  * Must not be used.
  *
  * @throws InstantiationException is always thrown.
  */

  @SneakyThrows
  public DropboxFileProvider()
  {
    super();

    // The no-argument constructor exists for tooling only and always throws; @SneakyThrows lets it
    // throw the checked InstantiationException without declaring it.
    throw new InstantiationException("Do not use this constructor!");
  }

  /**
  * Creates a file provider for Dropbox access.
  *
  * @param appinfo The used confidential data required
  *                to access Dropbox.
  * @param reqconfig The request configuration object to be used
  *                  to access Dropbox.
  * @param library The used provider registry, must not be `null`.
  *
  * @throws IllegalArgumentException if a parameter has the wrong type or the
  *                                  provider registry does not support Dropbox.
  * @throws IllegalStateException if the license check of this provider fails.
  */
  
  @SuppressWarnings("all")
  public DropboxFileProvider(Object appinfo, Object reqconfig, VfsProviderRegistry library)
  {
    super();
   
    // The parameters are typed Object so that callers need no compile-time Dropbox types; each is
    // checked for null, then for its real type.
    if (appinfo == null)
    {
      throw new NullPointerException();
    }

    if (!(appinfo instanceof DbxAppInfo))
    {
      throw new IllegalArgumentException("Parameter appinfo must be of type DbxAppInfo");
    }

    if (reqconfig == null)
    {
      throw new NullPointerException();
    }

    if (!(reqconfig instanceof DbxRequestConfig))
    {
      throw new IllegalArgumentException("Parameter reqconfig must be of type DbxRequestConfig");
    }

    if (library == null)
    {
      throw new NullPointerException();
    }

    // check whether the provider registry supports Dropbox providers
    String methodName = "registerDropboxProvider";
    Class refClass = VfsProviderRegistry.class;
    // A registry class without registerDropboxProvider cannot host this provider, so the failure is
    // logged and the construction is rejected.
    if (!com.lf.commons.statusreport.DesktopUtils.hasMethod(refClass, methodName))
    {
      VfsLib.logCode("VFSLIB-0015", java.util.logging.Level.SEVERE);
      throw new IllegalArgumentException(VfsLib.getText("VFSLIB-0015"));
    }

    // let the license holder of the provider registry check this provider
    try
    {
      java.lang.reflect.Field field;
      java.lang.reflect.Method method;
      Object instance;

      // The registry's field named "configLoader" is read reflectively and its checkLicense method is invoked
      // with this provider; the order matters, since the field object must exist before the method
      // is looked up on its class.
      field = refClass.getDeclaredField("configLoader");
      field.setAccessible(true);
      instance = field.get(library);
      method = instance.getClass().getDeclaredMethod("checkLicense", Object.class);
      method.setAccessible(true);
      method.invoke(instance, this);
    }
    catch(Throwable e)
    {
      // Any failure, whether reflective or a rejected check, becomes an IllegalStateException, so
      // the fields below stay unset and the object is never returned.
      throw new IllegalStateException(e.getMessage());
    }

    // The fields are assigned only after the check has passed.
    this.appInfo = (DbxAppInfo)appinfo;
    this.requestConfig = (DbxRequestConfig)reqconfig;
    this.library = library;

    // now set the Dropbox file name parser
    this.setFileNameParser(DropboxFileNameParser.getInstance());
    return;
  }

  /**
  * Returns the used Dropbox confidential compound attribute.
  *
  * @return the stored confidential compound data.
  */

  public DbxAppInfo getAppInfo()
  {
    return this.appInfo;
  }

  /**
  * Returns the used Dropbox request configuration.
  *
  * @return the stored request configuration object.
  */

  public DbxRequestConfig getRequestConfig()
  {
    return this.requestConfig;
  }

  /**
  * Creates a new Dropbox file system.
  *
  * @param rootfilename The name of the root of the file system.
  * @param filesystemoptions The file system options.
  *
  * @see com.lf.vfslib.dropbox.DropboxFileSystem
  */

  protected FileSystem doCreateFileSystem(FileName rootfilename, FileSystemOptions filesystemoptions)
    throws FileSystemException
  {
    GenericFileName rootname = (GenericFileName)rootfilename;
    // Connecting here validates the options as the file system is created; the connection goes
    // straight back to the pool for reuse.
    DropboxConnection connection = DropboxConnection.getConnection(rootname, filesystemoptions, this.library, this);
    DropboxConnection.releaseConnection(connection);

    return new DropboxFileSystem(rootname, filesystemoptions, this.library, this);
  }

  /**
  * Returns the file system configuration builder for a
  * Dropbox file system.
  *
  * @return A configuration builder.
  *
  * @see com.lf.vfslib.dropbox.DropboxConfigBuilder
  */

  public FileSystemConfigBuilder getConfigBuilder()
  {
    return DropboxConfigBuilder.getInstance();
  }

  /**
  * Returns the list of access capabilities to access this file system.
  *
  * @see com.lf.vfslib.dropbox.DropboxFileProvider#CAPABILITIES
  */

  public Collection getCapabilities()
  {
    return CAPABILITIES;
  }
}
