package com.lf.vfslib.pool;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.VFS;

/**
 * The file extensions whose files are opened as the root of a layered file system (an archive),
 * instead of as plain files.
 */
public class ExtensionRegistry 
{
	/**
	 * Lower-cased extensions, read and written only while holding this object's lock.
	 */
	protected final Set extensions = new HashSet();
	
	public synchronized void addExtension( String extension )
	{
		// Stored lower-cased so "ZIP" and "zip" match the same files.
		this.extensions.add(extension.toLowerCase());
	}
	
	/**
	 * Resolve a URI; a file with a registered extension gives the root of its layered file system
	 * when the manager has a provider for it.
	 * 
	 * @param uri		The URI to resolve.
	 * @param options	The open options (null for the default manager).
	 * @return	The file, folder or archive root.
	 */
	public FileObject resolve( String uri, OpenOptions options ) throws FileSystemException
	{
		FileSystemManager manager = (options != null) ? options.getFileSystemManager() : VFS.getManager();
		// With options, both the manager and the file system options come from them.
		FileObject file = (options != null) ? options.getFileSystemManager().resolveFile(uri, options) : manager.resolveFile(uri);
		boolean registered;
		synchronized (this) {
			registered = this.extensions.contains(file.getName().getExtension().toLowerCase());
		}
		// Folders, missing paths and files no provider can open come back as resolved.
		if (registered && file.getType() == FileType.FILE && manager.canCreateFileSystem(file)) {
			return manager.createFileSystem(file);
		}
		return file;
	}
}
