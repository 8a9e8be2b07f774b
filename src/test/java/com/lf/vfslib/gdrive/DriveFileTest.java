/*
 * One ordered test runs DriveFile through a DefaultFileSystemManager. TestProvider lets VFS build
 * DriveFileSystem for the gdrive scheme. A hand-built DriveConnection is put into ClientPool as a
 * free client, and the file objects take it from there. Each step relies on the server state left
 * by the steps before it, so the order cannot change: the folder written first is listed, read,
 * moved into, emptied and finally trashed. The two option sets share a name and token and differ
 * only in the trash flag, so deletes through objects resolved with trashOpts go to the trash while
 * the others remove files outright.
 */
package com.lf.vfslib.gdrive;

import static org.junit.jupiter.api.Assertions.*;

import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.json.gson.GsonFactory;
import com.lf.vfslib.VfsProviderRegistry;
import com.lf.vfslib.pool.ClientPool;

import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;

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
import org.junit.jupiter.api.Test;

/**
 * DriveFile through a VFS manager, on the Drive stand-in; it begins behind the licence check, with
 * the real DriveFileSystem handed to VFS by a test-only provider.
 */
class DriveFileTest
{
  /**
   * Lets the manager build DriveFileSystem for gdrive URIs; AbstractOriginatingFileProvider keeps
   * one file system per root name and option set, so opts and trashOpts each get their own.
   */
  static class TestProvider extends AbstractOriginatingFileProvider
  {
    TestProvider()
    {
      // Set in the constructor, before the provider is added, so that resolveURI and resolveFile
      // parse gdrive URIs with DriveFileNameParser.
      setFileNameParser(DriveFileNameParser.getInstance());
    }

    protected FileSystem doCreateFileSystem(FileName name, FileSystemOptions options)
    {
      return new DriveFileSystem((GenericFileName)name, options, null, null);
    }

    public Collection getCapabilities()
    {
      return DriveFileProvider.CAPABILITIES;
    }
  }

