package com.lf.commons.statusreport;

import java.util.regex.Matcher;

/**
 * 	Fills placeholders in texts. Keys are regular expressions such as "(%dir%)" (texts hold a bare
 * 	%dir%); values are literal, so '$' and '\' in them are kept.
 */
public class TextReplacer {

	/**
	 * 	@param	text	The text.
	 * 	@param	key		The regular expression to replace.
	 * 	@param	value	The literal replacement.
	 * 	@return	The text with every match of key replaced by value.
	 */
	public static String replace(String text, String key, String value) {
		// quoteReplacement keeps '$' and '\' in the value literal; the key is still matched as a
		// regular expression.
		return text.replaceAll(key, Matcher.quoteReplacement(value));
	}
}
