package com.lf.commons.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * 	Reads whole streams, files and URLs into byte arrays.
 */
public class FileArrays {

	/**
	 * 	@param	in	The stream, read to its end and not closed.
	 * 	@return	The bytes read.
	 */
	public static byte[] readFully(InputStream in) throws IOException {
		// Reads to the end of the stream and leaves it open; the caller owns it.
		return in.readAllBytes();
	}

	/**
	 * 	@param	file	The file.
	 * 	@return	Its content.
	 */
	public static byte[] readFile(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	/**
	 * 	@param	url	The URL.
	 * 	@return	Its content.
	 */
	public static byte[] readUrl(URL url) throws IOException {
		// The stream is opened here, so try-with-resources closes it, also when reading fails.
		try (InputStream in = url.openStream()) {
			return in.readAllBytes();
		}
	}
}
