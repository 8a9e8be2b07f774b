package com.lf.vfslib.s3;

import java.io.InputStream;

import org.apache.commons.vfs2.util.MonitorInputStream;

/**
 * Wraps an S3 input stream, releasing the connection on close.
 */
class S3InputStream extends MonitorInputStream {
	
	
	// ----------------------------------------------------------------------
	// VARIABLES
	// ----------------------------------------------------------------------
	private S3Connection connection = null;
  /**
   * The file is kept to reach its file system when closing.
   */
  final S3FileObject file;	

	// ----------------------------------------------------------------------
	// CONSTRUCTORS
	// ----------------------------------------------------------------------
	/**
	 * Constructs the wrapper.
	 * 
	 * @param file The file being read.
	 * @param connection The connection to release.
	 * @param inputStream The input stream to wrap.
	 */
	public S3InputStream(S3FileObject file, S3Connection connection, InputStream inputStream) {
		// The connection must stay open while the content stream is read.
		super(inputStream);
		this.file = file;
		this.connection = connection;
	}


	// ----------------------------------------------------------------------
	// INSTANCE METHODS
	// ----------------------------------------------------------------------

	/**
	 * Release the connection.
	 * 
	 * 	@see org.apache.commons.vfs2.util.MonitorInputStream#onClose()
	 */
	protected void onClose() {
		// Runs once when the stream closes, returning the connection to the file system.
		this.file.fileSystem.closeContext(this.connection);
	}
}
