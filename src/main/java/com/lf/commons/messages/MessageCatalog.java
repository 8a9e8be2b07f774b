package com.lf.commons.messages;

import com.lf.commons.i18n.LocaleCode;
import com.lf.commons.i18n.TextTable;

import java.util.Map;
import java.util.regex.Matcher;

/**
 * 	The coded messages of a library ("VFSLIB-0006") in each locale it supports. A code is asked
 * 	for with or without the library prefix ("0006" is the same message).
 */
public class MessageCatalog {

	/** The locale a message falls back to. */
	private static final LocaleCode DEFAULT_LOCALE = new LocaleCode("eng", "US");

	private final String prefix;
	private final Map<LocaleCode, TextTable> messages;

	/**
	 * 	@param	library		The library name, the prefix of its codes.
	 * 	@param	messages	The messages of each locale.
	 */
	MessageCatalog(String library, Map<LocaleCode, TextTable> messages) {
		// The dash is part of the prefix: "VFSLIB" gives "VFSLIB-", so "0006" becomes
		// "VFSLIB-0006".
		this.prefix = library + '-';
		this.messages = messages;
	}

	/**
	 * 	@param	code		The message code, with or without the library prefix.
	 * 	@param	locale		The locale.
	 * 	@param	fallback	True to use the default locale when the locale has no such message.
	 * 	@return	The message, or null when there is none.
	 */
	public String getMessage(String code, LocaleCode locale, boolean fallback) {
		String text = find(code, locale);
		// The default locale is tried only when the given locale found nothing.
		return (text == null && fallback) ? find(code, DEFAULT_LOCALE) : text;
	}

	/**
	 * 	Same as {@link #getMessage(String, LocaleCode, boolean)}, with the regular expression
	 * 	replace (e.g. "(%file%)") replaced by the literal text with.
	 */
	public String getMessage(String code, LocaleCode locale, boolean fallback, String replace, String with) {
		return getMessage(code, locale, fallback, new String[] { replace }, new String[] { with });
	}

	/**
	 * 	Same as {@link #getMessage(String, LocaleCode, boolean, String, String)} for pairs of
	 * 	replacements, applied in order.
	 */
	public String getMessage(String code, LocaleCode locale, boolean fallback, String[] replace, String[] with) {
		String text = getMessage(code, locale, fallback);
		for (int i = 0; text != null && i < replace.length; i++) {
			// replace is a regular expression, so "(%file%)" matches the literal "%file%".
			// quoteReplacement keeps '$' and '\' in with literal. with must be at least as long as
			// replace.
			text = text.replaceAll(replace[i], Matcher.quoteReplacement(with[i]));
		}
		return text;
	}

	private String find(String code, LocaleCode locale) {
		// A locale that had no messages.conf has no table and finds nothing.
		TextTable table = this.messages.get(locale);
		if (table == null) return null;
		// A code that already carries the prefix is used as it is; any other gets the prefix
		// added.
		String full = code.startsWith(this.prefix) ? code : this.prefix + code;
		String text = (String) table.getValue(full, String.class);
		// A message stored without the prefix is found too: "VFSLIB-0006" falls back to key
		// "0006".
		return (text != null) ? text : (String) table.getValue(full.substring(this.prefix.length()), String.class);
	}
}
