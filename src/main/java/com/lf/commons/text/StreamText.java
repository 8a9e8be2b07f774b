package com.lf.commons.text;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 	Reads text from streams.
 */
public class StreamText {

	/**
	 * 	Read at most maxChars characters, one per byte (ISO-8859-1). The stream is not closed.
	 * 
	 * 	@param	in			The stream.
	 * 	@param	maxChars	The most characters to read.
	 * 	@return	The text read, shorter when the stream ends first.
	 */
	public static String readString(InputStream in, int maxChars) throws IOException {
		// readNBytes blocks until maxChars bytes are read or the stream ends; ISO-8859-1 maps each
		// byte to exactly one char.
		return new String(in.readNBytes(maxChars), StandardCharsets.ISO_8859_1);
	}
}
