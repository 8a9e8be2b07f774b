package com.lf.vfslib.s3;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.lf.vfslib.VfsProviderRegistry;

import java.beans.Beans;

import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.GenericFileName;

/**
 * Factory that will create a new instance of the S3 Client.
 */
public class S3ClientFactory {

	/**
	 * Throws unless running at design time; callers use only the static createClient.
	 */
	public S3ClientFactory() throws InstantiationException {
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!"); 
		}
	}

	/**
	 * 	Create a new client using the details provided. 
	 *
	 * 	@param fileName       The name of the file system. 
	 * 	@param options        The file system options. 
	 * 	@param credentials    The AWS credentials to use. 
	 * 	@param fileConfig     The configuration object. 
	 */
	public static AmazonS3Client createClient(GenericFileName fileName, FileSystemOptions options, BasicAWSCredentials credentials, VfsProviderRegistry fileConfig) {
		// Only the credentials are used; file name, options and configuration are ignored.
		return new AmazonS3Client(credentials);
	}
}
