/*
 * Registers Google Drive with Commons VFS as an originating provider that holds the authorization
 * flow, application name and client id the connections need, and builds a DriveFileSystem for each
 * root name. The constructor checks every argument and the registerGoogleDriveProvider feature,
 * then runs the registry's licence check. It does all of this before storing any state and
 * installing the shared DriveFileNameParser. doCreateFileSystem gets a pooled connection and
 * releases it at once, so a failure to build the Drive client surfaces when the file system is
 * created.
 */
package com.lf.vfslib.gdrive;

import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.lf.commons.statusreport.DesktopUtils;
import com.lf.vfslib.VfsProviderRegistry;
import com.lf.vfslib.core.VfsLib;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.logging.Level;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemConfigBuilder;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.AbstractOriginatingFileProvider;
import org.apache.commons.vfs2.provider.GenericFileName;

public final class DriveFileProvider
  extends AbstractOriginatingFileProvider
{
  private GoogleAuthorizationCodeFlow authFlow = null;
  private String applicationName = null;
  private String clientId = null;
  private VfsProviderRegistry config = null;
  
  /**
   * Unmodifiable, as it is handed out by getCapabilities and copied into each DriveFileSystem's
   * set by addCapabilities.
   */
  protected static final Collection CAPABILITIES =
          Collections.unmodifiableCollection(
            Arrays.asList(new Capability[] { Capability.CREATE, Capability.DELETE, Capability.GET_LAST_MODIFIED, Capability.GET_TYPE, Capability.LIST_CHILDREN, Capability.RANDOM_ACCESS_READ, Capability.READ_CONTENT, Capability.RENAME, Capability.SET_LAST_MODIFIED_FILE, Capability.SET_LAST_MODIFIED_FOLDER, Capability.URI, Capability.WRITE_CONTENT }));

  public DriveFileProvider()
  {
    // rethrow lets the checked InstantiationException leave a constructor that declares none, so
    // every call fails.
    throw rethrow(new InstantiationException("Do not use this constructor!"));
  }
  
  /**
   * authFlow is typed Object and checked at runtime; a null argument gives a NullPointerException,
   * and a flow of another type gives an IllegalArgumentException.
   */
  public DriveFileProvider(Object authFlow, String applicationName, String clientId, VfsProviderRegistry config)
  {
    super();
    
    if (authFlow == null)
      throw new NullPointerException();
    if (applicationName == null)
      throw new NullPointerException();
    if (!(authFlow instanceof GoogleAuthorizationCodeFlow))
      throw new IllegalArgumentException("Parameter authflow must be of type GoogleAuthorizationCodeFlow");
    if (clientId == null)
      throw new NullPointerException();
    if (config == null)
      throw new NullPointerException();
    
    // When the feature is off, the VFSLIB-0021 code is logged at SEVERE and its text is thrown.
    if (!DesktopUtils.checkFeature(VfsProviderRegistry.class, "registerGoogleDriveProvider")) 
    {
      VfsLib.logCode("VFSLIB-0021", Level.SEVERE);
      throw new IllegalArgumentException(VfsLib.getText("VFSLIB-0021"));
    }
    else 
    {
      // licence check through the registry's internal licence holder
      try 
      {
        // Reads the registry's private field "configLoader" and calls its checkLicense method with this
        // provider.
        Field f = VfsProviderRegistry.class.getDeclaredField("configLoader");
        f.setAccessible(true);
        Object obj = f.get(config);
        Method m = obj.getClass().getDeclaredMethod("checkLicense", new Class[] { Object.class });
        m.setAccessible(true);
        m.invoke(obj, new Object[] { this });
      }
      catch (Throwable t)
      {
        // Any failure, such as a missing field or method, refused access or an exception from
        // checkLicense, stops construction as an IllegalStateException that keeps only the
        // message.
        throw new IllegalStateException(t.getMessage());
      }
    }

    // Fields are set only after every check has passed.
    this.authFlow = (GoogleAuthorizationCodeFlow)authFlow;
    this.applicationName = applicationName;
    this.clientId = clientId;
    this.config = config;
    
    setFileNameParser(DriveFileNameParser.getInstance());
  }

  public GoogleAuthorizationCodeFlow getAuthFlow()
  {
    return this.authFlow;
  }
  
  public String getApplicationName()
  {
    return this.applicationName;
  }
  
  public String getClientId()
  {
    return this.clientId;
  }
  
  
  protected FileSystem doCreateFileSystem(FileName name,
                                          FileSystemOptions fileSystemOptions)
    throws FileSystemException
  {
    // URLFileNameParser yields GenericFileName subclasses, so the cast holds for names produced by
    // this provider's parser.
    GenericFileName rootName = (GenericFileName)name;

    DriveConnection connection = DriveConnection.getConnection(rootName, fileSystemOptions, this.config, this);
    DriveConnection.releaseConnection(connection);

    return new DriveFileSystem(rootName, fileSystemOptions, this.config, this);
  }


  public FileSystemConfigBuilder getConfigBuilder()
  {
    return DriveConfigBuilder.getInstance();
  }


  public Collection getCapabilities()
  {
    return CAPABILITIES;
  }

  // throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)
    throws T
  {
    // The cast is erased, so no check runs and the original exception propagates unchanged; the
    // RuntimeException return type only lets callers write throw before the call.
    throw (T) thrown;
  }
}
