package com.lf.vfslib.s3;

import com.lf.vfslib.VfsProviderRegistry;

import org.apache.commons.vfs2.FileSystemConfigBuilder;
import org.apache.commons.vfs2.FileSystemOptions;

/**
 * The config builder for a S3 filesystem.
 * <p>
 * The prefix is "s3" (vfs option: <code>s3.*</code>).
 * The following parameter are available:
 * <ul>
 * <li>{@link #DISPLAY_NAME}</li>
 * <li>{@link #ACCESS_KEY_ID}</li>
 * <li>{@link #SECRET_KEY}</li>
 * <li>{@link #BUCKET_NAME}</li>
 * </ul>
 */
public class S3ConfigBuilder extends FileSystemConfigBuilder {

	/** The singleton instance. */
	protected static S3ConfigBuilder instance;

	/** The Amazon S3 display name. */
	public static final String DISPLAY_NAME = S3ConfigBuilder.class.getName() + ".DISPLAY_NAME";

	/** The Amazon S3 access key id. */
	public static final String ACCESS_KEY_ID = S3ConfigBuilder.class.getName() + ".ACCESS_KEY_ID";

	/** The Amazon S3 secret key. */
	public static final String SECRET_KEY = S3ConfigBuilder.class.getName() + ".SECRET_KEY";
	
	/** The Amazon S3 Bucket name. */
	public static final String BUCKET_NAME = S3ConfigBuilder.class.getName() + ".BUCKET_NAME";

	/** The library. */
	protected VfsProviderRegistry library = null;

	/**
	 * Instantiates a new S3 config builder.
	 */
	public S3ConfigBuilder() {
		// Delegates with null, which selects the shared registry instance.
		this(null);
	}

	/**
	 * Instantiates a new S3 config builder.
	 *
	 * @param library the library
	 */
	public S3ConfigBuilder(VfsProviderRegistry library) {
		// The "s3." prefix scopes these options, so they do not collide with other providers'
		// settings.
		super("s3.");
		// A null registry falls back to the shared registry instance.
		this.library = library != null ? library : VfsProviderRegistry.getInstance();
	}

	/**
	 * Returns the singleton instance of this class.
	 *
	 * @return the s3 config builder
	 */
	public static synchronized S3ConfigBuilder getInstance() {
		// Synchronized lazy creation ensures concurrent first calls still share one builder, bound
		// to the shared registry.
		if (instance == null) {
			instance = new S3ConfigBuilder();
		}
		return instance;
	}

	/**
	 * Gets the config class.
	 *
	 * @return the config class
	 */
	protected Class getConfigClass() {
		// Options are stored under this class, so they are visible only to S3 file systems.
		return S3FileSystem.class;
	}

    /**
     * Sets the Amazon S3 display name.
     *
     * @param opts the options
     * @param displayName the new display name
     */
    public void setDisplayName(FileSystemOptions opts, String displayName) {
        // The parameter keys are fully qualified class names, for example
        // "com.lf.vfslib.s3.S3ConfigBuilder.DISPLAY_NAME", which keeps them unique in the options.
        super.setParam(opts, DISPLAY_NAME, displayName);
    }

    /**
     * Gets the Amazon S3 display name.
     *
     * @param opts the options
     * @return the display name
     */
    public String getDisplayName(FileSystemOptions opts) {
        // Returns null when the option was never set.
        return (String) super.getParam(opts, DISPLAY_NAME);
    }

    
	/**
	 * Sets the Amazon S3 access key id.
	 *
	 * @param opts the options
	 * @param accessKeyId the new access key id
	 */
	public void setAccessKeyId(FileSystemOptions opts, String accessKeyId) {
		super.setParam(opts, ACCESS_KEY_ID, accessKeyId);
	}

	/**
	 * Gets the Amazon S3 access key id.
	 *
	 * @param opts the options
	 * @return the access key id
	 */
	public String getAccessKeyId(FileSystemOptions opts) {
		// Returns null when the option was never set.
		return (String) super.getParam(opts, ACCESS_KEY_ID);
	}

    /**
     * Sets the Amazon S3 secret key.
     *
     * @param opts the options
     * @param secretKey the new secret key
     */
    public void setSecretKey(FileSystemOptions opts, String secretKey) {
        super.setParam(opts, SECRET_KEY, secretKey);
    }

    /**
     * Gets the Amazon S3 secret key.
     *
     * @param opts the options
     * @return the secret key
     */
    public String getSecretKey(FileSystemOptions opts) {
        // Returns null when the option was never set.
        return (String) super.getParam(opts, SECRET_KEY);
    }

    
	/**
	 * Sets the Amazon S3 bucket name
	 *
	 * @param opts the options
	 * @param bucketName the bucket name
	 */
	public void setBucketName(FileSystemOptions opts, String bucketName) {
		super.setParam(opts, BUCKET_NAME, bucketName);
	}

	/**
	 * Gets the Amazon S3 bucket name.
	 *
	 * @param opts the options
	 * @return the bucket name
	 */
	public String getBucketName(FileSystemOptions opts) {
		// Returns null when the option was never set.
		return (String) super.getParam(opts, BUCKET_NAME);
	}


}
