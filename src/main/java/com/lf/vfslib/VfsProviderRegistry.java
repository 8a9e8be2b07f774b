package com.lf.vfslib;

import com.lf.commons.io.FileArrays;
import com.lf.commons.statusreport.DesktopUtils;
import com.lf.commons.statusreport.ReflectionUtils;
import com.lf.commons.statusreport.ReportSettings;
import com.lf.vfslib.dropbox.DropboxFileProvider;
import com.lf.vfslib.core.VfsLib;
import com.lf.vfslib.gdrive.DriveFileProvider;
import com.lf.vfslib.s3.S3FileProvider;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.apache.commons.vfs2.impl.DefaultFileSystemManager;

/**
 * This registry is for controlling and configuring of external VFS providers.
 */
public final class VfsProviderRegistry {
	/** The singleton instance */
	private static VfsProviderRegistry instance = null;
	/** The configuration file loader */
	private LicenseChecker configLoader = null;
	
	/** Used for the trial period */
	private Object trialMarker = null;
	
	/**
	 * Get the singleton instance of this registry.
	 * @return The singleton instance
	 */
	public static synchronized VfsProviderRegistry getInstance() {
		if(instance == null)
			instance = new VfsProviderRegistry();
		return instance;
	}
	
	/**
	 * Loads a configuration file containing available providers.
	 * @param providerConfig The configuration file contents as string
	 */
	public void loadFromString(final String providerConfig) {
		try {
			// A new loader replaces the previous one even when loading then fails, so a failed
			// load discards the earlier configuration.
			configLoader = new LicenseChecker(this);
			// ISO-8859-1 turns each char into one byte; chars above 255 are replaced and no longer
			// match the source.
			ByteArrayInputStream resolver = new ByteArrayInputStream(providerConfig.getBytes("ISO-8859-1"));
			boolean result = configLoader.loadConfig(resolver);
			resolver.close();
			if(result)
				return;
		}
		catch(Throwable ignored) {/* ignored */}
		VfsLib.logCode("VFSLIB-0006", Level.SEVERE);
		throw new IllegalArgumentException(VfsLib.getText("VFSLIB-0006"));
	}
	
	/**
	 * Loads a configuration file containing available providers.
	 * @param providerConfig The configuration file
	 */
	public void loadFromFile(final File providerConfig) {
		try {
			byte[] content = FileArrays.readFile(providerConfig);
			// Decoding and re-encoding with ISO-8859-1 gives back the same bytes, so the loader
			// sees the file content byte for byte.
			String fileStr = new String(content, "ISO-8859-1");
			
			configLoader = new LicenseChecker(this);
			ByteArrayInputStream resolver = new ByteArrayInputStream(fileStr.getBytes("ISO-8859-1"));
			boolean result = configLoader.loadConfig(resolver);
			resolver.close();
			if(result)
				return;
		}
		catch(Throwable ignored) {/* ignored */}
		VfsLib.logCode("VFSLIB-0011", Level.SEVERE);
		throw new IllegalArgumentException(VfsLib.getText("VFSLIB-0011"));
	}
	
	/**
	 * Loads a configuration file containing available providers.
	 * @param providerConfig The configuration file URL
	 */
	public void loadFromUrl(final URL providerConfig) {
		try {
			byte[] content = FileArrays.readUrl(providerConfig);
			String fileStr = new String(content, "ISO-8859-1");
			
			configLoader = new LicenseChecker(this);
			ByteArrayInputStream resolver = new ByteArrayInputStream(fileStr.getBytes("ISO-8859-1"));
			boolean result = configLoader.loadConfig(resolver);
			resolver.close();
			if(result)
				return;
		}
		catch(Throwable ignored) {/* ignored */}
		VfsLib.logCode("VFSLIB-0012", Level.SEVERE);
		throw new IllegalArgumentException(VfsLib.getText("VFSLIB-0012"));
	}
	
	//
	// Dropbox
	//
	
