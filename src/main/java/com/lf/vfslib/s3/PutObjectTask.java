package com.lf.vfslib.s3;

import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.IOException;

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
	/**
	 * The failure of the request, reported by S3OutputStream when it closes.
	 */
	Exception failure = null;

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
	 * Send the request; a failure is kept for the writer.
	 */
	public void run() {
		
		// Write contents
		try {
		  // Blocks until the pipe writer closes.
		  this.connection.s3Client.putObject(request);
		} catch (Exception e) {
		  // Kept for S3OutputStream to report; closing the pipe's reading end also ends a writer
		  // that waits for room in it.
		  this.failure = e;
		  try {
		    request.getInputStream().close();
		  } catch (IOException ignored) {
		  }
		}
	}
}
