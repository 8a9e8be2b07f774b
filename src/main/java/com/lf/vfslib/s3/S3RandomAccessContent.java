package com.lf.vfslib.s3;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.lf.vfslib.dropbox.DropboxConnection;
import com.lf.vfslib.core.VfsLib;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.provider.AbstractRandomAccessStreamContent;
import org.apache.commons.vfs2.util.RandomAccessMode;

/**
 * The random access content implementation.
 *
 */
public class S3RandomAccessContent extends AbstractRandomAccessStreamContent {
	
	/** The position. */
	protected long position = 0;

	/** The file object. */
	protected S3FileObject file = null;
	
	/** The data stream. */
	protected DataInputStream dataStream = null;
	
	/** The raw input stream. */
	protected InputStream rawStream = null;

	/**
	 * Instantiates a new s3 random access content.
	 *
	 * @param file the file
	 * @param mode the access mode
	 */
	S3RandomAccessContent(S3FileObject file,RandomAccessMode mode) {
		super(mode);
		if (file == null) throw new NullPointerException();
		this.file = file;
	}

	/**
	 * Returns the file pointer position.
	 *
	 * @return the file pointer position
	 * @see org.apache.commons.vfs2.RandomAccessContent#getFilePointer()
	 */
	public long getFilePointer() {
		return this.position;
	}

	/**
	 * Sets the file pointer position.
	 *
	 * @param position the new file pointer position
	 * @throws IOException if the position is negative or the open stream cannot be closed
	 * @see org.apache.commons.vfs2.RandomAccessContent#seek(long)
	 */
	public void seek(long position) throws IOException {
		// Seeking to the current position keeps the open stream, avoiding a reopen and re-skip.
		if (position == this.position) return;
		if (position < 0) {
			final String message = VfsLib.getClassText(DropboxConnection.class, "RANDOM_ACCESS_INVALID_POSITION_ERROR");
			// The error text is looked up under the Dropbox connection's message keys.
			throw new FileSystemException(message, new Object[]{Long.valueOf(position)});
		}
		if (this.dataStream != null) {
			// Any other position discards the open stream; the next read reopens it and skips
			// forward to the new position.
			close();
		}
		this.position = position;
	}

	/**
	 * Gets the data input stream.
	 *
	 * @return the data input stream
	 * @throws IOException if the content cannot be read
	 * @see org.apache.commons.vfs2.provider.AbstractRandomAccessStreamContent#getDataInputStream()
	 */
	protected DataInputStream getDataInputStream() throws IOException {
		if (this.dataStream != null) {
			return this.dataStream;
		}
		// The content is streamed from the start each time, so reaching position p reads and
		// discards p bytes, for example 1,000,000 single reads for p = 1,000,000.
		this.rawStream = file.getInputStream();
		// Skip the raw stream up to the current position
		try {
			for (long i=0; i<this.position; i++) {
				// End of stream is not checked here, so a position past the end leaves the stream
				// exhausted.
				this.rawStream.read();
			}
		} catch (IOException e) {
			// close() acts only on an open data stream, so a failed skip closes the raw stream here.
			this.rawStream.close();
			throw e;
		}
		@SuppressWarnings("resource")
		final CountingInputStream cis = new CountingInputStream(this,this.rawStream);
		this.dataStream = new DataInputStream(cis);
		return this.dataStream;
	}

	/**
	 * Close.
	 *
	 * @throws IOException if the streams cannot be closed
	 * @see org.apache.commons.vfs2.provider.AbstractRandomAccessStreamContent#close()
	 */
	public void close() throws IOException {
		if (this.dataStream != null) {
			// The fields are cleared before closing the wrapper, because the wrapper's close calls
			// back into this method and then finds nothing left to close.
			this.rawStream.close();
			final DataInputStream is = this.dataStream;
			this.dataStream = null;
			is.close();
			this.rawStream = null;
		}
	}

	/**
     * Gets the current length.
     *
     * @return the length
     * @throws IOException if the size cannot be determined
     * @see org.apache.commons.vfs2.provider.AbstractRandomAccessContent#length()
     */
	public long length() throws IOException {
		// The length comes from the file's content metadata, not from the open stream.
		return file.getContent().getSize();
	}
}