	/** The scheme to use for Dropbox */
	private String dropboxScheme = "dropbox";
	
	/**
	 * Set the Dropbox protocol scheme.
	 * @param scheme The scheme for Dropboxes.
	 */
	public void setDropboxScheme(String scheme) {
		if(scheme == null)
			throw new NullPointerException();
		// Blank schemes are rejected; the scheme is stored untrimmed.
		if(scheme.trim().isEmpty()) {
			VfsLib.logCode("VFSLIB-0013", Level.WARNING);
			throw new IllegalArgumentException(VfsLib.getText("VFSLIB-0013"));
		}
		this.dropboxScheme = scheme;
	}
	
	/**
	 * Get the Dropbox protocol scheme.
	 * @return The scheme for Dropboxes.
	 */
	public String getDropboxScheme() {
		return dropboxScheme;
	}
	
	/**
	 * Register Dropbox provider.
	 * @param fsm The filesystem manager.
	 * @param appKey The application key.
	 * @param appSecret The application secret.
	 * @param clientIdentifier The client identifier.
	 * @param userLocale The user locale.
	 * @return The provider or null if Dropbox is not available.
	 */
	public DropboxFileProvider registerDropbox(DefaultFileSystemManager fsm,
			String appKey, String appSecret, String clientIdentifier, String userLocale) {
		if(fsm == null)
			throw new NullPointerException();
		if(appKey == null)
			throw new NullPointerException();
		if(appSecret == null)
			throw new NullPointerException();
		if(clientIdentifier == null)
			throw new NullPointerException();
		if(userLocale == null)
			throw new NullPointerException();
		
		// The Dropbox classes are created by reflection, so this library compiles and runs without
		// the Dropbox SDK on the classpath; without it the method returns null.
		if(!isDropboxAvailable())
			return null;
		
		return registerDropboxProvider(fsm, 
				ReflectionUtils.createInstance(true, "com.dropbox.core.DbxAppInfo", new Class[] {String.class,String.class}, appKey, appSecret), 
				ReflectionUtils.createInstance(true, "com.dropbox.core.DbxRequestConfig", new Class[] {String.class,String.class}, clientIdentifier, userLocale));
			
	}
	
	/**
	 * Register Dropbox provider.
	 * @param fsm The filesystem manager.
	 * @param appInfo The Dropbox application info.
	 * @param requestConfig The Dropbox request configuration.
	 * @return The provider or null if Dropbox is not available.
	 */
	public DropboxFileProvider registerDropboxProvider(DefaultFileSystemManager fsm,
			Object appInfo, Object requestConfig) {
		if(fsm == null)
			throw new NullPointerException();
		if(appInfo == null)
			throw new NullPointerException();
		if(requestConfig == null)
			throw new NullPointerException();
		
		if(!isDropboxAvailable())
			return null;
		
		// The provider is returned only when both its creation and the fsm registration succeeded;
		// otherwise the result is null and a warning is logged.
		boolean succ = false;
		DropboxFileProvider provider = null;
		
		try {
			provider = new DropboxFileProvider(appInfo, requestConfig, this);
			// Uses the scheme current at call time; changing the scheme afterwards does not affect
			// providers already registered.
			fsm.addProvider(dropboxScheme, provider);
			succ = true;
		}
		catch(Exception e) {
			VfsLib.logCode("VFSLIB-0017", Level.WARNING);
			System.err.println(VfsLib.getText("VFSLIB-0017"));
		}
		
		return succ ? provider : null;
	}
	
	/**
	 * Determine whether Dropbox is available.
	 * @return Whether Dropbox is available.
	 */
	private static boolean isDropboxAvailable() {
		try {
			// Class.forName throws ClassNotFoundException, an Exception, when a jar is missing; a
			// LinkageError is an Error and is not caught here.
			Class.forName("com.dropbox.core.DbxSdkVersion");
			Class.forName("com.fasterxml.jackson.core.Version");
			return true;
		}
		catch(Exception e) {
			VfsLib.logCode("VFSLIB-0016", Level.WARNING);
			System.err.println(VfsLib.getText("VFSLIB-0016"));
			return false;
		}
	}
	
