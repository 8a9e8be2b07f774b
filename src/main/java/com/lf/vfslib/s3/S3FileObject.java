package com.lf.vfslib.s3;

import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.lf.commons.statusreport.DesktopUtils;
import com.lf.vfslib.VfsProviderRegistry;
import com.lf.vfslib.gdrive.DriveConnection;
import com.lf.vfslib.dropbox.DropboxConnection;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.NameScope;
import org.apache.commons.vfs2.RandomAccessContent;
import org.apache.commons.vfs2.provider.AbstractFileName;
import org.apache.commons.vfs2.provider.AbstractFileObject;
import org.apache.commons.vfs2.provider.UriParser;
import org.apache.commons.vfs2.util.RandomAccessMode;

/**
 * Maps one S3 key under the bucket to a file; a key ending in "/" is treated as a folder.
 */
public class S3FileObject 
	extends AbstractFileObject 
	implements FileObject {
	
	
	// ----------------------------------------------------------------------
	// VARIABLES
	// ----------------------------------------------------------------------	
    protected final S3FileSystem fileSystem;	
    
    /** The relative path to the object) */
    protected String relativePath = null;
    
    /** Flag to prevent refresh from recursing */
    protected boolean refreshing = false;

    /** The bucket object (embodiment of bucketname, etc.) */
    protected Bucket bucket = null;
    
    /** The S3 object (embodiment of key, content, metadata, etc.) */
    protected S3Object s3Object = null;

	
	// ----------------------------------------------------------------------
	// CONSTRUCTORS
	// ----------------------------------------------------------------------
	/**
	 * Create an instance.
	 */
	public S3FileObject(final AbstractFileName fileName, final S3FileSystem fileSystem) throws FileSystemException {
		super(fileName, fileSystem);
		this.fileSystem = fileSystem;
		// The decoded path relative to the root becomes the S3 key, so percent escapes are undone
		// first.
		this.relativePath = UriParser.decode(this.fileSystem.getRootName().getRelativeName(fileName));
		
	    // Fake '/' into a dummy object that is a directory.
		if (this.relativePath.equals(".") || this.relativePath.equals("/")) {
	    	this.relativePath = "";
	    }
		
		// Strip slashes surrounding this path.
		this.relativePath = this.relativePath.replaceAll("^([/]+|[/]+)$", "");
	}

	
	/**
	 * 	Lazy instantiation of the S3 bucket, which is also the 
	 * 	root of the filesystem.
	 */
	private Bucket getBucket() {
		if (this.bucket == null) {
			try {
				FileSystemOptions options = this.fileSystem.getFileSystemOptions();
				S3ConfigBuilder configBuilder = S3ConfigBuilder.getInstance();
				String name = configBuilder.getBucketName(options);
				// Only the name is set; the bucket is neither checked nor created. On failure
				// bucket stays null, and later bucket.getName calls throw.
				this.bucket = new Bucket(name);
			} catch (Exception e) {}
		}
	  
		return this.bucket;
	}

	
	/**
	 * Called when this file is detached.
	 * This does nothing in this provider.
	 */
	protected void doDetach() throws Exception { }
	
	
	/**
	 * Refreshes this file, guarding against recursive refreshes.
	 */
	public void refresh() throws FileSystemException {
		// Prevents super.refresh from re-entering through callbacks that call refresh again.
		if (!this.refreshing) {
			try {
				this.refreshing = true;
				super.refresh();
			} finally {
				this.refreshing = false;
			}
		}
	}
	
	
	/** 
	 * Returns the file's type. The method is called only if {@link #doAttach} 
	 * has successfully completed.
	 */
	protected FileType doGetType() throws FileSystemException {
		
		// Check for existing object
		this.resolveObject();
		
		// Check for a directory
		if (this.relativePath.endsWith("/")) {
			// Folders are known only by a trailing "/" that resolveObject or listing adds.
			return FileType.FOLDER;
		} if (this.s3Object != null) {
			return FileType.FILE;
		} else {
			return FileType.IMAGINARY;
		}
	}
	
	
	/**
	 * 	Resolve the S3Object using a relative path.
	 * 	This does not create a physical object;
	 * 	  so all object-based operations must start with existence check.
	 */
	protected void resolveObject() throws FileSystemException {
		
		// Get the bucket once.
		this.getBucket();
		
		// Return if already resolved.
		if (this.s3Object != null || this.relativePath.endsWith("/")) {
			// Folders and already-fetched objects skip the network round trip.
			return;
		}
		
		// Open a connection and go.
		S3Connection s3Connection = this.fileSystem.createContext();
		try {
			if (this.relativePath.equals("")) {
				// The root becomes "/", so doGetType reports it as a folder from now on.
				this.relativePath = "/";
				this.s3Object = null;
			} else {
				this.s3Object = null;
				try {
					// getObject fails for missing keys, and the failure drives the folder check
					// below.
					this.s3Object = s3Connection.s3Client.getObject(this.bucket.getName(), this.relativePath);
					// Only its metadata is kept: the unread content would hold one of the client's connections.
					this.s3Object.getObjectContent().abort();
				} catch (Exception e) {
				
					// Use a list operation over an existence check.
					ListObjectsRequest request = new ListObjectsRequest();
					request.setBucketName(this.bucket.getName());

					// Simulate folder and file structure using '/'.
					request.setDelimiter("/");
					
					// List the parent folder.
					int last = this.relativePath.lastIndexOf('/');
					// Example: path a/b/c lists prefix "a/b/" so that "a/b/c/" can appear as a
					// common prefix.
					request.setPrefix((last != -1) ? this.relativePath.substring(0, last) + "/" : "");

					// A matching common prefix means this path is a folder.
					String pathFolder = this.relativePath + "/";
					ObjectListing listing = s3Connection.s3Client.listObjects(request);
					// Later pages are added to the first, so a folder met past the first page is found.
					for (ObjectListing page = listing; page.isTruncated(); ) {
						page = s3Connection.s3Client.listNextBatchOfObjects(page);
						listing.getCommonPrefixes().addAll(page.getCommonPrefixes());
					}
					Iterator<String> folderItr = listing.getCommonPrefixes().iterator();
					while (folderItr.hasNext()) {
						String s = folderItr.next();
						if (s.equals(pathFolder)) {
							// Appending "/" marks this object as a folder for doGetType and later
							// calls.
							this.relativePath = pathFolder;
							this.s3Object = null;
							break;
						}
				    }
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.s3Object = null;
		} finally {
			// The connection is always returned, even when resolution fails.
			this.fileSystem.closeContext(s3Connection);
		}
	}


	/** 
	 * Called when the type or content of this file changes.
	 */
	protected void onChange() throws Exception {
		// The cached object is dropped so the key is fetched again.
		this.s3Object = null;
		this.resolveObject();
	}
		
	
	/**
	 * Creates this file as a folder.
	 */
	protected void doCreateFolder() throws Exception {
		this.resolveObject();
		
		// Open the connection
		S3Connection s3Connection = this.fileSystem.createContext();
		
		// Try to create the key
		try {
			// A folder is stored as an empty object whose key ends in "/".
			String relPath = this.relativePath.endsWith("/") ? this.relativePath : this.relativePath + "/";
		    PutObjectRequest request = new PutObjectRequest(this.bucket.getName(),
		    		relPath, new ByteArrayInputStream(new byte[0]), null);
			s3Connection.s3Client.putObject(request);
		} finally {
		    this.fileSystem.closeContext(s3Connection);
		}
	}


	/**
	 * Returns the last modified time of this file.
	 * 
	 * @return Last modified date.
	 */
	protected long doGetLastModifiedTime() throws FileSystemException {
		this.resolveObject();
		
		try {
			// Throws, and is converted below, when the object is a folder or does not exist.
			Date lastModified = this.s3Object.getObjectMetadata().getLastModified();
			return lastModified.getTime();
		} catch (Exception e) {
			String msg = com.lf.vfslib.core.VfsLib.getClassText(DropboxConnection.class, "UNKNOWN_MOD_TIME_ERROR");			
			throw new FileSystemException(msg);
		}
	}
	
	
	/**
	 * 	<p>
	 * 		Set the 'last modified' time in the object metadata.
	 * 	</p>
	 * 
	 * 	@param	modTime	The new modification timestamp
	 * 
	 * 	@return	True if the last modified time has been altered.
	 */
	protected boolean doSetLastModifiedTime(long modTime) throws FileSystemException {
		this.resolveObject();
		
		try {
			// Changes only the local metadata copy; nothing is sent to S3.
			this.s3Object.getObjectMetadata().setLastModified(new Date(modTime));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			String msg = com.lf.vfslib.core.VfsLib.getClassText(DriveConnection.class, "SET_MOD_TIME_ERROR");			
			throw new FileSystemException(msg);
		}
	}
	
	
	/**
	 * Deletes the file.
	 * 
	 * @throws Exception if the operation fails.
	 */
	protected void doDelete() throws Exception {
		this.resolveObject();
		
		S3Connection s3Connection = this.fileSystem.createContext();
		try {
			// For a folder, this deletes only the "/" marker key, not the keys beneath it.
			s3Connection.s3Client.deleteObject(this.bucket.getName(), this.relativePath);
		} finally {
			this.fileSystem.closeContext(s3Connection);
		}
	}	


	/**
	 * 					<p>
	 * 						Renames the file.
	 * 					</p>
	 * 
	 * @param newFile	The new file path.
	 * 
	 * @throws Exception if the operation fails.
	 */
	protected void doRename(final FileObject newFile) throws Exception {
		this.resolveObject();
		S3Connection s3Connection = this.fileSystem.createContext();
		try {
			// Only files can be renamed; S3 has no rename, so it is done as copy then delete.
			if (!this.getType().equals(FileType.FILE)) {
				String msg = com.lf.vfslib.core.VfsLib.getClassText(DropboxConnection.class, "RENAME_ERROR");
				throw new FileSystemException(msg);
			}
			// The target must be an S3FileObject; otherwise the cast throws.
			s3Connection.s3Client.copyObject(this.bucket.getName(), this.relativePath, 
					this.bucket.getName(), ((S3FileObject) newFile).relativePath);
			// The copy must finish first; deleting first would lose the data.
			s3Connection.s3Client.deleteObject(this.bucket.getName(), this.relativePath);
		} finally {
			this.fileSystem.closeContext(s3Connection);
		}
	}	
		
	
	/** 
	 * Returns the size of the file content.
	 * 
	 * @return File size.
	 */
	protected long doGetContentSize() throws FileSystemException { 
		this.resolveObject();
		
		try {
			return this.s3Object.getObjectMetadata().getContentLength();
		} catch (Exception e) {
			String msg = com.lf.vfslib.core.VfsLib.getClassText(DropboxConnection.class, "UNKNOWN_SIZE_ERROR");
			throw new FileSystemException(msg);			
		}
	}
	
	
	/**
	 * Return random access content for this file.
	 * 
	 * @return The random access content.
	 */
	protected RandomAccessContent doGetRandomAccessContent(final RandomAccessMode mode) {
	    return new S3RandomAccessContent(this, mode);
	}
	
	
	/**
	 * List the children.
	 * 
	 * @return FileObject[] The file objects that are the children.
	 */
	protected FileObject[] doListChildrenResolved() throws FileSystemException {
		
		// No children yet
		FileObject[] children = null; 
	    // The connection is opened before resolveObject, which opens and closes its own.
	    S3Connection s3Connection = this.fileSystem.createContext();
	    FileSystemManager mgr = getFileSystem().getFileSystemManager();
	    
		// Resolve object.
		this.resolveObject(); 
		
		// Add directories first
		try {
		    ListObjectsRequest request = new ListObjectsRequest();
		    request.setBucketName(this.bucket.getName());
		    
		    // Simulate folder and file structure using '/'.
		    request.setDelimiter("/");
		    
		    // Return common prefixes as directories.
		    request.setPrefix(this.relativePath.equals("/") ? "" : this.relativePath);
		    
		    // Return directories.
		    ObjectListing objectListing = s3Connection.s3Client.listObjects(request);
		    // Later pages are added to the first, so a folder of more than one page lists whole.
		    for (ObjectListing page = objectListing; page.isTruncated(); ) {
		    	page = s3Connection.s3Client.listNextBatchOfObjects(page);
		    	objectListing.getCommonPrefixes().addAll(page.getCommonPrefixes());
		    	objectListing.getObjectSummaries().addAll(page.getObjectSummaries());
		    }
		  	List<String> folders = objectListing.getCommonPrefixes();
		  	int count = folders.size();
		  	children = new FileObject[count]; 
		  	for (int i = 0; i < count; i++) {
		  		String s = folders.get(i);
		  		// Example: common prefix "a/b/" splits to [a, b], so the child name is b.
		  		String[] dirPath = s.split("([/])");
		  		String dirFileName = dirPath[dirPath.length - 1];
				children[i] = this.fileSystem.resolveFile(mgr.resolveName(getName(), UriParser.encode(dirFileName), NameScope.CHILD));
				// A trailing "/" is added so children are typed as folders without another
				// request.
				if (!((S3FileObject) children[i]).relativePath.endsWith("/")) {
					((S3FileObject) children[i]).relativePath += "/";
				}
			}
		  	
		  	// Return files
		  	List<S3ObjectSummary> files = objectListing.getObjectSummaries();
		  	count = files.size();
		  	for (int i = 0; i < count; i++) {
		  		S3ObjectSummary file = files.get(i);
		  		// Skips the folder's own marker object, which is listed under its own prefix.
		  		if (!file.getKey().equals(this.relativePath)) {
			  		String[] filePath = file.getKey().split("([/])");
			  		String fileName = filePath[filePath.length - 1];
					FileObject fileObj = this.fileSystem.resolveFile(mgr.resolveName(getName(), UriParser.encode(fileName), NameScope.CHILD));
					// The array grows by one per file, which is quadratic for large listings.
					children = (FileObject[]) DesktopUtils.append(children, fileObj);
		  		} 
			}
		} finally {
			this.fileSystem.closeContext(s3Connection);
		}
		
		return children;	
	}
	
	
	/**
	 * List the children.
	 * 
	 * @return String[] The string forms of the children.
	 */
	protected String[] doListChildren() throws FileSystemException {
		FileObject[] children = this.doListChildrenResolved();
		// Children use their string form, the full name given by String.valueOf.
		String[] tmpResult = new String[children.length];
		for (int i = 0; i < children.length; i++) {
			tmpResult[i] = String.valueOf(children[i]);
		}
		return tmpResult;
	}  
	  
	
	/**
	 * Return an output stream for writing the content.
	 * 
	 * @return The OutputStream.
	 */
	protected OutputStream doGetOutputStream(boolean bAppend) throws Exception {
		resolveObject();
		
		// Open the connection
		S3Connection s3Connection = this.fileSystem.createContext();
		
		// Synchronized on the file system so concurrent writers set up their pipes one at a time.
		synchronized(this.fileSystem) {
			// Upload from the pipe on a separate thread.
			PipedOutputStream out = new PipedOutputStream();  
			// Data written to the returned stream flows through this pipe into the upload thread.
			PipedInputStream in = new PipedInputStream(out);
			PutObjectRequest request = new PutObjectRequest(this.bucket.getName(), this.relativePath, in, null);
			PutObjectTask upload = new PutObjectTask(this, s3Connection, request);
			Thread uploadThread = new Thread(upload, "[vfslib] Put Object Requester");
			uploadThread.setPriority(Thread.MIN_PRIORITY);
			// Started before return so the reader is ready; writing to the pipe with no reader
			// would block once the buffer fills.
			uploadThread.start();
			return new S3OutputStream(this, s3Connection, out, uploadThread, upload);
		}
	}


	/**
	 * Return an input stream for reading the content.
	 * 
	 * @return The InputStream
	 */
	protected InputStream doGetInputStream() throws Exception {
		this.resolveObject();
		// Folders and missing objects are rejected before the null s3Object is read.
		if (!this.getType().hasContent()) {
			String msg = com.lf.vfslib.core.VfsLib.getClassText(DropboxConnection.class, "READ_NOT_FILE_ERROR");			
			throw new FileSystemException(msg, this.getName());
		}
		
		// Open the connection
		S3Connection s3Connection = this.fileSystem.createContext();
		
		synchronized (this.fileSystem) {
			// The connection stays open until the stream closes, and S3InputStream releases it
			// then. The content of the resolved object reads once only, so each stream gets it anew.
			return new S3InputStream(this, s3Connection, s3Connection.s3Client.getObject(this.bucket.getName(), this.relativePath).getObjectContent());
		}
	}	
		

	// ----------------------------------------------------------------------
	// PROPERTIES
	// ----------------------------------------------------------------------
	/**
	 * 	Get the file configuration used for this file.
	 * 
	 * 	@return	The file configuration.
	 */
	public VfsProviderRegistry getFileConfig() {
		return this.fileSystem.getLibrary();
	}
}
