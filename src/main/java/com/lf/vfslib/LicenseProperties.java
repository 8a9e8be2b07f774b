/*
 * A Properties table that also carries the registry it was built for.
 */
package com.lf.vfslib;

import java.util.Properties;

@SuppressWarnings("serial")
class LicenseProperties extends Properties {

	final VfsProviderRegistry registry;
	
	public LicenseProperties(final VfsProviderRegistry registry) {
		super();
		this.registry = registry;
	}

}