	//
	// Google Drive
	//
	
	/** The scheme to use for Google Drive */
	private String gdriveScheme = "gdrive";
	
	/**
	 * Set the gdrive protocol scheme.
	 * @param scheme The scheme for gdrive.
	 */
	public void setGdriveScheme(String scheme) {
		if(scheme == null)
			throw new NullPointerException();
		if(scheme.trim().isEmpty()) {
			VfsLib.logCode("VFSLIB-0018", Level.WARNING);
			throw new IllegalArgumentException(VfsLib.getText("VFSLIB-0018"));
		}
		this.gdriveScheme = scheme;
	}
	
	/**
	 * Get the gdrive protocol scheme.
	 * @return The scheme for gdrive.
	 */
	public String getGdriveScheme() {
		return gdriveScheme;
	}
	
	/**
	 * Register google drive provider.
	 * @param fsm The filesystem manager.
	 * @param gdriveClientId The OAuth2 client id.
	 * @param gdriveClientSecret The OAuth2 client secret.
	 * @param applicationName The application name to show.
	 * @param userId The user id.
	 * @return The provider or null if gdrive is not available.
	 */
	public DriveFileProvider registerGoogleDrive(DefaultFileSystemManager fsm, 
			String gdriveClientId, String gdriveClientSecret, String applicationName, String userId) {
		if(fsm == null)
			throw new NullPointerException();
		if(gdriveClientId == null)
			throw new NullPointerException();
		if(gdriveClientSecret == null)
			throw new NullPointerException();
		if(applicationName == null)
			throw new NullPointerException();
		if(userId == null)
			throw new NullPointerException();
		
		if(!isGoogleDriveAvailable())
			return null;
		
		// Built by reflection so the Google client libraries remain optional at compile time.
		Object httpTransport = ReflectionUtils.createInstance(true, "com.google.api.client.http.javanet.NetHttpTransport", null, new Object[] {});
		Object jsonFactory = ReflectionUtils.createInstance(true, "com.google.api.client.json.jackson2.JacksonFactory", null, new Object[] { });
		
		// set up authorization code flow
		Collection<String> driveScopes = Arrays.asList("https://www.googleapis.com/auth/drive");
		Object authFlow = ReflectionUtils.createInstanceByTypeNames("com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow$Builder", 
				true, new String[] { "com.google.api.client.http.HttpTransport", "com.google.api.client.json.JsonFactory", "java.lang.String", "java.lang.String", "java.util.Collection" }, 
				httpTransport, jsonFactory, gdriveClientId, gdriveClientSecret, driveScopes);
		// Online access with an automatic approval prompt is set on the builder before build()
		// replaces authFlow with the built flow.
		ReflectionUtils.invokeMethod(true, authFlow, 
				"setAccessType", new Class[] { String.class }, "online");
		ReflectionUtils.invokeMethod(true, authFlow, 
				"setApprovalPrompt", new Class[] { String.class }, "auto");
		authFlow = ReflectionUtils.invokeMethod(true, authFlow, 
				"build", null);
		
		return registerGoogleDriveProvider(fsm, authFlow, applicationName, userId);
	}
	
