package com.lf.vfslib.s3;

import com.amazonaws.services.s3.model.PutObjectRequest;

/**
 * Runs a put object request, used to upload on a background thread.
 */
class PutObjectTask implements Runnable {


  // ----------------------------------------------------------------------
	// VARIABLES
	// ----------------------------------------------------------------------
	final PutObjectRequest request;
	/**
	 * The client is shared with S3OutputStream, which releases it only after this task ends.
	 */
	final S3Connection connection;
	final S3FileObject fileObject;

	// ----------------------------------------------------------------------
	// CONSTRUCTORS
	// ----------------------------------------------------------------------
	PutObjectTask(S3FileObject fileObject, S3Connection connection, PutObjectRequest request) {
		this.fileObject = fileObject;
		this.connection = connection;
	    	this.request = request;
	}

	// ----------------------------------------------------------------------
	// INSTANCE METHODS
	// ----------------------------------------------------------------------
	/**
	 * Send the request; failures are ignored.
	 */
	public void run() {
		
		// Write contents
		try {
		  // Blocks until the pipe writer closes. Upload failures are dropped, so the writer gets
		  // no error.
		  this.connection.s3Client.putObject(request);
		} catch (Exception e) {
		}
	}
}
