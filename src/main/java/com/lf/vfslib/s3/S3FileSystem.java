package com.lf.vfslib.s3;

import com.lf.vfslib.VfsProviderRegistry;

import java.util.Collection;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.AbstractFileName;
import org.apache.commons.vfs2.provider.AbstractFileSystem;
import org.apache.commons.vfs2.provider.GenericFileName;

/**
 * The S3 file system.
 *
 */
public class S3FileSystem extends AbstractFileSystem implements FileSystem {

	/** The library. */
	protected VfsProviderRegistry library = null;

	/** The provider. */
	protected S3FileProvider provider = null;

	/**
	 * Instantiates a new s3 file system.
	 *
	 * @param rootName the root name
	 * @param fileSystemOptions the file system options
	 * @param library the library used
	 * @param provider the provider
	 */
	protected S3FileSystem(GenericFileName rootName, FileSystemOptions fileSystemOptions, VfsProviderRegistry library, S3FileProvider provider) {
		super(rootName, null, fileSystemOptions);
		// A null registry falls back to the shared registry instance, so getLibrary never returns
		// null.
		this.library = library != null ? library : VfsProviderRegistry.getInstance();
		this.provider = provider;
	}

	/**
	 * Creates the S3 connection / context.
	 *
	 * @return the S3 connection
	 */
	protected S3Connection createContext() throws FileSystemException {
		// Create or retrieve the client
		final GenericFileName root = (GenericFileName) getRoot().getName();
		// Connections are looked up by root name and options; each one obtained here must be
		// handed back through closeContext.
		return S3Connection.getConnection(root,getFileSystemOptions(),this.library,this.provider);
	}
	
	/**
	 * Close context.
	 *
	 * @param context the context
	 */
	protected void closeContext(S3Connection context) {
		S3Connection.releaseConnection(context);
	}

	/**
	 * Adds the capabilities.
	 *
	 * @param caps the caps
	 * @see org.apache.commons.vfs2.provider.AbstractFileSystem#addCapabilities(java.util.Collection)
	 */
	protected void addCapabilities(Collection caps) {
		// The file system reports exactly the provider's capability set, so the two cannot drift
		// apart.
		caps.addAll(S3FileProvider.CAPABILITIES);
	}

	/**
	 * Create a file object.
	 *
	 * @param name the name 
	 * @return the S3 file object
	 * @see org.apache.commons.vfs2.provider.AbstractFileSystem#createFile(org.apache.commons.vfs2.provider.AbstractFileName)
	 */
	protected FileObject createFile(AbstractFileName name) throws FileSystemException {
		return new S3FileObject(name, this);
	}

	/**
	 * Gets the last mod time accuracy.
	 *
	 * @return the last mod time accuracy
	 * @see org.apache.commons.vfs2.FileSystem#getLastModTimeAccuracy()
	 */
	public double getLastModTimeAccuracy() {
		// Modification times are compared with one second (1000 ms) tolerance.
		return 1000.0;
	}

	/**
	 * Returns the library in which this file system (or its parent provider) is registered.
	 */
	public VfsProviderRegistry getLibrary() {
		return this.library;
	}
	
}