	/**
	 * Register Google Drive provider.
	 * @param fsm The filesystem manager.
	 * @param authFlow The gdrive authorization code flow.
	 * @param applicationName The application name to show.
	 * @param userId The user id.
	 * @return The provider or null if gdrive is not available.
	 */
	public DriveFileProvider registerGoogleDriveProvider(DefaultFileSystemManager fsm,
			Object authFlow, String applicationName, String userId) {
		if(fsm == null)
			throw new NullPointerException();
		if(authFlow == null)
			throw new NullPointerException();
		if(applicationName == null)
			throw new NullPointerException();
		if(userId == null)
			throw new NullPointerException();
		
		if(!isGoogleDriveAvailable())
			return null;
		
		boolean succ = false;
		DriveFileProvider provider = null;
		
		try {
			provider = new DriveFileProvider(authFlow, applicationName, userId, this);
			fsm.addProvider(gdriveScheme, provider);
			succ = true;
		}
		catch(Exception e) {
			VfsLib.logCode("VFSLIB-0019", Level.WARNING);
			System.err.println(VfsLib.getText("VFSLIB-0019"));
		}
		
		return succ ? provider : null;
	}
	
	/**
	 * Determine whether Google Drive is available.
	 * @return Whether Google Drive is available.
	 */
	private static boolean isGoogleDriveAvailable() {
		try {
			// All these classes must be present; missing any one makes Google Drive unavailable.
			Class.forName("com.google.api.client.googleapis.GoogleUtils");
			Class.forName("com.google.api.services.drive.Drive");
			Class.forName("com.google.api.client.http.EmptyContent");
			Class.forName("com.google.api.client.json.gson.GsonFactory");
			Class.forName("com.google.api.client.json.jackson2.JacksonFactory");
			Class.forName("com.google.api.client.extensions.jdo.JdoDataStoreFactory");
			Class.forName("com.google.api.client.auth.oauth.OAuthSigner");
			Class.forName("javax.annotation.CheckForNull");
			return true;
		}
		catch(Exception e) {
			VfsLib.logCode("VFSLIB-0020", Level.WARNING);
			System.err.println(VfsLib.getText("VFSLIB-0020"));
			return false;
		}
	}
	
	//
	// Amazon S3
	//
	
	/** The scheme to use for Amazon S3 */
	private String s3Scheme = "s3";
	
	/**
	 * Set the S3 protocol scheme.
	 * @param scheme The scheme for S3.
	 */
	public void setS3Scheme(String scheme) {
		if(scheme == null)
			throw new NullPointerException();
		if(scheme.trim().isEmpty()) {
			VfsLib.logCode("VFSLIB-0022", Level.WARNING);
			throw new IllegalArgumentException(VfsLib.getText("VFSLIB-0022"));
		}
		this.s3Scheme = scheme;
	}
	
	/**
	 * Get the S3 protocol scheme.
	 * @return The scheme for S3.
	 */
	public String getS3Scheme() {
		return s3Scheme;
	}
	
	/**
	 * Register S3 provider.
	 * @param fsm The filesystem manager.
	 * @return The provider or null if S3 is not available.
	 */
	public S3FileProvider registerS3(DefaultFileSystemManager fsm) {
		if(fsm == null)
			throw new NullPointerException();
		
		if(!isS3Available())
			return null;
		
		boolean succ = false;
		S3FileProvider provider = null;
		
		try {
			provider = new S3FileProvider(this);
			fsm.addProvider(s3Scheme, provider);
			succ = true;
		}
		catch(Exception e) {
			VfsLib.logCode("VFSLIB-0023", Level.WARNING);
			System.err.println(VfsLib.getText("VFSLIB-0023"));
		}
		
		return succ ? provider : null;
	}
	
	/**
	 * Determine whether S3 is available.
	 * @return Whether S3 is available.
	 */
	private static boolean isS3Available() {
		try {
			// The presence of this one class is taken to mean the AWS S3 SDK is usable.
			Class.forName("com.amazonaws.services.s3.iterable.S3Versions");
			return true;
		}
		catch(Exception e) {
			VfsLib.logCode("VFSLIB-0024", Level.WARNING);
			System.err.println(VfsLib.getText("VFSLIB-0024"));
			return false;
		}
	}
	
	//
	// Auxiliaries
	//
	
