package com.lf.commons.i18n;

import java.util.Locale;
import java.util.Vector;

/**
 * 	A locale as a language code and an optional country code, named like its resource folder
 * 	("eng_US"). Two codes are equal when both parts are.
 */
public class LocaleCode {

	private final String lang;
	private final String country;

	/**
	 * 	@param	lang	The language code (ISO 639, e.g. "eng" or "en").
	 * 	@param	country	The country code (e.g. "US"), or null for the language alone.
	 */
	public LocaleCode(String lang, String country) {
		this.lang = lang;
		this.country = country;
	}

	/**
	 * 	The forms that mean the same locale: the other ISO 639 form of the language (two or three
	 * 	letters, from java.util.Locale) with the same country, then each language form alone.
	 * 
	 * 	@param	code	The locale.
	 * 	@return	The subcodes, without the code itself.
	 */
	public static Vector<LocaleCode> getSubcodes(LocaleCode code) {
		String other = null;
		// Two letters means the short form: "en" gives "eng". Any other length is looked up among
		// all two-letter codes, and no match leaves other null.
		if (code.lang.length() == 2) {
			other = new Locale(code.lang).getISO3Language();
		} else {
			for (String two : Locale.getISOLanguages()) {
				if (new Locale(two).getISO3Language().equals(code.lang)) {
					other = two;
					break;
				}
			}
		}
		Vector<LocaleCode> subcodes = new Vector<LocaleCode>();
		// For eng_US the result is en_US, eng, en; for "en" alone it is just eng.
		if (other != null && code.country != null) subcodes.add(new LocaleCode(other, code.country));
		if (code.country != null) subcodes.add(new LocaleCode(code.lang, null));
		if (other != null) subcodes.add(new LocaleCode(other, null));
		return subcodes;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LocaleCode)) return false;
		LocaleCode c = (LocaleCode) o;
		// A null country on both sides counts as equal. lang is compared with equals, so it must
		// not be null.
		return this.lang.equals(c.lang) && (this.country == null ? c.country == null : this.country.equals(c.country));
	}

	@Override
	public int hashCode() {
		// Equal codes have the same folder name, so hashing that name keeps hashCode consistent
		// with equals.
		return toString().hashCode();
	}

	/**
	 * 	@return	The folder name: "eng_US", or "eng" without a country.
	 */
	@Override
	public String toString() {
		return (this.country == null) ? this.lang : this.lang + '_' + this.country;
	}
}
