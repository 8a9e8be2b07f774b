package com.lf.vfslib.s3;

import org.apache.commons.vfs2.provider.FileNameParser;
import org.apache.commons.vfs2.provider.URLFileNameParser;

/**
 * Parses S3 URLs as generic URLs with a default port.
 */
public class S3FileNameParser extends URLFileNameParser {

	
	// ----------------------------------------------------------------------
	// VARIABLES
	// ----------------------------------------------------------------------
	protected static S3FileNameParser instance = null;


	// ----------------------------------------------------------------------
	// CONSTRUCTORS
	// ----------------------------------------------------------------------
	/**
	 * Constructs a new instance of the S3FileNameParser.
	 */
	public S3FileNameParser() { 
		// 80 is the default port used when a URL gives none.
		super(80); 
	}

	
	/**
	 * Gets a singleton instance of the parser.
	 * 
	 * @return The filename parser.
	 */
	public static synchronized FileNameParser getInstance() {
		// Synchronized so that concurrent callers share one parser.
		if (instance == null) {
			instance = new S3FileNameParser();
		}
		return instance;
	}
}