	/**
	 * Determines whether this is a trial version and waits a while until the user
	 * clicks on 'OK'. 
	 */
	final void checkTrial() {
		// trialMarker holds the stack frame recorded after a previous prompt; when the caller's
		// method name matches it, the prompt is not shown again.
		if((trialMarker != null) && (trialMarker instanceof StackTraceElement)) {
			String fullMeth = DesktopUtils.getCallerMethod(false);
			// Matches only on method name plus "()", not class or line, so any caller whose method
			// has the recorded name is let through.
			if(fullMeth.endsWith(((StackTraceElement)trialMarker).getMethodName() + '(' +')'))
				return;
		}
		
		// configLoader is only set by a load method, so calling this before any load throws a
		// NullPointerException.
		final int daysLeft = configLoader.getRemainingDays();
		final int defaultTimeout = 15; //seconds
		
		// Without a display there is no dialog: the hint is printed and the thread blocks for the
		// timeout, 15 s here.
		if(GraphicsEnvironment.isHeadless()) {
			String hint = " ";
			if(daysLeft == 1) {
				hint = VfsLib.getClassText(VfsProviderRegistry.class, "TRIAL_HINT_CLI_SINGLE");
			}
			else {
				hint = VfsLib.getClassText(VfsProviderRegistry.class, "TRIAL_HINT_CLI_MULTI");
			}
			// The hint text is expected to contain the %timeout% placeholder; without it the text
			// is printed unchanged.
			hint = hint.replaceAll("(%timeout%)", String.valueOf(defaultTimeout));
			System.out.println("");
			System.out.println(hint);
			System.out.println("");
			try {
				Thread.sleep(defaultTimeout*1000);
			}
			catch(Exception e) {
				/*ignore*/
			}
			finally {
				// Element [1] is this method's own frame, whose method name is checkTrial; it is
				// stored even when the sleep is interrupted.
				trialMarker = Thread.currentThread().getStackTrace()[1];
			}
		}
		else {
			String[] options = new String[] {
					VfsLib.getClassText(VfsProviderRegistry.class, "TRIAL_HINT_CONTINUE"),
					VfsLib.getClassText(VfsProviderRegistry.class, "TRIAL_HINT_BUY"), 
					VfsLib.getClassText(VfsProviderRegistry.class, "TRIAL_HINT_EXIT") };
			ImageIcon buyIcon = null;
			String iconPath = "resource/client_network_32.png";
			try {
				// getResource returns null when the icon is missing; the resulting exception is
				// swallowed and the dialog shows without an icon.
				buyIcon = new ImageIcon(VfsProviderRegistry.class.getResource(iconPath));
			}
			catch(final Exception e) {
				/*ignore*/
			}
			
			String hint = " ";
			if(daysLeft == 1) {
				hint = VfsLib.getClassText(VfsProviderRegistry.class, "TRIAL_HINT_SINGLE");
			}
			else {
				hint = VfsLib.getClassText(VfsProviderRegistry.class, "TRIAL_HINT_MULTI");
			}
			Toolkit.getDefaultToolkit().beep();
			int opt = JOptionPane.showOptionDialog(null, 
					hint.replaceAll("(%days%)", String.valueOf(daysLeft)), 
					VfsLib.getClassText(VfsProviderRegistry.class, "TRIAL_HINT_TITLE"), 
					JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, buyIcon, options, options[2]);
			// Option 0 (continue) just proceeds; option 1 opens the purchase page and continues;
			// exit or closing the dialog ends the JVM.
			switch(opt) {
			case 1:
				String url = getLicenseManager().getBuyUrl().toString();
				try {
					DesktopUtils.openUrl(url);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
			case JOptionPane.CLOSED_OPTION:
				System.exit(0);
				break;
			}
			
			trialMarker = Thread.currentThread().getStackTrace()[1];
		}
	}
	
	/**
	 * Get the license manager instance.
	 * @return The license manager.
	 */
	final ReportSettings getLicenseManager() {
		return VfsLib.getInstance().getBuildProperties();
	}
	
}
