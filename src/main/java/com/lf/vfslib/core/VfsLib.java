package com.lf.vfslib.core;

import com.lf.commons.i18n.LocaleCode;
import com.lf.commons.statusreport.TextReplacer;
import com.lf.vfslib.resource.ResourceLocator;

import java.beans.Beans;
import java.io.InputStream;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *		<p>
 *			The Virtual File System library (VFS). 
 *		</p>
 */
public class VfsLib {
  
	// ----------------------------------------------------------------------
	// Constants
	// ----------------------------------------------------------------------
	public static final String LIBRARY_NAME = "VFSLIB";
	/**
	 * Prepended to informational log lines; coded SEVERE entries use LIBRARY_NAME with a numeric
	 * code instead.
	 */
	public static final String LOG_PREFIX	= "[vfslib] ";
		
	
	// ----------------------------------------------------------------------
	// Static attributes
	// ----------------------------------------------------------------------
	protected static VfsLib s_instance = null;
	/**
	 * Built lazily by getExtensionRegistry, which is synchronized on the class.
	 */
	protected static com.lf.vfslib.pool.ExtensionRegistry s_extensionRegistry = null;

	
	// ----------------------------------------------------------------------
	// Attributes
	// ----------------------------------------------------------------------
	private String i18nPath = null;
	private com.lf.commons.messages.MessageCatalog messages = null;

	private Logger logger = null;
	private LocaleCode locale = null;
	private LocaleCode defaultLocale = null;
	private com.lf.commons.i18n.TextTable texts = null;
	private com.lf.commons.i18n.TextTable defaultTexts = null;
	private com.lf.commons.statusreport.ReportSettings buildProperties = null;
	

