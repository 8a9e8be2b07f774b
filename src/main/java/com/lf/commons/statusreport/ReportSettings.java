package com.lf.commons.statusreport;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * 	The build properties of a library: version, buildDate (yyyy-MM-dd) and buyUrl.
 */
public class ReportSettings {

	private Properties properties = null;

	/**
	 * 	@param	in	The properties stream, read and closed here; null (or unreadable) leaves no properties.
	 */
	public ReportSettings(InputStream in) {
		if (in == null) return;
		// try-with-resources closes the stream also when load fails; properties then stays null.
		try (InputStream stream = in) {
			Properties p = new Properties();
			p.load(stream);
			this.properties = p;
		} catch (IOException e) {
			// No properties
		}
	}

	/**
	 * 	@return	The properties, or null when none could be read.
	 */
	public Properties getProperties() {
		return this.properties;
	}

	/**
	 * 	@return	The build date.
	 */
	public Date getBuildDate() throws ParseException {
		// A new SimpleDateFormat per call, since that class is not safe to share between threads.
		// The getters read properties directly, so they need a stream that loaded.
		return new SimpleDateFormat("yyyy-MM-dd").parse(this.properties.getProperty("buildDate"));
	}

	/**
	 * 	@return	The version.
	 */
	public String getVersion() {
		return this.properties.getProperty("version");
	}

	/**
	 * 	@return	The page where a licence is bought.
	 * 	@throws	IllegalStateException	when the setting is not a URL.
	 */
	public URL getBuyUrl() {
		try {
			return new URL(this.properties.getProperty("buyUrl"));
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}
}
