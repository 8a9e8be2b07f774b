package com.lf.vfslib.s3;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that advances the owner's file pointer by the number of bytes read.
 *
 */
class CountingInputStream extends FilterInputStream {

	/** The owner. */
	final S3RandomAccessContent owner;

	/**
	 * Instantiates a new counting input stream.
	 *
	 * @param owner the owner
	 * @param delegate the delegate
	 */
	CountingInputStream(S3RandomAccessContent owner,InputStream delegate) {
		super(delegate);
		this.owner = owner;
	}

	/**
	 * Read.
	 *
	 * @return the int
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @see java.io.FilterInputStream#read()
	 */
	public int read() throws IOException {
		// Only actual bytes advance the pointer; -1 at end of stream leaves it unchanged.
		int b = super.read();      
		if (b > -1) owner.position++;
        return b;
	}

	/**
	 * Read.
	 *
	 * @param b the b
	 * @return the int
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @see java.io.FilterInputStream#read(byte[])
	 */
	public int read(byte[] b) throws IOException {
		// The wrapped stream is read directly, as super.read(b) would count again in read(b, off, len).
		int read = this.in.read(b);
		// Adds the count actually read, which can be less than the buffer length; -1 at end adds
		// nothing.
		if (read > -1) owner.position += read;
        return read;
	}

	/**
	 * Read.
	 *
	 * @param b the b
	 * @param off the off
	 * @param len the len
	 * @return the int
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @see java.io.FilterInputStream#read(byte[], int, int)
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		int read = super.read(b, off, len);
		// Zero-byte reads add nothing, and -1 at end of stream is not counted.
		if (read > -1) owner.position += read;
        return read;
	}
	
	/**
	 * Close.
	 *
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @see java.io.FilterInputStream#close()
	 */
	public void close() throws IOException {
		// Closing the wrapper closes the owner's streams and clears them, so the next read reopens
		// from the current position.
		owner.close();
	}
}
