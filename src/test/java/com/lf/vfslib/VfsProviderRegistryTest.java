/*
 * Checks that VfsProviderRegistry refuses every form of licence, blank scheme names and each way
 * of registering a provider, and that the messages thrown or logged are the library's texts for
 * the expected codes. JUnit makes a new test instance for each method, so every test starts with a
 * fresh registry and file system manager. LogRecords.install sends VfsLib's logging to a collector
 * that take empties, so log checks see only what the current test caused.
 */
package com.lf.vfslib;

import static org.junit.jupiter.api.Assertions.*;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxRequestConfig;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.lf.vfslib.core.LogRecords;
import com.lf.vfslib.core.VfsLib;
import com.lf.vfslib.dropbox.DropboxFileProvider;
import com.lf.vfslib.s3.S3FileProvider;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.vfs2.impl.DefaultFileSystemManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class VfsProviderRegistryTest {
	final VfsProviderRegistry registry = new VfsProviderRegistry();
	final DefaultFileSystemManager fsm = new DefaultFileSystemManager();
	/**
	 * install clears any records gathered before it returns.
	 */
	final LogRecords log = LogRecords.install();

	static String text(String code) {
		return VfsLib.getText(code);
	}

	void refused(String code, Executable call) {
		// The exception message must match the text for the code exactly.
		assertEquals(text(code), assertThrows(IllegalArgumentException.class, call).getMessage());
	}

	void refusedByTheCheck(String code, Supplier<Object> register) {
		// A refused registration returns null instead of throwing.
		assertNull(register.get());
		// the SDK was found (no VFSLIB-0016/0020/0024) and the licence check refused the provider
		assertEquals(List.of("SEVERE " + text("VFSLIB-0006"), "WARNING " + text(code)), this.log.take());
	}

	@Test
	void everyLicenceIsRefused(@TempDir Path dir) throws Exception {
		// The file holds the same content as the string, so each of the three loading paths gets
		// identical input.
		File file = Files.writeString(dir.resolve("licence.zip"), "PK licence").toFile();
		refused("VFSLIB-0006", () -> registry.loadFromString("PK licence"));
		refused("VFSLIB-0011", () -> registry.loadFromFile(file));
		refused("VFSLIB-0012", () -> registry.loadFromUrl(file.toURI().toURL()));
		// Each refusal is also logged as SEVERE, in call order.
		assertEquals(List.of("SEVERE " + text("VFSLIB-0006"), "SEVERE " + text("VFSLIB-0011"), "SEVERE " + text("VFSLIB-0012")), log.take());
	}

	@Test
	void blankSchemesAreRefused() {
		refused("VFSLIB-0013", () -> registry.setDropboxScheme(" "));
		refused("VFSLIB-0018", () -> registry.setGdriveScheme("\t"));
		refused("VFSLIB-0022", () -> registry.setS3Scheme(""));
		// Refused schemes leave the default scheme names in place.
		assertEquals(List.of("dropbox", "gdrive", "s3"), List.of(registry.getDropboxScheme(), registry.getGdriveScheme(), registry.getS3Scheme()));
	}

	@Test
	void everyRegistrationReachesTheLicenceCheckAndIsRefused() throws Exception {
		// Uses the same id and secret as the call below, for the variant that takes a ready flow.
		Object flow = new GoogleAuthorizationCodeFlow.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), "id", "secret",
				List.of("https://www.googleapis.com/auth/drive")).build();
		// After this refused load, each registration logs 0006 as SEVERE before its own warning,
		// unlike in noProviderPassesAnotherWay; take throws away the load's own log.
		assertThrows(IllegalArgumentException.class, () -> registry.loadFromString("PK licence"));
		log.take();
		refusedByTheCheck("VFSLIB-0023", () -> registry.registerS3(fsm));
		refusedByTheCheck("VFSLIB-0017", () -> registry.registerDropbox(fsm, "key", "secret", "client", "en_US"));
		refusedByTheCheck("VFSLIB-0017", () -> registry.registerDropboxProvider(fsm, new DbxAppInfo("key", "secret"), new DbxRequestConfig("client", "en_US")));
		refusedByTheCheck("VFSLIB-0019", () -> registry.registerGoogleDrive(fsm, "id", "secret", "app", "user"));
		refusedByTheCheck("VFSLIB-0019", () -> registry.registerGoogleDriveProvider(fsm, flow, "app", "user"));
		// None of the refused registrations added a provider to the manager.
		for (String scheme : new String[] { "s3", "dropbox", "gdrive" }) assertFalse(fsm.hasProvider(scheme));
	}

	@Test
	void noProviderPassesAnotherWay() throws Exception {
		// no licence ever loaded
		assertNull(registry.registerS3(fsm));
		// Without any load attempt, only the warning is logged.
		assertEquals(List.of("WARNING " + text("VFSLIB-0023")), log.take());
		// providers made outside the registry
		assertThrows(IllegalArgumentException.class, () -> registry.loadFromString("PK licence"));
		// Building a provider directly around the registry is refused too: S3 with
		// IllegalArgumentException and text 0025, Dropbox with IllegalStateException.
		refused("VFSLIB-0025", () -> new S3FileProvider(registry));
		assertThrows(IllegalStateException.class, () -> new DropboxFileProvider(new DbxAppInfo("k", "s"), new DbxRequestConfig("c", "en"), registry));
		assertFalse(fsm.hasProvider("s3"));
	}
}
