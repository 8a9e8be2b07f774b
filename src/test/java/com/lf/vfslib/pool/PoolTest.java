/*
 * ClientPool is one shared instance, so every test keeps to its own URL id. JUnit makes a new
 * PoolTest for each test method, and each instance gets a random UUID in url, which keeps clients
 * from other tests out of its lookups. add registers a Client, which starts locked, optionally
 * frees it, and backdates its pool entry so that tests can place clients on either side of the
 * idle limit. Disconnect counts then show which clients the pool dropped. One test also resolves a
 * folder, a plain file and a zip archive through the extension registry.
 */
package com.lf.vfslib.pool;

import static org.junit.jupiter.api.Assertions.*;

import com.lf.commons.statusreport.PoolEntry;
import com.lf.vfslib.core.VfsLib;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.FileType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PoolTest {
	/**
	 * Counts disconnectClient calls and always reports success, so the pool's drops can be read
	 * off the counter.
	 */
	static class Client implements PooledClient {
		final String url;
		int disconnects = 0;
		Client(String url) { this.url = url; }
		public String getURLID() { return this.url; }
		public boolean disconnectClient() { this.disconnects++; return true; }
	}

	final ClientPool pool = ClientPool.getInstance();
	final String url = "test://pool@" + UUID.randomUUID();

	/**
	 * Finds the pool entry holding this very client by identity and moves its last access
	 * idleMinutes back; 11, for example, gives 660000 ms ago. With release false the client stays
	 * locked, as it was added.
	 */
	Client add(boolean release, long idleMinutes) {
		Client c = new Client(this.url);
		this.pool.addClient(c);
		if (release) this.pool.releaseClient(c);
		for (PoolEntry e : this.pool.getEntries()) if (e.object == c) e.lastAccessDate = new Date(System.currentTimeMillis() - idleMinutes * 60000);
		return c;
	}

	@Test
	void resolveOpensRegisteredArchivesAsTheirRoot(@TempDir Path dir) throws Exception {
		OpenOptions.Manager manager = new OpenOptions.Manager();
		manager.init();
		OpenOptions options = new OpenOptions(manager, new FileSystemOptions(), dir.toUri().toString());
		Path zip = dir.resolve("pack.zip");
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("inner/data.txt"));
			out.write("zipped".getBytes());
		}
		// Same bytes as pack.zip under another extension; it resolves as a plain file, so opening
		// as an archive follows the extension, not the content.
		Path other = Files.copy(zip, dir.resolve("pack.bin"));
		ExtensionRegistry registry = VfsLib.getExtensionRegistry();

		FileObject folder = registry.resolve(dir.toUri().toString(), options);
		assertEquals(FileType.FOLDER, folder.getType());
		// Compared with the real path, with symbolic links resolved.
		assertEquals(dir.toRealPath().toString(), folder.getName().getPath());
		FileObject plain = registry.resolve(other.toUri().toString(), options);
		assertEquals(FileType.FILE, plain.getType());
		assertEquals("file", plain.getName().getScheme());

		// The zip resolves to the root, path "/", of a zip file system whose entries can be read
		// directly.
		FileObject root = registry.resolve(zip.toUri().toString(), options);
		assertEquals("zip", root.getName().getScheme());
		assertEquals(FileType.FOLDER, root.getType());
		assertEquals("/", root.getName().getPath());
		assertEquals("zipped", new String(root.resolveFile("inner/data.txt").getContent().getInputStream().readAllBytes()));
		manager.close();
	}

	@Test
	void releasedClientsAreHandedOutAgainLockedOnesAreNot() {
		assertNull(this.pool.getClient(this.url));
		Client c = add(false, 0);
		// Added but not released, the client is locked and is not handed out.
		assertNull(this.pool.getClient(this.url));
		assertFalse(this.pool.hasAvailable(this.url));
		// The first release frees the client; a second release on a free client returns false.
		assertTrue(this.pool.releaseClient(c));
		assertFalse(this.pool.releaseClient(c));
		assertTrue(this.pool.hasAvailable(this.url));
		assertSame(c, this.pool.getClient(this.url));
		// getClient locks what it hands out, so a second call finds nothing free.
		assertNull(this.pool.getClient(this.url));
		assertTrue(this.pool.releaseClient(c));
	}

	@Test
	void releaseDropsOnlyFreeClientsAndByStrategyOnlyIdleOnes() {
		// Idle for 60, 11 and 9 minutes: only the free client past the limit is dropped, so the
		// limit lies between 9 and 11 minutes, and a locked client is kept however old it is.
		Client locked = add(false, 60), idle = add(true, 11), recent = add(true, 9);
		this.pool.releaseByStrategy();
		assertArrayEquals(new int[] { 0, 1, 0 }, new int[] { locked.disconnects, idle.disconnects, recent.disconnects });
		assertSame(recent, this.pool.getClient(this.url));
		this.pool.releaseClient(recent);
		// releaseUnused drops the remaining free client whatever its age and leaves the locked
		// one.
		this.pool.releaseUnused(this.url);
		assertArrayEquals(new int[] { 0, 1, 1 }, new int[] { locked.disconnects, idle.disconnects, recent.disconnects });
		assertNull(this.pool.getClient(this.url));
		// The locked client was kept, so once freed it is handed out again.
		this.pool.releaseClient(locked);
		assertSame(locked, this.pool.getClient(this.url));
		this.pool.releaseClient(locked);
	}

	@Test
	void statusReportTablesClientsAndStacksOfLockedOnes() {
		Client locked = add(false, 0), free = add(true, 0);
		String report = this.pool.getStatusReport(), lockedHash = Integer.toHexString(locked.hashCode()), freeHash = Integer.toHexString(free.hashCode());
		// A row holds the URL id, the class name with its $ escaped for the regex, the hash in
		// hex, the position out of the total (locked was added first, so 1/2) and the state.
		assertTrue(report.matches("(?s).*\n" + this.url + " +" + Client.class.getName().replace("$", "\\$") + " +" + lockedHash + " +1/2 +locked\n.*"), report);
		assertTrue(report.matches("(?s).*\n" + this.url + " +\\S+ +" + freeHash + " +2/2 +free\n.*"), report);
		// Only locked clients get a stack trace, and it is taken where they were obtained, so it
		// names this test method.
		assertTrue(report.contains("Stack trace for client " + lockedHash + ":\n\n\tat "), report);
		assertTrue(report.contains("statusReportTablesClientsAndStacksOfLockedOnes"), report);
		assertFalse(report.contains("Stack trace for client " + freeHash), report);
		this.pool.releaseClient(locked);
	}
}