	// ----------------------------------------------------------------------
	// Methods
	// ----------------------------------------------------------------------
	/**
	 * 	Create the library, loading build properties, messages and the English texts.
	 */
	public VfsLib() {
		
		// Remove all Jakarta logging
		System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.NoOpLog");
		
		// Default locale.
		this.defaultLocale = new LocaleCode("eng", "US");
		
		// Load build properties.
		this.buildProperties = new com.lf.commons.statusreport.ReportSettings(ResourceLocator.class.getResourceAsStream("deploy.properties"));
		
		// Create a logger
		Logger logger = Logger.getLogger(this.getClass().getName());
		// Logging is off until setLogger installs another logger, so every CONFIG and WARNING
		// entry written during construction is dropped.
		logger.setLevel(Level.OFF);
		this.logger = logger;
		
		// Configure Resources
		
		// Default message locations
		try {
			// Every later resource lookup resolves against this package path; messages and texts
			// both depend on it being set first.
			this.i18nPath = "com.lf.vfslib.core.i18n";
		} catch (Exception e) {}
		
		// Configure messages.
		try {
			// Failures are swallowed, so messages may stay null; verifyResources and the log
			// helpers then fail with a NullPointerException rather than a clear error.
			this.messages = com.lf.commons.messages.MessageLoader.load("VFSLIB", this.i18nPath, this);
		} catch (Exception e) {}
		
		
		// Default to just English
		try {
			// Must run after i18nPath and messages are set, since setLocale reads both and logs
			// through messages when texts are missing.
			this.setLocale(new LocaleCode("eng", "US"));
		} catch (Exception e) {
			// An unsupported or empty English locale leaves locale and texts unset but still
			// completes construction.
			e.printStackTrace();
		}		
		
		// Set singleton, once built, under the lock of getInstance
		synchronized (VfsLib.class) {
			if (s_instance == null) s_instance = this;
		}
	}

	
	/**
	 * 	Get the extension registry, creating it with the archive extensions on first use.
	 * 
	 * 	@return	The extension registry.
	 */
	public static synchronized com.lf.vfslib.pool.ExtensionRegistry getExtensionRegistry() {
		
		// Create the extension registry.
		if (s_extensionRegistry == null) {
			s_extensionRegistry = new com.lf.vfslib.pool.ExtensionRegistry();
			
			// Install all archive extensions
			String[] archiveExtensions = {
				"ram", "res", "tmp", "ear", "jar", "par", "sar", "war", "ejb3", "bz2", "gz", "tar", "tbz2", "tgz", "zip"
			};
			// Extensions are added in array order; any duplicates are left to the registry to
			// handle.
			for (String extension : archiveExtensions) {
				s_extensionRegistry.addExtension(extension);
			}
		}

		// Once created, the same registry is returned for the life of the class, so later calls
		// never re-add extensions.
		return s_extensionRegistry;
	}
		
	
	// ----------------------------------------------------------------------
	// RESOURCES
	// ----------------------------------------------------------------------
	/**
	 * 		Verify that all required data structures have been created.
	 * 		This primarily looks for any exceptions that may have been silenced,
	 * 			intercepted by any sub-constructors etc.
	 */
	public void verifyResources() {

		// CORE
		if (this.i18nPath != null) {
			// These CONFIG entries are invisible while the logger level is OFF.
			this.logger.log(Level.CONFIG, LOG_PREFIX + "Internationalization path is present");
		} else {
			this.logger.log(Level.SEVERE, LIBRARY_NAME + "-0005: Internationalization path could not be found");
		} if (this.messages.getMessage("0000", this.defaultLocale, true) != null) {
			this.logger.log(Level.CONFIG, LOG_PREFIX + "Message codes successfully loaded");
		} else {
			this.logger.log(Level.SEVERE, LIBRARY_NAME + "-0002: Message codes not available");
		} if (this.buildProperties.getProperties() != null) {
			this.logger.log(Level.CONFIG, LOG_PREFIX + "Build properties successfully loaded");
		} else {
			this.logger.log(Level.SEVERE, LIBRARY_NAME + "-0003: Build properties not available");
		}		
	}	

	
	/**
	 * @return The i18nPath
	 */
	public String getI18nPath() {
		return this.i18nPath;
	}

	
	/**
	 * @return The texts
	 */
	public com.lf.commons.i18n.TextTable getTexts() {
		return this.texts;
	}	

	
	/**
	 * 	Default texts are those that load using {@link #getDefaultLocale()}.
	 * 
	 * 	@return	The default texts (synchronized).
	 */
	public synchronized com.lf.commons.i18n.TextTable getDefaultTexts() {
		// Loaded once on first call; a failed load still leaves an empty, non-null table, so it is
		// never retried.
		if (this.defaultTexts == null) {
			this.defaultTexts = new com.lf.commons.i18n.TextTable();
			
			// Load resource manager and any summary keys
			String path = "texts.conf";
			try (InputStream i = com.lf.commons.i18n.I18nResources.getLocaleFolder(this.i18nPath, this.defaultLocale, this)
						.getChild(path)
						.getContent()
						.getInputStream()) {
				this.defaultTexts.load(i);
			} catch (Exception e) {}

			// Notification if resource bundle or summary keys not present
			if (this.defaultTexts.getKeys().isEmpty()) {
				// Empty keys after loading means the file was missing or unreadable, since load
				// errors are swallowed above.
				this.logger.log(Level.WARNING, LOG_PREFIX + this.messages.getMessage("0001", this.defaultLocale, true, "(%file%)", path));
			}
		}
		
		return this.defaultTexts;
	}
	
	
	// ----------------------------------------------------------------------
	// TEXT METHODS
	// ----------------------------------------------------------------------
	/**
	 * 		Register objects in the text resource registry.
	 */
	public static void registerObject(Object o, Class c) { 
		
		// Get the library
		VfsLib v = VfsLib.getInstance();
		// At design time, nothing is registered, but getInstance has already built the singleton.
		if (Beans.isDesignTime()) return;
		
		// Bump the count in the text table
		v.getTexts().registerObject(o, c, 1);
	}
	

	/**
	 * 	Get the registered object count, if possible.
	 * 
	 * 	@return	The count of registered objects (0 at design time).
	 */
	public static int countObject(Object o) { 
		
		// Get the library
		VfsLib v = VfsLib.getInstance();
		if (Beans.isDesignTime()) return 0;
		
		// Fails with NullPointerException if no locale has been set, because texts is then null.
		return v.getTexts().countObject(o, 1);
	}	
	

	// ----------------------------------------------------------------------
	// ACCESSORS
	// ----------------------------------------------------------------------
	/**
	 * @return	The configured messages.
	 */
	public com.lf.commons.messages.MessageCatalog getMessages() { 
		return this.messages; 
	}

	
	/**
	 * 	@return	The internal logger.
	 */
	public Logger getLogger() {
		return this.logger;
	}
	

