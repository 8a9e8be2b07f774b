package com.lf.vfslib.pool;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.impl.StandardFileSystemManager;

/**
 * The options a browser opens files with: the file system manager, its file system options and
 * the home folder's URI.
 */
public class OpenOptions 
{
	protected final Manager manager;
	protected final FileSystemOptions fileSystemOptions;
	protected final String homeUri;
	
	/**
	 * Nothing is checked here. ExtensionRegistry.resolve calls the manager of any options it is
	 * given, so the manager must not be null there.
	 */
	public OpenOptions( Manager manager, FileSystemOptions fileSystemOptions, String homeUri )
	{
		this.manager = manager;
		this.fileSystemOptions = fileSystemOptions;
		this.homeUri = homeUri;
	}
	
	public String getHomeUri()
	{
		return this.homeUri;
	}
	
	public Manager getFileSystemManager()
	{
		return this.manager;
	}
	
	public FileSystemOptions getFileSystemOptions()
	{
		return this.fileSystemOptions;
	}
	
	/**
	 * A standard file system manager (local files, archives, ...) that also resolves with open
	 * options. Call init() before use; more providers can be added with addProvider.
	 */
	public static class Manager extends StandardFileSystemManager
	{
		public Manager()
		{
			// The standard providers' configuration lies beside StandardFileSystemManager, not this subclass.
			setConfiguration(StandardFileSystemManager.class.getResource("providers.xml"));
		}
		
		public FileObject resolveFile( String uri, OpenOptions options ) throws FileSystemException
		{
			// Null options resolve with null file system options, which means the manager's
			// defaults.
			return resolveFile(uri, options != null ? options.getFileSystemOptions() : null);
		}
	}
}
