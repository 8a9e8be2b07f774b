/*
 * Starts S3Proxy over a transient jclouds blob store that accepts the keys access and secret. It
 * then registers TestProvider under s3 and puts two S3Connections for the root, aimed at the
 * proxy, into ClientPool as free clients. The four tests share this state: the bucket seeded in
 * start, which tests add to; the two pooled connections; and client, the AmazonS3Client of the
 * last connection, used to check the bucket directly. File objects take their connection from the
 * pool by URL id.
 */
package com.lf.vfslib.s3;

import static org.junit.jupiter.api.Assertions.*;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.lf.vfslib.pool.ClientPool;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.HashMap;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.RandomAccessContent;
import org.apache.commons.vfs2.impl.DefaultFileSystemManager;
import org.apache.commons.vfs2.provider.AbstractOriginatingFileProvider;
import org.apache.commons.vfs2.provider.GenericFileName;
import org.apache.commons.vfs2.util.RandomAccessMode;
import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The S3 file system behind the licence check: VFS wires the real S3FileSystem through a test-only
 * provider, and the pooled S3Connection of its URL id talks to S3Proxy on 127.0.0.1.
 */
class S3FileSystemTest {
	/**
	 * Lets the manager build S3FileSystem for s3 URIs and parse them with S3FileNameParser.
	 */
	static class TestProvider extends AbstractOriginatingFileProvider {
		TestProvider() {
			setFileNameParser(S3FileNameParser.getInstance());
		}

		@Override
		protected FileSystem doCreateFileSystem(FileName name, FileSystemOptions options) {
			return new S3FileSystem((GenericFileName) name, options, null, null);
		}

		@Override
		public Collection getCapabilities() {
			return S3FileProvider.CAPABILITIES;
		}
	}

	static final String ROOT = "s3://s3test.localhost/";
	static S3Proxy proxy;
	static DefaultFileSystemManager fsm;
	/**
	 * The key pair matches the one the proxy is told to accept.
	 */
	static FileSystemOptions options = options("access", "secret", "bucket");
	static BlobStore blobs;
	static S3Connection[] connections = new S3Connection[2];
	static AmazonS3Client client;

	@BeforeAll
	static void start() throws Exception {
		blobs = ContextBuilder.newBuilder("transient-nio2").credentials("identity", "credential").build(BlobStoreContext.class).getBlobStore();
		// Port 0 lets the system pick a free port, which getPort reads back later.
		proxy = S3Proxy.builder().blobStore(blobs).endpoint(URI.create("http://127.0.0.1:0"))
				.awsAuthentication(AuthenticationType.AWS_V2_OR_V4, "access", "secret").build();
		proxy.start();
		while (!"STARTED".equals(proxy.getState())) Thread.sleep(10);

		fsm = new DefaultFileSystemManager();
		fsm.addProvider("s3", new TestProvider());
		fsm.init();
		// a listing holds one connection while it resolves the folder with another
		for (int i = 0; i < 2; i++) {
			connections[i] = new S3Connection((GenericFileName) fsm.resolveURI(ROOT), options, null, null);
			// After the loop, client is the second connection's client; both clients are pointed
			// at the proxy.
			client = connections[i].getClient();
			client.setEndpoint("http://127.0.0.1:" + proxy.getPort());
			// Path-style requests put the bucket in the path, so the bucket need not resolve as a
			// host name at 127.0.0.1.
			client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
			// Added clients start locked, so each one is released to be free for the file system.
			ClientPool.getInstance().addClient(connections[i]);
			ClientPool.getInstance().releaseClient(connections[i]);
		}
		// No key ends in a slash, so docs, docs/sub, deep and deep/er exist only as prefixes of
		// keys.
		client.createBucket("bucket");
		client.putObject("bucket", "top.txt", "top");
		client.putObject("bucket", "docs/a.txt", "alpha");
		client.putObject("bucket", "docs/sub/b.txt", "beta");
		client.putObject("bucket", "deep/er/c.txt", "gamma");
	}

	@AfterAll
	static void stop() throws Exception {
		// The manager is closed before the proxy stops.
		fsm.close();
		proxy.stop();
	}

	/**
	 * bucket may be null; the failing upload test uses that.
	 */
	static FileSystemOptions options(String accessKeyId, String secretKey, String bucket) {
		FileSystemOptions options = new FileSystemOptions();
		S3ConfigBuilder config = S3ConfigBuilder.getInstance();
		config.setAccessKeyId(options, accessKeyId);
		config.setSecretKey(options, secretKey);
		config.setBucketName(options, bucket);
		config.setDisplayName(options, "tester");
		return options;
	}

	static void write(FileObject file, byte[] data) throws Exception {
		try (OutputStream out = file.getContent().getOutputStream()) {
			out.write(data);
		}
	}

	static Map<String, FileType> list(FileObject folder) throws Exception {
		Map<String, FileType> children = new HashMap<String, FileType>();
		// A map, so listings compare regardless of order.
		for (FileObject child : folder.getChildren()) children.put(child.getName().getBaseName(), child.getType());
		return children;
	}

	static String read(FileObject file) throws Exception {
		try (InputStream in = file.getContent().getInputStream()) {
			// Decodes with the platform charset; all the test data is ASCII.
			return new String(in.readAllBytes());
		}
	}

