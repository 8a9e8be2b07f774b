package com.lf.vfslib.s3;

import com.lf.commons.statusreport.DesktopUtils;
import com.lf.vfslib.VfsProviderRegistry;
import com.lf.vfslib.core.VfsLib;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.logging.Level;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemConfigBuilder;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.AbstractOriginatingFileProvider;
import org.apache.commons.vfs2.provider.GenericFileName;

/**
 * An Amazon S3 file provider. Can be configured with a {@link S3ConfigBuilder}.
 *
 * @see com.lf.vfslib.VfsProviderRegistry
 */
public final class S3FileProvider extends AbstractOriginatingFileProvider {

	/** The library. */
	private VfsProviderRegistry library = null;

    /** The capabilities. */
	protected final static Collection CAPABILITIES = Collections.unmodifiableCollection(
            Arrays.asList(
                    Capability.CREATE,
                    Capability.DELETE,
                    Capability.GET_LAST_MODIFIED,
                    Capability.GET_TYPE,
                    Capability.LIST_CHILDREN,
                    Capability.RANDOM_ACCESS_READ,
                    Capability.READ_CONTENT,
                    Capability.RENAME,
                    Capability.SET_LAST_MODIFIED_FILE,
                    Capability.URI,
                    Capability.WRITE_CONTENT
                    )
    	);

	/**
	 * Instantiates a new s3 file provider.
	 *
	 * @throws InstantiationException always; use the constructor taking a library
	 */
	public S3FileProvider() throws InstantiationException {
		super();
		throw new InstantiationException("Do not use this constructor!");
	}

	/**
	 * Instantiates a new s3 file provider.
	 *
	 * @param library the library
	 */
	public S3FileProvider(VfsProviderRegistry library) {
		super();
		if (library == null) throw new NullPointerException();
		// Construction is accepted only when the call comes from
		// VfsProviderRegistry.registerS3; any other caller gets the VFSLIB-0025 error
		// logged and thrown.
		if (!DesktopUtils.isCalledFrom(VfsProviderRegistry.class,"registerS3")) {
			VfsLib.logCode("VFSLIB-0025", Level.SEVERE);
			throw new IllegalArgumentException(VfsLib.getText("VFSLIB-0025"));
		}
		
		// Check license
		try {
			// The license check is reached by reflection, so renaming the registry field or the
			// checkLicense method breaks every construction at runtime rather than at compile
			// time.
			Field _lockField = VfsProviderRegistry.class.getDeclaredField("configLoader");
			_lockField.setAccessible(true);
			Object _lock = _lockField.get(library);
			Method _checkLicense = _lock.getClass().getDeclaredMethod("checkLicense", Object.class);
			_checkLicense.setAccessible(true);
			_checkLicense.invoke(_lock,this);
		
		} catch (Throwable t) {
			// Any failure in the lookup or the check, including a rejected license, surfaces as
			// IllegalStateException carrying only the original message.
			throw new IllegalStateException(t.getMessage());
		}
		 
		// The registry and parser are set only after the checks pass, so a rejected provider is
		// never left half configured.
		this.library = library;
		setFileNameParser(S3FileNameParser.getInstance());
	}

	/**
	 * Creates the file system.
	 *
	 * @param name the name
	 * @param options the options
	 * @return the file system
	 * @see org.apache.commons.vfs2.provider.AbstractOriginatingFileProvider#doCreateFileSystem(org.apache.commons.vfs2.FileName, org.apache.commons.vfs2.FileSystemOptions)
	 */
	protected FileSystem doCreateFileSystem(FileName name, FileSystemOptions options) throws FileSystemException {
		// Create the file system (and test the connection)
		final GenericFileName root = (GenericFileName) name;
		// Opening and releasing a connection here makes file system creation fail early when the
		// connection cannot be made.
		S3Connection.releaseConnection(S3Connection.getConnection(root,options,this.library,this));
		return new S3FileSystem(root, options, this.library, this);
	}

	/**
	 * Gets the config builder.
	 *
	 * @return the config builder
	 * @see org.apache.commons.vfs2.provider.FileProvider#getConfigBuilder()
	 */
	@SuppressWarnings("unchecked")
	public FileSystemConfigBuilder getConfigBuilder() {
		return S3ConfigBuilder.getInstance();
	}

	/**
	 * Returns the capabilities.
	 *
	 * @return the capabilities
	 * @see org.apache.commons.vfs2.provider.FileProvider#getCapabilities()
	 */
	@SuppressWarnings("unchecked")
	public Collection getCapabilities() {
		// Shared unmodifiable set; S3FileSystem.addCapabilities copies from it, so changes here
		// affect both.
		return CAPABILITIES;
	}

}
