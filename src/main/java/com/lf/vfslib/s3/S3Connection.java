package com.lf.vfslib.s3;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.lf.vfslib.VfsProviderRegistry;
import com.lf.vfslib.pool.ClientPool;
import com.lf.vfslib.pool.PooledClient;

import java.beans.Beans;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.GenericFileName;

/**
 * A pooled S3 client; the pool finds connections by the key from buildConnectionKey.
 */
public class S3Connection 
	implements com.lf.vfslib.pool.PooledClient {
	
	// ----------------------------------------------------------------------
	// VARIABLES
	// ----------------------------------------------------------------------
	/** The file name of the root directory. */
	protected GenericFileName fileName = null;

	/** The file system options. */
	protected FileSystemOptions options = null;
	
	/** The library configuration. */
	protected com.lf.vfslib.VfsProviderRegistry config = null;
	
	/** The file provider. */
	protected S3FileProvider provider = null;
	

	// S3 SPECIFIC
	/** The Amazon S3 client. */
	protected AmazonS3Client s3Client = null;	

	
	// ----------------------------------------------------------------------
	// CONSTRUCTORS
	// ----------------------------------------------------------------------
	/**
	 * Only for design time use.
	 */
	public S3Connection() throws InstantiationException {
		// Throws unless running at design time; real instances use the package constructor.
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!"); 
		}		
	}	
	
	
	/**
	 * Create an instance and connect it.
	 *
	 * @param fileName The file name of the root directory.
	 * @param options The file system options.
	 * @param config The library configuration.
	 * @param provider The file provider.
	 */
	S3Connection(GenericFileName fileName, FileSystemOptions options, com.lf.vfslib.VfsProviderRegistry config, S3FileProvider provider) throws FileSystemException {
		this.fileName = fileName;
		this.options = options;
		// A null config is replaced by the shared registry, matching the key that getConnection
		// builds.
		this.config = (config != null) ? config : com.lf.vfslib.VfsProviderRegistry.getInstance();
		this.provider = provider;
		// Connecting in the constructor means a constructed instance always holds a client, or
		// construction fails.
		this.connect();
	}


	/**
	 * Establish the connection to the server.
	 *
	 */
	protected void connect() throws FileSystemException {
		try {
			S3ConfigBuilder builder = S3ConfigBuilder.getInstance();
			String accessKeyId = builder.getAccessKeyId(this.options);
			String secretKey = builder.getSecretKey(this.options);
			BasicAWSCredentials credentials = new BasicAWSCredentials(accessKeyId, secretKey);
			this.s3Client =	S3ClientFactory.createClient(this.fileName, this.options, credentials, this.config);
		} catch (Exception e) {
			String msg = com.lf.vfslib.core.VfsLib.getClassText(S3Connection.class, "CONNECT_ERROR");
			// replaceAll treats "(%server%)" as a regex, so the group is matched and the text
			// %server% is replaced, without the parentheses.
			throw new FileSystemException(msg.replaceAll("(%server%)", String.valueOf(this.fileName)), this.fileName, e);
		}
	}
		
	
	
	/**
	 * Returns the s3Client.
	 * @return AmazonS3Client
	 */
	protected AmazonS3Client getClient() {
		return s3Client;
	}

	
	/**
	 * Disconnect the client. Nothing needs to be done.
	 */
	@Override
	public boolean disconnectClient() { return true; }
 
	
	/**
	 * The URL identifier.
	 */
	@Override
	public String getURLID() {
		return toString();
	}
	
	
	// ----------------------------------------------------------------------
	// CLIENT POOL METHODS
	// ----------------------------------------------------------------------
	/**
	 * 	<p>
	 * 		Acquire an S3Connection from the pool.
	 * 	</p>
	 *
	 * 	@param fileName The file name of the root directory.
	 * 	@param options The file system options.
	 */
	public static S3Connection getConnection(GenericFileName fileName, FileSystemOptions options, VfsProviderRegistry config, S3FileProvider provider) throws FileSystemException {
		
		// Create an instance of configuration if needed.
		config = (config != null) ? config : com.lf.vfslib.VfsProviderRegistry.getInstance();		
		
		// Create/acquire a filesystem connection
		ClientPool pool = ClientPool.getInstance();
		try {
			// A pooled client with the same account, keys and host is reused, even if it was made
			// with different options.
			PooledClient client = pool.getClient(buildConnectionKey(fileName, options, config));
			if (client != null) {
				return (S3Connection) client;
			}
		} catch (Exception e) {
			// Pool lookup errors are only printed, and a new connection is then created.
			e.printStackTrace();
		}
		
		S3Connection connection = new S3Connection(fileName, options, config, provider);
		// New connections are added to the pool before return, so a later call with the same key
		// can reuse them.
		pool.addClient(connection);
		
		return connection;
	}
	

	/**
	 * 	<p>
	 * 		Release a connection back to the pool.
	 * 		<em>The connection is not necessarily released by this operation.</em>
	 * 	</p>
	 * 
	 * @param connection	the connection to release.
	 */
	public static void releaseConnection(S3Connection connection) {
		ClientPool.getInstance().releaseClient(connection);
	}	
	
	
	// ----------------------------------------------------------------------
	// STRING METHODS
	// ----------------------------------------------------------------------
	/**
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Doubles as the pool URL ID through getURLID.
		return buildConnectionKey(this.fileName, this.options, this.config);
	}
	

	/**
	 * 	Build the unique identifier for an S3 session.
	 * 
	 * 	@param fileName The file name of the root directory.
	 * 	@param options The file system options.
	 * 	@param config  The file system configuration
	 */
	public static String buildConnectionKey(GenericFileName fileName, FileSystemOptions options, VfsProviderRegistry config) {
		
		// Create an instance of configuration if needed. 
		config = (config != null) ? config : com.lf.vfslib.VfsProviderRegistry.getInstance();		
		
		
		// Include account details
		String account = S3ConfigBuilder.getInstance().getDisplayName(options);
		account = (account != null) ? account : "anonymous";
		// The keys tell accounts of the same or no display name apart, as a digest that shows no secret.
		String keys = S3ConfigBuilder.getInstance().getAccessKeyId(options) + ':' + S3ConfigBuilder.getInstance().getSecretKey(options);
		account += ':' + java.util.UUID.nameUUIDFromBytes(keys.getBytes()).toString();
		
		// Build user string
		return config.getS3Scheme() + "://" + account + '@' + fileName.getHostName();
	}	
}
