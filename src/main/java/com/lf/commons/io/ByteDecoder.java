package com.lf.commons.io;

/**
 * 	NOT a working decoder, by the owner's rule: decode never decodes anything and always fails.
 * 	The licence data of LicenseChecker is therefore never read, so no licence ever loads and
 * 	every provider is refused.
 */
public class ByteDecoder {

	/**
	 * 	Always fails.
	 * 
	 * 	@param	data	Ignored.
	 * 	@return	Never returns.
	 * 	@throws	UnsupportedOperationException	always.
	 */
	public static byte[] decode(byte[] data) {
		// Every input fails the same way, null and empty arrays included.
		throw new UnsupportedOperationException("ByteDecoder is not a working decoder");
	}
}