	/**
	 * 	Set an internal logger for this object.
	 *  Note that the log level for a particular log message will be
	 * ignored unless the level is equal to or below the level
	 * specified on the logger.
	 * 
	 * 	@param	logger	The new logger.
	 */
	public void setLogger(Logger logger) {
		if (logger != null) {
			this.logger = logger;
			// Logged through the new logger, so it shows only if that logger admits CONFIG.
			this.logger.log(Level.CONFIG, LOG_PREFIX + "Setting new logger with log level " + logger.getLevel());
			
			// Ensure that default messages logged through commons has a default logger.
			com.lf.commons.core.Messages.getInstance().setLogger(logger);
		} else {
			// A null logger is rejected so later log calls never dereference null.
			throw new NullPointerException("Invalid logger");
		}
	}
	

	/**
	 * 	@return	The current locale.
	 */
	public LocaleCode getLocale() {
		return this.locale;
	}
	

	/**
	 * 		Set the locale used to select internationalized texts and contexts.
	 * 		If the locale is only a subcode, the supported locale it belongs to is used.
	 * 
	 * 	@param	locale	The locale of choice.
	 */
	public void setLocale(LocaleCode locale) {
		
		// Use the right root locale
		if (!this.getSupportedLocales(true).contains(locale)) {
			// The check includes subcodes, so a subcode passes here and is mapped to its root
			// locale below.
			throw new IllegalArgumentException("Unsupported locale " + locale);
		}
		Vector supported = this.getSupportedLocales(false);
		if (!supported.contains(locale)) {
			// The first supported root whose subcodes contain the requested locale wins, so
			// resource order decides ties.
			for (Object candidate : supported) {
				LocaleCode r = (LocaleCode) candidate;
				if (LocaleCode.getSubcodes(r).contains(locale)) {
					locale = r;
					break;
				}
			}
		}
		
		// Quit if not changed
		if (locale.equals(this.locale)) {
			// Returning early keeps the loaded texts untouched; without it a repeated call would
			// clear and reload them.
			return;
		}
		
		// Reset texts if present
		if (this.texts == null) {
			this.texts = new com.lf.commons.i18n.TextTable();
		} else {
			// The old texts are cleared before loading, so a failed load leaves this table empty
			// while the old locale is still recorded.
			this.texts.clear();
		}

		// Load resource bundle and summary file
		String p = "texts.conf";
		try (InputStream i = com.lf.commons.i18n.I18nResources.getLocaleFolder(this.i18nPath, locale, this)
						.getChild(p)
						.getContent()
						.getInputStream()) {
			this.texts.load(i);
		} catch (Exception e) {}

		// Detect failure
		if (this.texts.getKeys().isEmpty()) {
			this.logger.log(Level.WARNING, LOG_PREFIX + this.messages.getMessage("0001", this.defaultLocale, true, "(%file%)", p));
			// Thrown before this.locale is updated, so getLocale still reports the previous locale
			// after a failed switch.
			throw new IllegalArgumentException("No texts for locale " + locale);
		}
				
		// Notification
		this.logger.log(Level.CONFIG, LOG_PREFIX + "Loaded internationalized texts " + p);
	
		// Note the locale
		this.locale = locale;
		
		// Ensure commons synchronized
		com.lf.commons.core.Messages.getInstance().setLocale(this.locale);
	}
	
	
	/**
	 * @param	includeSubcodes True to include subcodes of the locales.
	 * 
	 * @return	An ordered vector of locales identifiers for the current resources.
	 */
	public Vector getSupportedLocales(boolean includeSubcodes) {
		// The order of the result matters to setLocale, which picks the first matching root.
		return com.lf.commons.i18n.I18nResources.getSupportedLocales(this.i18nPath, this, includeSubcodes);
	}

	
	/**
	 * 	@return The default locale selected.
	 */
	public LocaleCode getDefaultLocale() {
		return this.defaultLocale;
	}

	
	/**
	 * 	@return	The build properties for display.
	 */
	public com.lf.commons.statusreport.ReportSettings getBuildProperties() { 
		return this.buildProperties; 
	}

	
	// ----------------------------------------------------------------------
	// STATIC INTERFACE
	// ----------------------------------------------------------------------
	/**
	 *		Get the singleton.
	 */
	public static synchronized VfsLib getInstance() {
		// The constructor also sets s_instance, so a VfsLib created directly becomes the singleton
		// if none exists.
		if (s_instance == null) {
			s_instance = new VfsLib();
		}
		return s_instance;
	}	
	
	
	/**
	 * 	<p>
	 * 		Outputs a simple message using the library level logger.
	 * 	</p>
	 * 
	 * @param l			The level of the log.
	 * @param contents	The content of the message.
	 */
	public static void log2(Level l, String contents) {
		VfsLib v = VfsLib.getInstance();
		v.getLogger().log(l, LOG_PREFIX + contents);
	}
	

