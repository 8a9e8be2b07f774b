package com.lf.commons.core;

import com.lf.commons.i18n.I18nResources;
import com.lf.commons.i18n.LocaleCode;
import com.lf.commons.i18n.TextTable;
import com.lf.commons.statusreport.TextReplacer;

import java.awt.ComponentOrientation;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;

/**
 * 	<p>
 * 		The texts, logger, settings and open modal dialogs of the commons classes (a singleton with
 * 		a static facade). Class texts are read from the texts.conf of the current locale under
 * 		the i18n root "com.lf.commons.core.i18n", keys "&lt;class name&gt;:&lt;KEY&gt;".
 * 	</p>
 */
public class Messages {

	/**
	 * Root under which setLocale looks for each locale's texts.conf.
	 */
	private static final String I18N_PATH = "com.lf.commons.core.i18n";
	private static final String LOG_PREFIX = "[commons] ";

	private static Messages s_instance = null;

	private Logger logger;
	private LocaleCode locale = null;
	private TextTable texts = new TextTable();
	/**
	 * Hashtable takes no null key or dialog: registerModal with either throws
	 * NullPointerException.
	 */
	private final Map<String, JDialog> modals = new Hashtable<String, JDialog>();

	/**
	 * 	Dresses a dialog for the current locale.
	 */
	public static class DialogDecorator {

		/**
		 * 	@param	dialog	The dialog; it gets the current locale and that locale's text orientation.
		 */
		public void decorate(JDialog dialog) {
			Locale locale = getInstance().getJavaLocale();
			dialog.setLocale(locale);
			dialog.applyComponentOrientation(ComponentOrientation.getOrientation(locale));
		}
	}

	/**
	 * 	English texts, and a logger that is off until {@link #setLogger(Logger)}.
	 */
	private Messages() {
		this.logger = Logger.getLogger(Messages.class.getName());
		// Logger.getLogger hands the same named logger to every caller, so this OFF level also
		// holds for anyone else using that name.
		this.logger.setLevel(Level.OFF);
		// The logger is still off here, so a missing English texts.conf goes unreported and
		// getString answers the bare keys.
		setLocale(new LocaleCode("eng", "US"));
	}

	/**
	 * 	@return	The singleton.
	 */
	public static synchronized Messages getInstance() {
		// Synchronized so two threads cannot each build an instance.
		if (s_instance == null) {
			s_instance = new Messages();
		}
		return s_instance;
	}

	/**
	 * 	@param	logger	The logger for commons log lines; null is ignored.
	 */
	public void setLogger(Logger logger) {
		if (logger != null) this.logger = logger;
	}

	/**
	 * 	Use the texts of a locale. A locale without commons texts keeps the texts loaded before.
	 * 
	 * 	@param	locale	The locale.
	 */
	public synchronized void setLocale(LocaleCode locale) {
		TextTable table = new TextTable();
		try {
			// Any failure along this chain (folder, file or stream) lands in the catch below.
			InputStream in = I18nResources.getLocaleFolder(I18N_PATH, locale, this).getChild("texts.conf").getContent().getInputStream();
			try {
				table.load(in);
			} finally {
				// Closed even when load throws; the partly filled table is then dropped if it has
				// no keys.
				in.close();
			}
		} catch (Exception e) {
			this.logger.log(Level.WARNING, LOG_PREFIX + "No commons texts for locale " + locale);
		}
		// The locale switches even when its texts are missing, so dialogs take the new locale's
		// orientation while showing the texts loaded before.
		this.locale = locale;
		// An empty or unreadable file keeps the previous table instead of blanking every text.
		if (!table.getKeys().isEmpty()) this.texts = table;
	}

	/**
	 * 	@param	l			The level.
	 * 	@param	contents	The log line.
	 */
	public static void log(Level l, String contents) {
		getInstance().logger.log(l, LOG_PREFIX + contents);
	}

