/*
 * Checks VfsLib's text lookups, message formatting, logging helpers, locale handling and object
 * counts against the bundled resources, and that every message code from 0006 to 0025 and each
 * listed class key has text. A text is looked up either by a code such as "VFSLIB-0006" or by a
 * class name and key joined by a colon. A missing key answers that lookup key itself, and the last
 * test relies on this to spot missing texts. Log checks go through LogRecords, which captures
 * VfsLib's output.
 */
package com.lf.vfslib.core;

import static org.junit.jupiter.api.Assertions.*;

import com.lf.commons.i18n.LocaleCode;
import com.lf.vfslib.VfsProviderRegistry;
import com.lf.vfslib.s3.S3Connection;

import java.util.List;
import java.util.logging.Level;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

class VfsLibTest {
	/**
	 * The placeholder that message 0001 replaces with a file name.
	 */
	static final String[] FILE_KEY = { "(%file%)" };

	@Test
	void textsMessagesAndLogsComeFromTheLoadedResources() {
		LogRecords log = LogRecords.install();
		// Each resource found is logged at CONFIG with a "[vfslib]" prefix, in the order asserted.
		VfsLib.getInstance().verifyResources();
		assertEquals(List.of("CONFIG [vfslib] Internationalization path is present", "CONFIG [vfslib] Message codes successfully loaded",
				"CONFIG [vfslib] Build properties successfully loaded"), log.take());

		assertEquals("VFSLIB-0006: No valid license has been loaded", VfsLib.getText("VFSLIB-0006"));
		// The default form takes the bare number and gives the same text as the full code.
		assertEquals(VfsLib.getText("VFSLIB-0023"), VfsLib.getDefaultText("0023"));
		assertEquals(VfsLib.getText("VFSLIB-0023"), VfsLib.getTextForLocale("VFSLIB-0023", false));
		// The "$" in the file name checks that the replacement is inserted literally.
		assertEquals("Texts file a$b.conf could not be loaded", VfsLib.getFormattedText("0001", FILE_KEY, new String[] { "a$b.conf" }, true));
		assertEquals("Evaluation version", VfsLib.getClassText(VfsProviderRegistry.class, "TRIAL_HINT_TITLE"));
		assertEquals("Continue", VfsLib.getDefaultClassText(VfsProviderRegistry.class, "TRIAL_HINT_CONTINUE"));
		assertEquals("Could not connect to s3://me@host", VfsLib.getFormattedClassText(S3Connection.class, "CONNECT_ERROR",
				new String[] { "(%server%)" }, new String[] { "s3://me@host" }));
		assertEquals("This is an evaluation version with 3 days left.", VfsLib.getFormattedDefaultClassText(VfsProviderRegistry.class,
				"TRIAL_HINT_MULTI", new String[] { "(%days%)" }, new String[] { "3" }));
		// an unknown key answers its lookup key
		assertEquals("com.lf.vfslib.core.VfsLib:NONE", VfsLib.getClassText(VfsLib.class, "NONE"));

		// logCode logs the full text with its code, as getText gives it; the two argument forms
		// log the formatted text without the code, and log2 adds the "[vfslib]" prefix.
		VfsLib.logCode("VFSLIB-0013", Level.WARNING);
		VfsLib.logCodeWithArgs("0001", Level.INFO, "(%file%)", "t.conf");
		VfsLib.logCodeWithArrays("VFSLIB-0001", Level.SEVERE, FILE_KEY, new String[] { "u.conf" });
		VfsLib.log2(Level.FINE, "hello");
		assertEquals(List.of("WARNING " + VfsLib.getText("VFSLIB-0013"), "INFO Texts file t.conf could not be loaded",
				"SEVERE Texts file u.conf could not be loaded", "FINE [vfslib] hello"), log.take());
	}

	@Test
	void localesAndObjectCounts() {
		VfsLib lib = VfsLib.getInstance();
		LocaleCode english = new LocaleCode("eng", "US");
		// English is the only supported locale; the two-letter "en" set below reads back as the
		// three-letter "eng".
		assertEquals(List.of(english), lib.getSupportedLocales(false));
		lib.setLocale(new LocaleCode("en", "US"));
		assertEquals(english, lib.getLocale());
		// An unsupported locale is refused, and the current locale is left unchanged.
		assertThrows(IllegalArgumentException.class, () -> lib.setLocale(new LocaleCode("deu", "DE")));
		assertEquals(english, lib.getLocale());

		Object o = new Object();
		VfsLib.registerObject(o, VfsLibTest.class);
		VfsLib.registerObject(o, VfsLibTest.class);
		// Registering the same object twice counts 2, and an object never registered counts 0.
		assertEquals(2, VfsLib.countObject(o));
		assertEquals(0, VfsLib.countObject(new Object()));
	}

	@Test
	void everyTextTheCodeUsesExists() throws Exception {
		for (int code = 6; code <= 25; code++) {
			// A missing entry would answer the bare code with no ": " after it, so this fails for
			// any code from 0006 to 0025 without text.
			assertTrue(VfsLib.getText(String.format("VFSLIB-%04d", code)).startsWith(String.format("VFSLIB-%04d: ", code)));
		}
		// Groups are separated by spaces; each names a class relative to com.lf.vfslib, then a
		// colon and its comma-separated keys.
		String keys = "VfsProviderRegistry:TRIAL_HINT_CLI_SINGLE,TRIAL_HINT_CLI_MULTI,TRIAL_HINT_SINGLE,TRIAL_HINT_MULTI,TRIAL_HINT_TITLE,"
				+ "TRIAL_HINT_CONTINUE,TRIAL_HINT_BUY,TRIAL_HINT_EXIT dropbox.DropboxConfigBuilder:CHUNK_SIZE dropbox.DropboxConnection:CONNECT_ERROR,"
				+ "RANDOM_ACCESS_INVALID_POSITION_ERROR,UNKNOWN_MOD_TIME_ERROR,RENAME_ERROR,UNKNOWN_SIZE_ERROR,READ_NOT_FILE_ERROR "
				+ "gdrive.DriveConnection:CONNECT_ERROR,SET_MOD_TIME_ERROR s3.S3Connection:CONNECT_ERROR";
		for (String owner : keys.split(" ")) {
			Class<?> c = Class.forName("com.lf.vfslib." + owner.split(":")[0]);
			// A key with no text answers "class:key", so a different answer shows the text exists.
			for (String key : owner.split(":")[1].split(",")) assertNotEquals(c.getName() + ':' + key, VfsLib.getDefaultClassText(c, key));
		}
		// the trial dialog's icon
		assertTrue(new ImageIcon(VfsProviderRegistry.class.getResource("resource/client_network_32.png")).getIconWidth() > 0);
	}
}