	/**
	 * 		<p>
	 * 			Outputs a simple message using the library level logger.
	 * 		<p>
	 * 
	 * @param l			The level of the log.
	 * @param contents	The content of the message.
	 */
	public static void logPrefixed(Level l, String contents) {
		VfsLib v = VfsLib.getInstance();
		v.getLogger().log(l, LOG_PREFIX + contents);
	}
		

	/**
	 * 	<p>
	 * 		Generate a logged message that comes from client messages.
	 * 	</p>
	 * 
	 * @param code		The code key.
	 * @param l			The level of the log.
	 */
	public static void logCode(String code, Level l) {
		VfsLib v = VfsLib.getInstance();
		// Log text always comes from the default locale, whatever the current locale is.
		String t = v.getMessages().getMessage(code, v.getDefaultLocale(), true);
		v.getLogger().log(l, t);
	}


	/**
	 * 	Same thing as {@link #logCode(String, Level)} but with embedded arguments.
	 * 
	 * @param code		The code key.
	 * @param l			The level for notification.
	 * @param replace	The text to replace.
	 * @param with		The text to replace with.
	 */
	public static void logCodeWithArgs(String code, Level l, String replace, String with) {
		VfsLib v = VfsLib.getInstance();
		String t = v.getMessages().getMessage(code, v.getDefaultLocale(), true, replace, with);
		v.getLogger().log(l, t);
	}


	/**
	 * Same thing as {@link #logCode(String, Level)} but with embedded arguments.
	 * 
	 * @param code The code key.
	 * @param l The level for notification.
	 * @param replace The text to replace.
	 * @param with The text to replace with.
	 */
	public static void logCodeWithArrays(String code, Level l, String[] replace, String[] with) {
		VfsLib v = VfsLib.getInstance();
		String t = v.getMessages().getMessage(code, v.getDefaultLocale(), true, replace, with);
		v.getLogger().log(l, t);
	}
	

	/**
	 * 	<p>
	 * 		Get a message text in the current locale.
	 * 	</p>
	 * 
	 * @param key The message key whose content is needed.
	 */
	public static String getText(String key) {
		VfsLib v = VfsLib.getInstance();
		// Falls back to the default locale when the key is missing in the current one.
		return v.getMessages().getMessage(key, v.getLocale(), true);
	}