	/**
	 * 	@param	c	The class owning the text.
	 * 	@param	key	The text key.
	 * 	@return	The text "&lt;class name&gt;:&lt;key&gt;" in the current locale, or key when there is none.
	 */
	public static String getString(Class c, String key) {
		// E.g. getString(ChoiceDialog.class, "TITLE_ERROR") looks up
		// "com.lf.commons.dialogs.ChoiceDialog:TITLE_ERROR".
		String text = (String) getInstance().texts.getValue(c.getName() + ':' + key, String.class);
		// Callers never get null: a missing text comes back as its key.
		return (text != null) ? text : key;
	}

	/**
	 * 	Same as {@link #getString(Class, String)}.
	 */
	public static String getClassText(Class c, String key) {
		return getString(c, key);
	}

	/**
	 * 	@param	c		The class owning the text.
	 * 	@param	key		The text key.
	 * 	@param	keys	The placeholders as regular expressions, e.g. "(%dir%)".
	 * 	@param	values	Their literal values.
	 * 	@return	The text with its placeholders filled.
	 */
	public static String getFormattedString(Class c, String key, String[] keys, String[] values) {
		String text = getString(c, key);
		// values must have at least keys.length entries; each pair works on the text the previous
		// pair left.
		for (int i = 0; i < keys.length; i++) {
			text = TextReplacer.replace(text, keys[i], values[i]);
		}
		return text;
	}

	/**
	 * 	Same as {@link #getFormattedString(Class, String, String[], String[])}.
	 */
	public static String getFormattedClassText(Class c, String key, String[] keys, String[] values) {
		return getFormattedString(c, key, keys, values);
	}

	/**
	 * 	@param	key	A setting name.
	 * 	@param	def	Its default.
	 * 	@return	The system property of that name converted to the type of def (by its
	 * 			valueOf(String)) when it is set and converts, else def.
	 */
	public static Object getProperty(String key, Object def) {
		String value = System.getProperty(key);
		// Strings and a null def are returned unconverted; an unset property gives def, which may
		// be null.
		if (value == null || def == null || def instanceof String) return (value != null) ? value : def;
		try {
			// valueOf is static, hence the null target. E.g. def 5 and property "12" give Integer
			// 12; "abc" makes valueOf throw and gives 5. Boolean.valueOf answers false for any
			// text but "true".
			return def.getClass().getMethod("valueOf", String.class).invoke(null, value);
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * 	@param	id	A help id key.
	 * 	@return	Its help id from the texts ("com.lf.commons.core.Messages:&lt;id&gt;"), or id when there is none.
	 */
	public static String getHelpId(String id) {
		return getString(Messages.class, id);
	}

	/**
	 * 	@return	The decorator for dialogs.
	 */
	public static DialogDecorator getDialogDecorator() {
		return new DialogDecorator();
	}

	/**
	 * 	@param	key		The key of an open modal dialog.
	 * 	@param	dialog	The dialog.
	 */
	public static void registerModal(String key, JDialog dialog) {
		getInstance().modals.put(key, dialog);
	}

	/**
	 * 	@param	key	The key of a modal dialog that has closed.
	 */
	public static void unregisterModal(String key) {
		getInstance().modals.remove(key);
	}

	/**
	 * 	The java.util.Locale of the current locale, with the two-letter language where there is one.
	 */
	private Locale getJavaLocale() {
		String[] code = this.locale.toString().split("_");
		for (LocaleCode sub : LocaleCode.getSubcodes(this.locale)) {
			String[] parts = sub.toString().split("_");
			// A subcode replaces the code only with a two-letter language and the same number of
			// parts, so a country is neither gained nor lost; the last match wins.
			if (parts[0].length() == 2 && parts.length == code.length) code = parts;
		}
		// Parts past the second are dropped.
		return (code.length > 1) ? new Locale(code[0], code[1]) : new Locale(code[0]);
	}
}
