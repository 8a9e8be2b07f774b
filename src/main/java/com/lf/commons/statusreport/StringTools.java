package com.lf.commons.statusreport;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 	String helpers.
 */
public class StringTools {

	/**
	 * 	@param	text	The text.
	 * 	@param	with	The literal text each line break (CR LF, CR or LF) becomes.
	 * 	@return	The text with its line breaks replaced.
	 */
	public static String replaceLineBreaks(String text, String with) {
		// "\r\n" comes first so a CR LF pair is replaced once, not as a CR and then an LF.
		return text.replaceAll("\r\n|\r|\n", Matcher.quoteReplacement(with));
	}

	/**
	 * 	@param	text	The text.
	 * 	@param	enc		The encoding.
	 * 	@return	The text as that encoding can hold it: characters it lacks become its replacement ('?').
	 */
	public static String convert(String text, String enc) throws UnsupportedEncodingException {
		// The round trip through bytes replaces what enc can't encode: "é" with "US-ASCII" becomes
		// "?".
		return new String(text.getBytes(enc), enc);
	}

	/**
	 * 	@param	text	The text.
	 * 	@param	regex	The regular expression.
	 * 	@return	True when the whole text matches it.
	 */
	public static boolean matches(String text, String regex) {
		// regex is compiled anew on every call.
		return Pattern.matches(regex, text);
	}
}