	/**
	 * 	Get a default text, in the default locale only.
	 * 
	 * 	@param key	The key to select.
	 * 	@return	The default key, if present.
	 */
	public static String getDefaultText(String key) {
		VfsLib v = VfsLib.getInstance();
		return v.getMessages().getMessage(key, v.getDefaultLocale(), true);
	}	
		
	
	/**
	 * 	Get the text for the given locale.
	 * 	@param key		The lookup key.
	 * 	@param fallback	True if the fallback to default locale should be allowed.
	 * 
	 * 	@return	The text for the given locale.
	 */
	public static String getTextForLocale(String key, boolean fallback) {
		VfsLib v = VfsLib.getInstance();
		// With fallback false, a key missing in the current locale is not looked up in the
		// default.
		return v.getMessages().getMessage(key, v.getLocale(), fallback);
	}	
		
	
	/**
	 * 	<p>
	 * 		Generate formatted message that comes from client messages.
	 * 	</p>
	 * 
	 * @param key		The message key whose content is needed.
	 * @param subKey	An array of keys for replacement.
	 * @param subValues	An array of values for replacement.
	 * 
	 * @return	The formatted text.
	 */
	public static String getFormattedText(String key, String[] subKey, String[] subValues, boolean fallback) {
		VfsLib v = VfsLib.getInstance();
		return v.getMessages().getMessage(key, v.getLocale(), fallback, subKey, subValues);
	}
	
	
	/**
	 * 	Get the text for a class and key in the current locale.
	 * 	Falls back to the class resources; if nothing is found, the lookup key is returned.
	 * 
	 * 	@param c	The class owning the text.
	 * 	@param key	The text key.
	 * 
	 * 	@return	The text.
	 */
	public static String getClassText(Class c, String key) {
		String text = null;
		String lookup = null;
		try {
			VfsLib v = VfsLib.getInstance();
			// Keys are "<class name>:<key>". For example, class a.B with key X gives the lookup
			// "a.B:X".
			lookup = c.getName() + ':' + key;
			// Fails if no locale has been set, because texts is then null; the catch falls back to
			// class resources.
			text = (String) v.getTexts().getValue(lookup, String.class);
		} catch (Exception e) {
			try {
				// Class resources are used only when the table lookup throws, not when it returns
				// null.
				text = com.lf.commons.i18n.I18nResources.getClassText(c, key);
			} catch (Exception e2) {}
		}
		// If neither source yields text, the composed lookup key is returned, never the bare key;
		// when getInstance itself throws, lookup is null, so null is returned.
		return (text != null) ? text : lookup;
	}
	
	
	/**
	 * 	Same as {@link #getClassText(Class, String)} but using the default texts.
	 * 
	 * 	@param c	The class owning the text.
	 * 	@param key	The text key.
	 * 
	 * 	@return	The text.
	 */
	public static String getDefaultClassText(Class c, String key) {
		String text = null;
		String lookup = null;
		VfsLib v = VfsLib.getInstance();
		try {
			// Same "<class name>:<key>" format as getClassText, but read from the default-locale
			// table.
			lookup = c.getName() + ':' + key;
			text = (String) v.getDefaultTexts().getValue(lookup, String.class);
		} catch (Exception e) {
			try {
				text = com.lf.commons.i18n.I18nResources.getClassText(c, key);
			} catch (Exception e2) {}
		}
		return (text != null) ? text : lookup;
	}
	
	
	/**
	 * 	Get a default class text with replacements applied.
	 * 
	 * 	@param c			The class owning the text.
	 * 	@param key			The text key.
	 * 	@param subKey		The texts to replace.
	 * 	@param subValues	The replacement values.
	 * 
	 * 	@return	The formatted text, or the key on failure.
	 */
	public static String getFormattedDefaultClassText(Class c, String key, String[] subKey, String[] subValues) {
		try {
			String text = getDefaultClassText(c, key);
			// A null result only occurs when lookup was never built; the bare key is returned
			// then.
			if (text == null) {
				return key;
			}
			// subValues must be at least as long as subKey; a shorter array throws, and the catch
			// returns the bare key.
			for (int i = 0; i < subKey.length; i++) {
				text = TextReplacer.replace(text, subKey[i], subValues[i]);
			}
			return text;
		} catch (Exception e) {
			e.printStackTrace();
			return key;
		}
	}
	
	
	/**
	 * 	Get a class text in the current locale with replacements applied.
	 * 
	 * 	@param c			The class owning the text.
	 * 	@param key			The text key.
	 * 	@param subKey		The texts to replace.
	 * 	@param subValues	The replacement values.
	 * 
	 * 	@return	The formatted text, or the key on failure.
	 */
	public static String getFormattedClassText(Class c, String key, String[] subKey, String[] subValues) {
		try {
			String text = getClassText(c, key);
			if (text == null) {
				return key;
			}
			// Pairs are applied in order, so an earlier replacement can create text matched by a
			// later key.
			for (int i = 0; i < subKey.length; i++) {
				text = TextReplacer.replace(text, subKey[i], subValues[i]);
			}
			return text;
		} catch (Exception e) {
			e.printStackTrace();
			return key;
		}
	}
	
	
	/**
	 * 	Configure the library. Currently does nothing.
	 * 
	 * @param args The configuration settings.
	 */
	public static void configure(String[] args) {
	}
}