  @Test
  void writesListsReadsRenamesAndDeletes() throws Exception
  {
    VfsProviderRegistry registry = VfsProviderRegistry.getInstance();
    DefaultFileSystemManager fsm = new DefaultFileSystemManager();
    fsm.addProvider(registry.getGdriveScheme(), new TestProvider());
    fsm.init();
    String root = registry.getGdriveScheme() + "://tester@drive";
    FileSystemOptions opts = new FileSystemOptions();
    FileSystemOptions trashOpts = new FileSystemOptions();
    // Both sets carry the same display name and the token that the DriveServerStandIn transport
    // below is created with; only trashOpts gets the trash flag.
    for (FileSystemOptions o : List.of(opts, trashOpts))
    {
      DriveConfigBuilder.getInstance().setDisplayName(o, "tester");
      DriveConfigBuilder.getInstance().setAccessToken(o, "token-1");
    }
    DriveConfigBuilder.getInstance().setUseTrash(trashOpts, Boolean.TRUE);

    // The flow's HTTP transport is the DriveServerStandIn, so the Drive client that DriveFactory
    // builds from this flow sends its requests there.
    GoogleAuthorizationCodeFlow flow = new GoogleAuthorizationCodeFlow.Builder(new DriveServerStandIn("token-1"),
            GsonFactory.getDefaultInstance(), "client", "secret", List.of("https://www.googleapis.com/auth/drive")).build();
    // Beans design time is JVM-wide, so the finally block turns it off again even when the
    // constructor throws, and the rest of the test runs with it off.
    Beans.setDesignTime(true);
    DriveConnection connection;
    try
    {
      connection = new DriveConnection();
    }
    finally
    {
      Beans.setDesignTime(false);
    }
    connection.fileName = (GenericFileName)fsm.resolveURI(root);
    connection.options = opts;
    connection.registry = registry;
    connection.drive = DriveFactory.createDrive(connection.fileName, opts, "test", flow, registry);
    // An added client starts locked, as PoolTest shows, so it is released at once to be free for
    // the first file object that asks the pool.
    ClientPool.getInstance().addClient(connection);
    ClientPool.getInstance().releaseClient(connection);

    // a file written into a new folder, and a sub folder beside it
    FileObject docs = fsm.resolveFile(root + "/docs", opts);
    FileObject file = docs.resolveFile("it's a.txt");
    try (OutputStream out = file.getContent().getOutputStream())
    {
      out.write("Hello, Drive".getBytes("UTF-8"));
    }
    docs.resolveFile("sub").createFolder();
    try (OutputStream out = fsm.resolveFile(root + "/top.txt", opts).getContent().getOutputStream())
    {
      out.write('!');
    }
    // the root lists its folder and file, though taking the connection refreshes it
    FileObject[] top = fsm.resolveFile(root + "/", opts).getChildren();
    // The root holds two children, the docs folder and the one-byte top.txt; sub lies inside docs.
    assertEquals(2, top.length);
    // No child order is assumed: whichever of the two is named docs must be the folder.
    assertEquals(FileType.FOLDER, top[0].getName().getBaseName().equals("docs") ? top[0].getType() : top[1].getType());

    // Resolved with trashOpts, this goes through the other file system, which has not seen docs
    // before, so its two children come from the server.
    FileObject listed = fsm.resolveFile(root + "/docs", trashOpts);
    assertEquals(2, listed.getChildren().length);
    assertEquals(FileType.FILE, listed.getChild("it's a.txt").getType());
    assertEquals(FileType.FOLDER, listed.getChild("sub").getType());
    // 12 is the UTF-8 length of "Hello, Drive": five letters, a comma, a space and five letters.
    assertEquals(12, file.getContent().getSize());
    assertEquals("Hello, Drive", read(file));

    RandomAccessContent content = file.getContent().getRandomAccessContent(RandomAccessMode.READ);
    // "Hello, " fills bytes 0 to 6, so after seeking to 7 the five bytes read are "Drive".
    content.seek(7);
    byte[] tail = new byte[5];
    content.readFully(tail);
    assertEquals("Drive", new String(tail, "UTF-8"));
    assertEquals(12, content.length());
    content.close();

    file.getContent().setLastModifiedTime(1000000000000L);
    // refresh drops the cached attributes, so the time is read back from the server rather than
    // from the value just set.
    file.refresh();
    assertEquals(1000000000000L, file.getContent().getLastModifiedTime());

    // renamed into the sub folder; the old name is gone
    FileObject moved = docs.resolveFile("sub/b.txt");
    file.moveTo(moved);
    assertFalse(file.exists());
    // moved was resolved while it did not exist yet, so it is refreshed before reading.
    moved.refresh();
    assertEquals("Hello, Drive", read(moved));

    // deleted for good, and to the trash through the other options
    String movedId = ((DriveFile)moved).file.getId();
    moved.delete();
    // A 404 shows that the plain options removed the file outright instead of trashing it.
    GoogleJsonResponseException gone = assertThrows(GoogleJsonResponseException.class,
            () -> connection.getDrive().files().get(movedId).execute());
    assertEquals(404, gone.getStatusCode());
    // sub comes from listed, so it belongs to the trashOpts file system and its delete moves it to
    // the trash; the server still returns it, labelled trashed.
    FileObject sub = listed.getChild("sub");
    assertTrue(sub.exists());
    String subId = ((DriveFile)sub).file.getId();
    assertTrue(sub.delete());
    assertFalse(sub.exists());
    assertTrue(connection.getDrive().files().get(subId).execute().getLabels().getTrashed());
    listed.refresh();
    // docs is empty now: "it's a.txt" moved into sub as b.txt and was deleted, and sub is in the
    // trash.
    assertEquals(0, listed.getChildren().length);

    // A path under a folder that does not exist resolves to IMAGINARY rather than throwing.
    assertEquals(FileType.IMAGINARY, fsm.resolveFile(root + "/docs/nothing/here", opts).getType());

    // a whole-buffer read moves the pointer by what it read, once
    DriveRandomAccessContent owner = new DriveRandomAccessContent((DriveFile)sub, RandomAccessMode.READ);
    // The buffer holds 8 bytes but the stream has only 3, so read returns 3 and the pointer must
    // be 3; counting the read twice would leave it at 6.
    assertEquals(3, new CountingInputStream(owner, new ByteArrayInputStream("abc".getBytes())).read(new byte[8]));
    assertEquals(3, owner.getFilePointer());

    // an update that the server refuses reaches the writer, also one who waits for room in the pipe
    for (int size : new int[] { 1, 4096 })
    {
      FileObject stale = fsm.resolveFile(root + "/stale" + size, opts);
      // The empty write creates the file, so the DriveFile has an id that can be deleted on the
      // server behind its back.
      write(stale, new byte[0]);
      connection.getDrive().files().delete(((DriveFile)stale).file.getId()).execute();
      // The next write then updates a file the server no longer has, and that refusal must surface
      // as an IOException from write or close.
      assertThrows(IOException.class, () -> write(stale, new byte[size]));
    }
  }

  /**
   * try-with-resources closes the stream before returning, so an error raised by close reaches the
   * caller just as one from write does.
   */
  private static void write(FileObject file, byte[] data) throws Exception
  {
    try (OutputStream out = file.getContent().getOutputStream())
    {
      out.write(data);
    }
  }

  /**
   * Decodes the whole content as UTF-8, matching how the test wrote it.
   */
  private static String read(FileObject file) throws Exception
  {
    try (InputStream in = file.getContent().getInputStream())
    {
      return new String(in.readAllBytes(), "UTF-8");
    }
  }
}
