/*
 * Drives a real BrowserPanel in a frame against temporary folders: listing, double-click
 * navigation, zip and file places, read errors, and the filter and sort helpers. Loading runs in
 * background tasks, so each test acts and then polls panel state on the Swing event thread until
 * both tasks are gone and the expected rows or tree appear.
 */
package com.lf.commons.filebrowser;

import static org.junit.jupiter.api.Assertions.*;

import com.lf.commons.core.Messages;
import com.lf.commons.files.FileArrays;
import com.lf.commons.ui.table.FileCell;
import com.lf.vfslib.pool.Location;
import com.lf.vfslib.pool.VfsHelper;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.VFS;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class BrowserPanelTest {
    @TempDir Path dir;
    BrowserPanel panel;
    JFrame frame;
    PrintStream stderr = System.err;
    ByteArrayOutputStream err = new ByteArrayOutputStream();

    @BeforeEach
    void open() throws Exception {
        // Standard error is captured so that tests checking err fail on any printed exception.
        System.setErr(new PrintStream(err, true));
        edt(() -> {
            panel = new BrowserPanel(null);
            frame = new JFrame();
            frame.add(panel);
            frame.setSize(900, 500);
            frame.setVisible(true);
        });
    }

    @AfterEach
    void close() throws Exception {
        System.setErr(stderr);
        edt(() -> frame.dispose());
    }

    @Test
    void showsFolderMovesIntoSubfolderAndBack() throws Exception {
        Files.createDirectories(dir.resolve("sub"));
        Files.write(dir.resolve("sub/in.txt"), new byte[1]);
        Files.write(dir.resolve("a.txt"), "hello".getBytes());
        Files.write(dir.resolve(".hidden"), new byte[1]);
        panel.showDirectory(resolve(dir), true);
        // Sorted rows are the parent entry, a.txt and sub, with .hidden left out; the tree root's
        // only child is sub.
        await(() -> idle() && rows().equals(List.of("..", "a.txt", "sub")) && tree().endsWith(">[sub]"));
        edt(() -> {
            int r = row("a.txt");
            // Columns are the name cell with icon, the type cell, the size as a Long, the
            // description and the modification Date.
            Object[] cells = panel.tableData[r];
            assertNotNull(((FileCell) cells[0]).icon);
            assertEquals("file", ((FileCell) cells[1]).text);
            assertEquals(5L, cells[2]);
            assertNotNull(cells[3]);
            assertTrue(cells[4] instanceof Date);
            JLabel size = (JLabel) panel.table.prepareRenderer(panel.table.getCellRenderer(r, 2), r, 2);
            // The size renderer shows "5 B" padded on the right and spells out bytes in its
            // tooltip.
            assertEquals("5 B   ", size.getText());
            assertEquals("5 bytes ", size.getToolTipText());
            // Painting into an offscreen image exercises the renderers; anything they print
            // reaches err.
            frame.paint(new BufferedImage(900, 500, BufferedImage.TYPE_INT_RGB).getGraphics());
        });
        // click sends a double-click, which opens the folder; ".." returns to the parent.
        click("sub");
        await(() -> idle() && rows().equals(List.of("..", "in.txt")));
        click("..");
        await(() -> idle() && rows().equals(List.of("..", "a.txt", "sub")));
        assertFalse(err.toString().contains("Exception"), err::toString);
    }

    @Test
    void opensZipPlaceAndHandsFilePlaceToUser() throws Exception {
        Path zip = dir.resolve("z.zip");
        try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("in.txt"));
            z.write(1);
        }
        FileObject file = resolve(Files.write(dir.resolve("a.txt"), new byte[1]));
        List<Object> opened = new Vector<>();
        panel.addPropertyChangeListener("file", e -> opened.add(e.getNewValue()));
        edt(() -> {
            // The zip place is given only as a URI; selecting it must open the archive as a folder
            // listing in.txt, under a zip:file: tree root.
            panel.addPlace(new BrowserEntry(new Location(zip.toUri().toString())));
            panel.addPlace(new BrowserEntry(file));
            panel.placeList.setSelectedIndex(0);
        });
        await(() -> idle() && rows().equals(List.of("..", "in.txt")) && panel.table.isEnabled() && tree().startsWith("zip:file:"));
        // A place that is a plain file is not browsed; the panel hands it to listeners as the
        // "file" property and stays enabled.
        edt(() -> panel.placeList.setSelectedIndex(1));
        await(() -> opened.equals(List.of(file)) && panel.table.isEnabled());
        assertFalse(err.toString().contains("Exception"), err::toString);
    }

    @Test
    void reportsFolderItCannotRead() throws Exception {
        Path gone = Files.createDirectory(dir.resolve("gone"));
        panel.showDirectory(resolve(dir), true);
        await(() -> idle() && tree().endsWith(">[gone]"));
        FileObject fo = resolve(gone);
        // The folder is deleted after the panel listed it and its FileObject was resolved, so
        // reading it now fails.
        Files.delete(gone);
        String error = Messages.getFormattedClassText(FileBrowser.class, "MSG_READ_ERROR", new String[] { "(%dir%)" },
            new String[] { VfsHelper.getDisplayName(fo, null) });
        panel.showDirectory(fo, true);
        // The status bar must show the read error with the folder's display name, and the table
        // must stay empty.
        await(() -> idle() && error.equals(panel.statusBar.getText()) && panel.table.getRowCount() == 0);
        edt(() -> panel.statusBar.set(null));
        // Loading through the tree must report the same error and leave the tree enabled.
        edt(() -> panel.tree.expandRow(1));
        await(() -> idle() && error.equals(panel.statusBar.getText()) && panel.tree.isEnabled());
    }

    @Test
    void filterDropsHiddenFilesAndSortPutsFoldersFirst() throws Exception {
        for (String f : new String[] { "b/", "c/", "A.txt", ".h" }) {
            if (f.endsWith("/")) Files.createDirectory(dir.resolve(f)); else Files.write(dir.resolve(f), new byte[0]);
        }
        FileObject[] all = resolve(dir).getChildren();
        // With hidden files allowed, all four children stay; without them, .h is dropped.
        assertEquals(4, FileArrays.filter(all, true).length);
        assertFalse(names(FileArrays.filter(all, false)).contains(".h"));
        // Folders come first, then files; .h sorts before A.txt because '.' precedes 'A' in
        // character order, and the reversed sort is the exact reverse.
        assertEquals(List.of("b", "c", ".h", "A.txt"), names(FileArrays.sort(all, false)));
        assertEquals(List.of("A.txt", ".h", "c", "b"), names(FileArrays.sort(all, true)));
    }

    static FileObject resolve(Path p) throws Exception {
        return VFS.getManager().resolveFile(p.toUri().toString());
    }

    static List<String> names(FileObject[] files) {
        List<String> l = new ArrayList<>();
        for (FileObject f : files) l.add(f.getName().getBaseName());
        return l;
    }

    /**
     * Both task fields being null means neither background load is pending.
     */
    boolean idle() {
        return panel.tableTask == null && panel.loadingTask == null;
    }

    List<String> rows() {
        List<String> l = new ArrayList<>();
        for (Object[] r : panel.tableData) l.add(r[0].toString());
        // Sorted so that checks don't depend on the table's sort order.
        Collections.sort(l);
        return l;
    }

    int row(String name) {
        for (int i = 0; i < panel.tableData.length; i++) if (panel.tableData[i][0].toString().equals(name)) return i;
        return -1;
    }

    String tree() {
        TreeNode root = (TreeNode) panel.treeModel.getRoot();
        // Renders as the root's text, '>', then the children list, for example ending in ">[sub]".
        return (root == null) ? "" : root + ">" + Collections.list(root.children());
    }

    void click(String name) throws Exception {
        edt(() -> {
            Rectangle c = panel.table.getCellRect(row(name), 0, true);
            // A click count of 2 at a point just inside the name cell makes this a double-click on
            // that row.
            panel.table.dispatchEvent(new MouseEvent(panel.table, MouseEvent.MOUSE_CLICKED, 0, 0, c.x + 2, c.y + 2, 2, false));
        });
    }

    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    void await(BooleanSupplier ok) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        boolean[] done = new boolean[1];
        while (true) {
            // The condition reads Swing state, so it runs on the event thread; the one-element
            // array carries the answer back.
            edt(() -> done[0] = ok.getAsBoolean());
            if (done[0]) return;
            // Gives up after 15 seconds, polling every 50 ms.
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(50);
        }
    }
}
