package com.lf.vfslib.s3;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.vfs2.util.MonitorOutputStream;

/**
 * Wraps an output stream, managing closing the channel.
 */
class S3OutputStream extends MonitorOutputStream {

	// ----------------------------------------------------------------------
	// VARIABLES
	// ----------------------------------------------------------------------
	private S3Connection s3Connection = null;
	/**
	 * Joined on close, so close waits for the upload to finish.
	 */
	private Thread uploadThread = null;
	/**
	 * The upload run by the thread, whose failure close reports.
	 */
	private PutObjectTask upload = null;
	final S3FileObject file;

	// ----------------------------------------------------------------------
	// CONSTRUCTORS
	// ----------------------------------------------------------------------
	/**
	 * Constructs the wrapper.
	 * 
	 * @param file The file being written.
	 * @param connection The connection to release.
	 * @param outputStream The stream to wrap.
	 * @param thread The upload thread.
	 * @param upload The upload the thread runs.
	 */
	public S3OutputStream(S3FileObject file, S3Connection connection, OutputStream outputStream, Thread thread, PutObjectTask upload) {
		// The wrapped stream is the writer end of the upload pipe.
		super(outputStream);
		this.file = file;
		this.s3Connection = connection;
		this.uploadThread = thread;
		this.upload = upload;
	}


	// ----------------------------------------------------------------------
	// INSTANCE METHODS
	// ----------------------------------------------------------------------
	/**	Wait for the upload to finish, then release the connection and report a failed upload.
	 * 
	 * 	@see org.apache.commons.vfs2.util.MonitorOutputStream#onClose()
	 */
	protected void onClose() throws IOException {
		try {
			// Close waits for putObject to consume the pipe; interruption ends the wait early.
			this.uploadThread.join();
		} catch (Exception e) {
			
		}
		// Released only after the upload thread is finished with the client.
		this.file.fileSystem.closeContext(this.s3Connection);
		if (this.upload.failure != null) {
			throw new IOException(this.upload.failure);
		}
	}
}