	@Test
	void bucketWorksThroughVfs() throws Exception {
		FileObject root = fsm.resolveFile(ROOT, options);
		// deep and docs come from prefixes, top.txt from its own key.
		assertEquals(Map.of("deep", FileType.FOLDER, "docs", FileType.FOLDER, "top.txt", FileType.FILE), list(root));
		FileObject docs = root.resolveFile("docs");
		assertEquals(Map.of("sub", FileType.FOLDER, "a.txt", FileType.FILE), list(docs));
		assertEquals("alpha", read(docs.resolveFile("a.txt")));

		FileObject file = docs.resolveFile("new.txt");
		write(file, "0123456789".getBytes());
		assertEquals("0123456789", client.getObjectAsString("bucket", "docs/new.txt"));
		assertEquals("0123456789", read(file));
		RandomAccessContent content = file.getContent().getRandomAccessContent(RandomAccessMode.READ);
		// Seeking to 4 and reading 3 bytes of "0123456789" gives "456".
		content.seek(4);
		byte[] part = new byte[3];
		content.readFully(part);
		assertEquals("456", new String(part));
		assertEquals(10, content.length());
		content.close();
		// a whole-buffer read moves the position by what it read, once
		S3RandomAccessContent owner = new S3RandomAccessContent((S3FileObject) file, RandomAccessMode.READ);
		// Same check as for Drive: 3 bytes read into an 8-byte buffer must move the position to 3,
		// not 6.
		assertEquals(3, new CountingInputStream(owner, new ByteArrayInputStream("abc".getBytes())).read(new byte[8]));
		assertEquals(3, owner.getFilePointer());
		assertEquals(10, file.getContent().getSize());
		// The time matches the object's metadata on the server.
		assertEquals(client.getObjectMetadata("bucket", "docs/new.txt").getLastModified().getTime(), file.getContent().getLastModifiedTime());

		root.resolveFile("made").createFolder();
		// A created folder is stored as a marker key ending in a slash.
		assertTrue(client.doesObjectExist("bucket", "made/"));
		FileObject moved = docs.resolveFile("moved.txt");
		file.moveTo(moved);
		// After the move the old key is gone and the new one holds the same bytes.
		assertFalse(client.doesObjectExist("bucket", "docs/new.txt"));
		assertEquals("0123456789", client.getObjectAsString("bucket", "docs/moved.txt"));
		moved.delete();
		assertFalse(client.doesObjectExist("bucket", "docs/moved.txt"));
		// refresh drops the cached listing of root so the new made folder shows.
		root.refresh();
		assertEquals(Map.of("deep", FileType.FOLDER, "docs", FileType.FOLDER, "made", FileType.FOLDER, "top.txt", FileType.FILE), list(root));
		// every use gave its pooled connection back, and no other one was made
		ClientPool pool = ClientPool.getInstance();
		// Equal arrays mean the pool hands the two connections out in the order they were added,
		// both free.
		assertArrayEquals(connections, new Object[] { pool.getClient(connections[0].getURLID()), pool.getClient(connections[0].getURLID()) });
		assertNull(pool.getClient(connections[0].getURLID()));
		// getClient locked both connections, so they are freed again for the other tests.
		for (S3Connection c : connections) pool.releaseClient(c);
	}

	@Test
	void typesComeFromKeysAndCommonPrefixes() throws Exception {
		FileObject root = fsm.resolveFile(ROOT, options);
		// resolved by name, not met in a listing: a folder is a common prefix, with or without a marker key
		assertEquals(FileType.FOLDER, root.resolveFile("deep/er").getType());
		assertEquals(FileType.FILE, root.resolveFile("deep/er/c.txt").getType());
		// deep/e is a string prefix of deep/er, but no key lies under deep/e/, so it is not a
		// folder.
		assertEquals(FileType.IMAGINARY, root.resolveFile("deep/e").getType());
		assertEquals("gamma", read(root.resolveFile("deep/er/c.txt")));
		// more files than the client has connections (50): a looked-up type holds none of them
		for (int i = 0; i < 51; i++) client.putObject("bucket", "deep/many/f" + i, "x");
		for (int i = 0; i < 51; i++) assertEquals(FileType.FILE, root.resolveFile("deep/many/f" + i).getType());
	}

	@Test
	void foldersOfMoreThanOnePageListWhole() throws Exception {
		// 1001 keys, and a folder that sorts after them: on the second page of 1000
		client.createBucket("paged");
		// Written straight to the blob store; %04d gives list/f0000 to list/f1000, and list/zz
		// sorts after all of them, so with pages of 1000 keys its prefix appears only on the
		// second page.
		for (int i = 0; i < 1001; i++) blobs.putBlob("paged", blobs.blobBuilder(String.format("list/f%04d", i)).payload("").build());
		client.putObject("paged", "list/zz/c.txt", "z");
		FileSystemOptions paged = options("access", "secret", "paged");
		assertEquals(FileType.FOLDER, fsm.resolveFile(ROOT + "list/zz", paged).getType());
		// 1001 files plus the zz folder.
		assertEquals(1002, fsm.resolveFile(ROOT + "list", paged).getChildren().length);
	}

	@Test
	void accountsKeepTheirOwnClientsAndUploadsReportFailure() throws Exception {
		// other keys under the same display name get a client of their own
		S3Connection own = S3Connection.getConnection((GenericFileName) fsm.resolveURI(ROOT), options("other", "other", "bucket"), null, null);
		assertFalse(Arrays.asList(connections).contains(own));
		ClientPool.getInstance().releaseClient(own);
		// a put that fails, here for want of a bucket name, reaches the writer, also one who waits for room in the pipe
		FileObject file = fsm.resolveFile(ROOT + "a.txt", options("access", "secret", null));
		for (int size : new int[] { 1, 4096 }) assertThrows(IOException.class, () -> write(file, new byte[size]));
	}
}
