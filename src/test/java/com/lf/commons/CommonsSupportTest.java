/*
 * Tests the shared support code: localized texts and message lookup, the client pool's status
 * report and idle release, caller-stack and method checks, reflection helpers and day counting.
 * The pool test uses a small stub client that records whether it was disconnected.
 */
package com.lf.commons;

import static org.junit.jupiter.api.Assertions.*;

import com.lf.commons.filebrowser.BrowserPanel;
import com.lf.commons.i18n.LocaleCode;
import com.lf.commons.messages.MessageCatalog;
import com.lf.commons.statusreport.DateUtils;
import com.lf.commons.statusreport.DesktopUtils;
import com.lf.commons.statusreport.PoolEntry;
import com.lf.commons.statusreport.ReflectionUtils;
import com.lf.commons.ui.table.FileCell;
import com.lf.vfslib.VfsProviderRegistry;
import com.lf.vfslib.core.VfsLib;
import com.lf.vfslib.pool.ClientPool;
import com.lf.vfslib.pool.PooledClient;
import com.lf.vfslib.s3.S3FileProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.vfs2.FileObject;
import org.junit.jupiter.api.Test;

class CommonsSupportTest {
	/**
	 * Backslashes and $1 are special in regex replacement strings, so finding this value unchanged
	 * in a filled text shows that placeholders are filled literally.
	 */
	static final String ODD = "C:\\tmp\\$1";

	@Test
	void textsAndMessagesFillPlaceholdersAndResolveCodes() {
		VfsLib lib = VfsLib.getInstance();
		lib.setLocale(new LocaleCode("en", "US"));
		// A two-letter language code is expected back in its three-letter form, with the country
		// kept.
		assertEquals(new LocaleCode("eng", "US"), lib.getLocale());
		String[] days = { "(%days%)" }, odd = { ODD };
		assertTrue(VfsLib.getFormattedClassText(VfsProviderRegistry.class, "TRIAL_HINT_MULTI", days, odd).contains(" " + ODD + " "));
		assertEquals("Loading ...", FileCell.create(BrowserPanel.LOADING_NODE).text);

		MessageCatalog m = lib.getMessages();
		assertTrue(m.getMessage("0001", lib.getDefaultLocale(), true, "(%file%)", ODD).contains(" " + ODD + " "));
		assertNotNull(VfsLib.getText("0006"));
		// The bare code and the code with the library prefix must give the same text.
		assertEquals(VfsLib.getText("0006"), VfsLib.getText("VFSLIB-0006"));
		LocaleCode german = new LocaleCode("deu", "DE");
		// Without fallback, a locale with no entry gives null; with fallback it gives the default
		// text.
		assertNull(m.getMessage("VFSLIB-0006", german, false));
		assertEquals(VfsLib.getText("0006"), m.getMessage("VFSLIB-0006", german, true));
	}

	/**
	 * Pool client stub: the URL is its pool id, and disconnecting just marks it closed and returns
	 * true.
	 */
	static class Client implements PooledClient {
		final String url;
		boolean closed;
		Client(String url) { this.url = url; }
		public String getURLID() { return this.url; }
		public boolean disconnectClient() { return this.closed = true; }
	}

	@Test
	void poolReportsAlignedRowsAndReleasesOnlyIdleClients() {
		ClientPool pool = new ClientPool();
		Client idle = new Client("s3://a@127.0.0.1"), fresh = new Client("s3://a-longer-name@127.0.0.1");
		for (Client c : new Client[] { idle, fresh }) {
			pool.addClient(c);
			pool.releaseClient(c);
		}
		String[] lines = pool.getStatusReport().trim().split("\n");
		assertEquals(2, lines.length);
		// The two URLs differ in length, so equal column positions show that the report pads each
		// row.
		assertEquals(lines[0].indexOf("free"), lines[1].indexOf("free"));
		assertEquals(lines[0].indexOf("1/1"), lines[1].indexOf("1/1"));

		for (PoolEntry e : pool.getEntries()) {
			// Only the idle client's last access is set 11 minutes back; the strategy must
			// disconnect it and keep the fresh one.
			if (e.object == idle) e.lastAccessDate = new Date(System.currentTimeMillis() - 11 * 60000);
		}
		pool.releaseByStrategy();
		assertTrue(idle.closed);
		assertFalse(fresh.closed);
		assertTrue(DesktopUtils.append(new FileObject[0], null) instanceof FileObject[]);
	}

	/**
	 * isCalledFrom is true here only when caller invoked probe directly: caller(true) passes,
	 * while going through relay or calling from a test method fails.
	 */
	boolean probe() {
		return DesktopUtils.isCalledFrom(CommonsSupportTest.class, "caller");
	}

	boolean caller(boolean direct) {
		return direct ? probe() : relay();
	}

	boolean relay() {
		return probe();
	}

	@Test
	void stackAndClassChecks() {
		assertTrue(caller(true));
		assertFalse(caller(false));
		assertFalse(probe());
		assertThrows(IllegalArgumentException.class, () -> new S3FileProvider(VfsProviderRegistry.getInstance()));
		assertTrue(DesktopUtils.getCallerMethod(false).endsWith(".stackAndClassChecks()"));
		assertTrue(DesktopUtils.hasMethod(VfsProviderRegistry.class, "registerDropboxProvider"));
		assertFalse(DesktopUtils.hasMethod(VfsProviderRegistry.class, "addProviderDropbox"));
		assertTrue(DesktopUtils.checkFeature(VfsProviderRegistry.class, "registerGoogleDriveProvider"));
		assertFalse(DesktopUtils.checkFeature(VfsProviderRegistry.class, "toString"));
	}

	@Test
	void reflectionAndDates() {
		Object sb = ReflectionUtils.createInstanceByTypeNames("java.lang.StringBuilder", true, new String[] { "java.lang.String" }, "ab");
		ReflectionUtils.invokeMethod(true, sb, "append", new Class[] { String.class }, "c");
		// The builder starts as "ab", the append makes "abc", and reverse gives "cba".
		assertEquals("cba", ReflectionUtils.invokeMethod(true, sb, "reverse", null).toString());
		assertTrue(ReflectionUtils.createInstance(true, "java.util.ArrayList", null) instanceof ArrayList);

		Date jan30Late = new GregorianCalendar(2025, 0, 30, 23, 0).getTime();
		Date feb2Early = new GregorianCalendar(2025, 1, 2, 1, 0).getTime();
		// Months are zero-based, so these times are 50 hours apart, yet 3 is expected: calendar
		// days are counted, not whole 24-hour spans.
		assertEquals(3, DateUtils.daysBetween(jan30Late, feb2Early));
	}
}
