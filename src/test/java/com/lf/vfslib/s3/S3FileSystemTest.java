package com.lf.vfslib.s3;

import static org.junit.jupiter.api.Assertions.*;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.lf.vfslib.pool.ClientPool;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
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
import org.jclouds.blobstore.BlobStoreContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The S3 file system behind the licence check: VFS wires the real S3FileSystem through a test-only
 * provider, and the pooled S3Connection of its URL id talks to S3Proxy on 127.0.0.1.
 */
class S3FileSystemTest {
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
	static FileSystemOptions options = new FileSystemOptions();
	static S3Connection[] connections = new S3Connection[2];
	static AmazonS3Client client;

	@BeforeAll
	static void start() throws Exception {
		BlobStoreContext store = ContextBuilder.newBuilder("transient-nio2").credentials("identity", "credential").build(BlobStoreContext.class);
		proxy = S3Proxy.builder().blobStore(store.getBlobStore()).endpoint(URI.create("http://127.0.0.1:0"))
				.awsAuthentication(AuthenticationType.AWS_V2_OR_V4, "access", "secret").build();
		proxy.start();
		while (!"STARTED".equals(proxy.getState())) Thread.sleep(10);

		S3ConfigBuilder config = S3ConfigBuilder.getInstance();
		config.setAccessKeyId(options, "access");
		config.setSecretKey(options, "secret");
		config.setBucketName(options, "bucket");
		config.setDisplayName(options, "tester");
		fsm = new DefaultFileSystemManager();
		fsm.addProvider("s3", new TestProvider());
		fsm.init();
		// a listing holds one connection while it resolves the folder with another
		for (int i = 0; i < 2; i++) {
			connections[i] = new S3Connection((GenericFileName) fsm.resolveURI(ROOT), options, null, null);
			client = connections[i].getClient();
			client.setEndpoint("http://127.0.0.1:" + proxy.getPort());
			client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
			ClientPool.getInstance().addClient(connections[i]);
			ClientPool.getInstance().releaseClient(connections[i]);
		}
		client.createBucket("bucket");
		client.putObject("bucket", "top.txt", "top");
		client.putObject("bucket", "docs/a.txt", "alpha");
		client.putObject("bucket", "docs/sub/b.txt", "beta");
		client.putObject("bucket", "deep/er/c.txt", "gamma");
	}

	@AfterAll
	static void stop() throws Exception {
		fsm.close();
		proxy.stop();
	}

	static Map<String, FileType> list(FileObject folder) throws Exception {
		Map<String, FileType> children = new HashMap<String, FileType>();
		for (FileObject child : folder.getChildren()) children.put(child.getName().getBaseName(), child.getType());
		return children;
	}

	static String read(FileObject file) throws Exception {
		try (InputStream in = file.getContent().getInputStream()) {
			return new String(in.readAllBytes());
		}
	}

	@Test
	void bucketWorksThroughVfs() throws Exception {
		FileObject root = fsm.resolveFile(ROOT, options);
		assertEquals(Map.of("deep", FileType.FOLDER, "docs", FileType.FOLDER, "top.txt", FileType.FILE), list(root));
		FileObject docs = root.resolveFile("docs");
		assertEquals(Map.of("sub", FileType.FOLDER, "a.txt", FileType.FILE), list(docs));
		assertEquals("alpha", read(docs.resolveFile("a.txt")));

		FileObject file = docs.resolveFile("new.txt");
		try (OutputStream out = file.getContent().getOutputStream()) {
			out.write("0123456789".getBytes());
		}
		assertEquals("0123456789", client.getObjectAsString("bucket", "docs/new.txt"));
		assertEquals("0123456789", read(file));
		RandomAccessContent content = file.getContent().getRandomAccessContent(RandomAccessMode.READ);
		content.seek(4);
		byte[] part = new byte[3];
		content.readFully(part);
		assertEquals("456", new String(part));
		assertEquals(10, content.length());
		content.close();
		assertEquals(10, file.getContent().getSize());
		assertEquals(client.getObjectMetadata("bucket", "docs/new.txt").getLastModified().getTime(), file.getContent().getLastModifiedTime());

		root.resolveFile("made").createFolder();
		assertTrue(client.doesObjectExist("bucket", "made/"));
		FileObject moved = docs.resolveFile("moved.txt");
		file.moveTo(moved);
		assertFalse(client.doesObjectExist("bucket", "docs/new.txt"));
		assertEquals("0123456789", client.getObjectAsString("bucket", "docs/moved.txt"));
		moved.delete();
		assertFalse(client.doesObjectExist("bucket", "docs/moved.txt"));
		root.refresh();
		assertEquals(Map.of("deep", FileType.FOLDER, "docs", FileType.FOLDER, "made", FileType.FOLDER, "top.txt", FileType.FILE), list(root));
		// every use gave its pooled connection back, and no other one was made
		ClientPool pool = ClientPool.getInstance();
		assertArrayEquals(connections, new Object[] { pool.getClient(connections[0].getURLID()), pool.getClient(connections[0].getURLID()) });
		assertNull(pool.getClient(connections[0].getURLID()));
		for (S3Connection c : connections) pool.releaseClient(c);
	}

	@Test
	void typesComeFromKeysAndCommonPrefixes() throws Exception {
		FileObject root = fsm.resolveFile(ROOT, options);
		// resolved by name, not met in a listing: a folder is a common prefix, with or without a marker key
		assertEquals(FileType.FOLDER, root.resolveFile("deep/er").getType());
		assertEquals(FileType.FILE, root.resolveFile("deep/er/c.txt").getType());
		assertEquals(FileType.IMAGINARY, root.resolveFile("deep/e").getType());
		assertEquals("gamma", read(root.resolveFile("deep/er/c.txt")));
		// more files than the client has connections (50): a looked-up type holds none of them
		for (int i = 0; i < 51; i++) client.putObject("bucket", "deep/many/f" + i, "x");
		for (int i = 0; i < 51; i++) assertEquals(FileType.FILE, root.resolveFile("deep/many/f" + i).getType());
	}
}
