/*
 * Runs a file round trip on Dropbox through Commons VFS: a DefaultFileSystemManager resolves
 * dropbox URLs with TestProvider, and file operations borrow one DropboxConnection that the test
 * builds by hand and puts in ClientPool. That connection's DbxClient sends its HTTP calls to
 * DropboxServerStandIn, whose upload hook counts chunked requests. The test writes, lists, reads,
 * seeks, renames and deletes, then shows that options with another access token do not get the
 * pooled client.
 */
package com.lf.vfslib.dropbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dropbox.core.DbxClient;
import com.dropbox.core.DbxRequestConfig;
import com.lf.vfslib.VfsProviderRegistry;
import com.lf.vfslib.pool.ClientPool;

import java.beans.Beans;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.RandomAccessContent;
import org.apache.commons.vfs2.impl.DefaultFileSystemManager;
import org.apache.commons.vfs2.provider.AbstractOriginatingFileProvider;
import org.apache.commons.vfs2.provider.GenericFileName;
import org.apache.commons.vfs2.util.RandomAccessMode;
import org.junit.jupiter.api.Test;

/**
* Dropbox through a VFS manager, behind the licence check: a test-only provider
* hands VFS the real DropboxFileSystem, whose pooled connection talks to the
* API stand-in.
*/
class DropboxFileSystemTest
{
  static class TestProvider extends AbstractOriginatingFileProvider
  {
    TestProvider()
    {
      setFileNameParser(DropboxFileNameParser.getInstance());
    }

    protected FileSystem doCreateFileSystem(FileName name, FileSystemOptions options)
    {
      // Passes null for the last two arguments; as the end of the test shows, a new connection
      // then cannot be made, so operations must use the pooled one.
      return new DropboxFileSystem((GenericFileName)name, options, null, null);
    }

    public Collection getCapabilities()
    {
      // Reuses the real provider's capabilities, so VFS allows the same operations.
      return DropboxFileProvider.CAPABILITIES;
    }
  }

  @Test
  void writesListsReadsRenamesAndDeletes() throws Exception
  {
    VfsProviderRegistry library = VfsProviderRegistry.getInstance();
    DefaultFileSystemManager manager = new DefaultFileSystemManager();
    manager.addProvider(library.getDropboxScheme(), new TestProvider());
    manager.init();
    FileSystemOptions options = new FileSystemOptions();
    DropboxConfigBuilder.getInstance().setDisplayName(options, "tester");
    // A chunk size of 8 makes any upload longer than 8 bytes go up in pieces, which the server
    // subclass counts.
    DropboxConfigBuilder.getInstance().setChunkSize(options, 8);
    FileObject root = manager.resolveFile(library.getDropboxScheme() + "://tester@box/", options);

    // The no-argument constructor runs in design-time mode, which is switched off at once so the
    // rest of the test runs normally; the fields are then set by hand.
    Beans.setDesignTime(true);
    DropboxConnection connection = new DropboxConnection();
    Beans.setDesignTime(false);
    connection.name = (GenericFileName)root.getName();
    connection.options = options;
    connection.library = library;
    // An array, so the anonymous subclass can change the count.
    final int[] chunks = { 0 };
    DropboxServerStandIn server = new DropboxServerStandIn()
    {
      public Uploader startPut(String url, Iterable<Header> headers)
      {
        // Counts only chunked-upload requests, so the 5-byte file, which fits in one chunk, adds
        // nothing.
        chunks[0] += url.contains("/chunked_upload?") ? 1 : 0;
        return super.startPut(url, headers);
      }
    };
    // The request config sends the client's HTTP calls to server instead of over the network.
    connection.client = new DbxClient(new DbxRequestConfig("test", null, server), "token");
    // Adding and then releasing leaves the connection idle in the pool, ready for the file system
    // to borrow.
    ClientPool.getInstance().addClient(connection);
    ClientPool.getInstance().releaseClient(connection);

    // Rounded down to whole seconds, since the stored modification time may lack milliseconds;
    // after needs no rounding because it is only an upper bound.
    long before = System.currentTimeMillis() / 1000 * 1000;
    FileObject docs = root.resolveFile("my docs");
    docs.createFolder();
    FileObject small = docs.resolveFile("small.txt");
    FileObject big = docs.resolveFile("big.bin");
    write(small, "hello");
    // 20 bytes go up as chunks of 8, 8 and 4
    write(big, "0123456789abcdefghij");
    // Three chunked requests: 8 + 8 + 4 = 20 bytes.
    assertEquals(3, chunks[0]);
    assertEquals(20, big.getContent().getSize());
    long after = System.currentTimeMillis();

    assertEquals(Arrays.asList("my docs"), names(root));
    assertEquals(Arrays.asList("big.bin", "small.txt"), names(docs));
    assertEquals(FileType.FOLDER, docs.getType());
    assertEquals(FileType.FILE, big.getType());
    long modified = small.getContent().getLastModifiedTime();
    assertTrue((modified >= before) && (modified <= after), String.valueOf(modified));
    assertEquals("0123456789abcdefghij", read(big));

    RandomAccessContent random = big.getContent().getRandomAccessContent(RandomAccessMode.READ);
    // Seeking to 12 and reading 8 bytes returns the last 8 and leaves the pointer at the end, 20.
    random.seek(12);
    byte[] tail = new byte[8];
    random.readFully(tail);
    assertEquals("cdefghij", new String(tail, StandardCharsets.UTF_8));
    assertEquals(20, random.getFilePointer());
    assertEquals(20, random.length());
    random.close();

    FileObject renamed = docs.resolveFile("renamed.txt");
    // Moving within the same folder is a rename, so the old name must no longer exist.
    small.moveTo(renamed);
    assertFalse(small.exists());
    assertEquals("hello", read(renamed));
    assertTrue(big.delete());
    assertEquals(Arrays.asList("renamed.txt"), names(docs));
    // A path that was never written resolves to IMAGINARY instead of throwing.
    assertEquals(FileType.IMAGINARY, root.resolveFile("my docs/missing.txt").getType());

    // another token under the same display name is not handed this client: a new one is made,
    // which needs the provider that this test does without
    FileSystemOptions other = new FileSystemOptions();
    DropboxConfigBuilder.getInstance().setDisplayName(other, "tester");
    DropboxConfigBuilder.getInstance().setAccessToken(other, "other");
    assertThrows(FileSystemException.class, () -> DropboxConnection.getConnection(connection.name, other, library, null));
    manager.close();
  }

  static void write(FileObject file, String text) throws Exception
  {
    try (OutputStream out = file.getContent().getOutputStream())
    {
      out.write(text.getBytes(StandardCharsets.UTF_8));
    }
  }

  static String read(FileObject file) throws Exception
  {
    try (InputStream in = file.getContent().getInputStream())
    {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  /** Lists a folder as the server has it now, not from the cached child list. */
  static List<String> names(FileObject folder) throws Exception
  {
    folder.refresh();
    List<String> names = new ArrayList<String>();
    for (FileObject child : folder.getChildren())
    {
      names.add(child.getName().getBaseName());
    }
    // Sorted, so the result does not depend on the order in which the server lists children.
    Collections.sort(names);
    return names;
  }
}
