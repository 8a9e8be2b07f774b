package com.lf.commons.filebrowser;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.VFS;

import com.lf.commons.core.Messages;
import com.lf.commons.files.FileArrays;
import com.lf.commons.gui.BrowseTask;
import com.lf.commons.ui.ComponentLocker;
import com.lf.commons.ui.ProgressDialog;
import com.lf.commons.ui.table.FileCell;
import com.lf.vfslib.pool.OpenOptions;
import com.lf.vfslib.pool.VfsHelper;

/**
 * A file browser panel: a folder tree, the file table and a list of places.
 * A file opened in it is handed to its user as the bound property "file".
 */
public class BrowserPanel extends JPanel implements BrowseTask {
    /** The placeholder for the parent folder in the first table row. */
    public static final FileObject PARENT_ENTRY = placeholder("parent");
    /**
     * The same object as PARENT_ENTRY, so an == test with either matches.
     */
    public static final FileObject PARENT_FILE = PARENT_ENTRY;
    /** The placeholder child of a tree node whose folders are not listed yet. */
    public static final FileObject LOADING_NODE = placeholder("loading");

    private static FileObject placeholder(String name) {
        try {
            // Resolved once and compared by identity (==) elsewhere. A failure here surfaces as
            // ExceptionInInitializerError when the class loads.
            return VFS.getManager().resolveFile("ram:///.placeholder/" + name);
        }
        catch (FileSystemException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The listings read: folder -> its listing (FileObject[]), and tree node -> its folder while
     * the node is locked for loading. The listing of the folder the table shows is kept by set()
     * and filed under its folder by flush().
     */
    static class DirCache extends Hashtable<Object, Object> {
        /**
         * Keys are of two kinds: folder -> FileObject[] and tree node -> FileObject while that
         * node loads.
         */
        FileObject dir;
        FileObject[] listing;

        synchronized void set(FileObject[] listing) {
            this.listing = listing;
        }

        synchronized void flush() {
            // Only a listing kept for a known folder is filed; the listing is always cleared, so
            // it is filed at most once.
            if (dir != null && listing != null) {
                put(dir, listing);
            }
            listing = null;
        }

        /** Files the kept listing and keeps the next one for dir. */
        synchronized void moveTo(FileObject dir) {
            // Files first so the old listing goes under the old folder, not the new one.
            flush();
            this.dir = dir;
        }
    }

    /**
     * A line at the panel's foot: a message, a file cell (its path and icon) or nothing.
     */
    static class Bar extends JLabel {
        Bar() {
            setBorder(BorderFactory.createEmptyBorder(2, 3, 2, 3));
        }

        void set(Object value) {
            FileCell cell = (value instanceof FileCell) ? (FileCell) value : null;
            // A FileCell shows its tooltip and icon; null clears both.
            setText((cell != null) ? cell.tooltip : (value != null) ? value.toString() : null);
            setIcon((cell != null) ? cell.icon : null);
        }
    }

    final String[] columnNames = {
        Messages.getString(BrowserPanel.class, "COLUMN_NAME"), Messages.getString(BrowserPanel.class, "COLUMN_TYPE"),
        Messages.getString(BrowserPanel.class, "COLUMN_SIZE"), Messages.getString(BrowserPanel.class, "COLUMN_DESCRIPTION"),
        Messages.getString(BrowserPanel.class, "COLUMN_MODIFIED") };
    final OpenOptions fileOptions;
    final DirCache dirCache = new DirCache();
    FileObject[] currentListing;
    Object[][] tableData = new Object[0][columnNames.length];
    final JTable table;
    /**
     * Written on the caller's thread and read on the event thread in refreshState.
     */
    volatile Thread tableTask;
    volatile Thread loadingTask;
    final DefaultTreeModel treeModel = new DefaultTreeModel(null);
    final JTree tree = new JTree(treeModel);
    final JPanel cardPanel = new JPanel(new CardLayout());
    final Bar statusBar = new Bar();
    final Bar infoBar = new Bar();
    final JProgressBar loadingBar = new JProgressBar();
    final DefaultListModel<BrowserEntry> places = new DefaultListModel<BrowserEntry>();
    final JList<BrowserEntry> placeList = new JList<BrowserEntry>(places);
    final ProgressDialog progress;
    final ComponentLocker locker = new ComponentLocker(this);
    /**
     * Set by showDirectory on any thread, read on the event thread.
     */
    volatile FileObject currentDirectory;
    FileObject file;
    /**
     * True only while select() changes the list, so the list listener does not reopen the place.
     */
    boolean selecting;

    /**
     * @param options The options files are opened with (null for the default manager).
     */
    public BrowserPanel(OpenOptions options) {
        super(new BorderLayout());
        fileOptions = options;
        progress = new ProgressDialog(this, Messages.getString(BrowserPanel.class, "LOADING"));
        // Rows come straight from tableData, so each row needs columnNames.length cells.
        table = new JTable(new AbstractTableModel() {
            public int getRowCount() {
                return tableData.length;
            }
            public int getColumnCount() {
                return columnNames.length;
            }
            public String getColumnName(int column) {
                return columnNames[column];
            }
            public Object getValueAt(int row, int column) {
                return tableData[row][column];
            }
        });
        FileTableCellRenderer renderer = new FileTableCellRenderer();
        renderer.setOptions(options);
        table.setDefaultRenderer(Object.class, renderer);
        // The renderer knows the columns by position, so they keep their places.
        table.getTableHeader().setReorderingAllowed(false);
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int row = table.rowAtPoint(e.getPoint());
                // rowAtPoint gives -1 below the last row; single clicks only select.
                if (e.getClickCount() == 2 && row >= 0) {
                    openRow(row);
                }
            }
        });
        tree.setCellRenderer(new DefaultTreeCellRenderer() {
            public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded,
                boolean leaf, int row, boolean focus) {
                super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, focus);
                // Every tree node must be a DefaultMutableTreeNode, else ClassCastException.
                Object cell = ((DefaultMutableTreeNode) value).getUserObject();
                if (cell instanceof FileCell) {
                    setIcon(((FileCell) cell).icon);
                }
                return this;
            }
        });
        tree.addTreeWillExpandListener(new TreeWillExpandListener() {
            public void treeWillExpand(TreeExpansionEvent e) {
                // loadFolders returns at once unless the node holds only the loading placeholder,
                // so later expansions read nothing.
                loadFolders((DefaultMutableTreeNode) e.getPath().getLastPathComponent());
            }
            public void treeWillCollapse(TreeExpansionEvent e) {
            }
        });
        tree.addTreeSelectionListener(e -> {
            FileObject dir = fileOf(tree.getLastSelectedPathComponent());
            // The placeholder is no folder; selecting it lists nothing.
            if (dir != null && dir != LOADING_NODE) {
                showDirectory(dir, true);
            }
        });
        placeList.addListSelectionListener(e -> {
            // Skips adjusting events and those raised by select().
            if (!e.getValueIsAdjusting() && !selecting && placeList.getSelectedValue() != null) {
                openPlace(placeList.getSelectedValue());
            }
        });
        // These card names are the ones loadFolders switches with show().
        cardPanel.add(infoBar, "label");
        cardPanel.add(loadingBar, "progress");
        JPanel foot = new JPanel(new GridLayout(1, 2));
        foot.add(statusBar);
        foot.add(cardPanel);
        JSplitPane side = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(placeList), new JScrollPane(tree));
        // Keeps the divider from hiding the places and the tree entirely.
        side.setMinimumSize(new Dimension(150, 0));
        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, side, new JScrollPane(table)), BorderLayout.CENTER);
        add(foot, BorderLayout.SOUTH);
    }

    private static FileObject fileOf(Object node) {
        // A non-null node must be a DefaultMutableTreeNode.
        Object cell = (node != null) ? ((DefaultMutableTreeNode) node).getUserObject() : null;
        return (cell instanceof FileCell) ? ((FileCell) cell).file : null;
    }

    public void addPlace(BrowserEntry entry) {
        places.addElement(entry);
    }

    public ComponentLocker getLocker() {
        return locker;
    }

    /**
     * Selects the entry in the list of places without opening it again.
     */
    public void select(final Object entry, final boolean scroll) {
        onEventThread(() -> {
            // The listener runs inside setSelectedValue, so it sees selecting as true.
            selecting = true;
            placeList.setSelectedValue(entry, scroll);
            selecting = false;
        });
    }

    /**
     * Opens a place off the event thread: a file with OpenFileTask, a location with
     * OpenLocationTask. They lock the panel; refreshState unlocks it once no listing runs.
     */
    void openPlace(BrowserEntry entry) {
        final Runnable task = (entry.file != null) ? new OpenFileTask(this, entry, this, entry.file)
            : new OpenLocationTask(this, entry, this, entry.location, fileOptions);
        new Thread(() -> {
            task.run();
            // Queued after the task so it runs on the event thread once the task is done.
            SwingUtilities.invokeLater(this::refreshState);
        }, "[commons] Place Opener").start();
    }

    /**
     * A double-clicked row: the parent row and folders are shown, files opened.
     */
    void openRow(int row) {
        // Column 0 of every row holds a FileCell.
        FileObject entry = ((FileCell) tableData[row][0]).file;
        if (entry == PARENT_FILE) {
            showDirectory(VfsHelper.getParent(currentDirectory), true);
        }
        else if (VfsHelper.isFolder(entry, false)) {
            showDirectory(entry, true);
        }
        else {
            openFile(entry, true);
        }
    }

    /**
     * Lists the folder in the table: TableLoadStartTask on the event thread, DirectoryListingTask
     * off it, then TableUpdateTask back on it. A folder read outside the tree becomes the tree's root.
     */
    public void showDirectory(final FileObject dir, final boolean showProgress) {
        // Done before currentDirectory changes so the previous listing is filed under the previous
        // folder.
        dirCache.moveTo(dir);
        currentDirectory = dir;
        // A Vector, as it passes between threads; a non-empty result counts as read.
        final Vector results = new Vector();
        final Runnable start = new TableLoadStartTask(this, showProgress, progress, dir);
        final Runnable listing = new DirectoryListingTask(this, dir, dirCache, results);
        // Called off the event thread, start is only queued, so the listing thread may run before
        // it.
        onEventThread(start);
        Thread task = new Thread(() -> {
            listing.run();
            final boolean read = !results.isEmpty();
            SwingUtilities.invokeLater(() -> {
                // The reading message is done; a read error replaces it in TableUpdateTask.
                if (read) {
                    statusBar.set(null);
                    showInTree(dir);
                }
                new TableUpdateTask(this, results, dir, showProgress, progress).run();
            });
        }, "[commons] Directory Listing");
        tableTask = task;
        task.start();
    }

    private void showInTree(FileObject dir) {
        FileObject top = fileOf(treeModel.getRoot());
        FileName name = (dir != null) ? dir.getName() : null;
        // The root changes only when dir is neither the root nor under it: root /home keeps the
        // tree for /home/a/b, while /tmp becomes the new root.
        if (name != null && (top == null || !(top.getName().equals(name) || top.getName().isDescendent(name)))) {
            DefaultMutableTreeNode root = new DefaultMutableTreeNode(FileCell.create(dir, fileOptions));
            // The placeholder child makes the root expandable and is the single child loadFolders
            // expects.
            root.add(new DefaultMutableTreeNode(FileCell.create(LOADING_NODE)));
            // The tree shows a new root expanded without asking, so its folders are loaded here.
            treeModel.setRoot(root);
            loadFolders(root);
        }
    }

    /**
     * Lists the folders of a node that still holds the loading placeholder, off the event thread,
     * and adds them with TreeLoadTask; the tree is locked for the node until then.
     */
    void loadFolders(final DefaultMutableTreeNode node) {
        // Only a node whose sole child is the placeholder and which is not already loading; a
        // second expansion starts no second thread.
        if (node.getChildCount() != 1 || fileOf(node.getChildAt(0)) != LOADING_NODE || dirCache.get(node) != null) {
            return;
        }
        final FileObject dir = fileOf(node);
        // The entry marks the node as loading. Hashtable takes no null value, so the node must
        // hold a FileCell.
        dirCache.put(node, dir);
        new ComponentLocker(node).lock(tree);
        startLoading();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        progress.open();
        progress.getProgressBar().setIndeterminate(true);
        ((CardLayout) cardPanel.getLayout()).show(cardPanel, "progress");
        statusBar.set(Messages.getFormattedClassText(FileBrowser.class, "MSG_READING", new String[] { "(%dir%)" },
            new String[] { VfsHelper.getDisplayName(dir, fileOptions) }));
        infoBar.set(null);
        final Vector listing = new Vector();
        Thread task = new Thread(() -> {
            // A null listing leaves the Vector empty, which counts as failed below.
            FileObject[] children = VfsHelper.listChildren(dir);
            try {
                if (children != null) {
                    // Hidden children are dropped; files are kept as well as folders.
                    listing.addElement(FileArrays.filter(children, false));
                }
            }
            catch (FileSystemException ex) {
                // An empty listing: TreeLoadTask reports the read error.
            }
            SwingUtilities.invokeLater(() -> {
                boolean failed = listing.isEmpty();
                // The placeholder goes before TreeLoadTask adds the listed children.
                node.removeAllChildren();
                new TreeLoadTask(this, listing, dir, node, progress).run();
                if (failed) {
                    // On failure the placeholder is gone, and the model is told the node is now
                    // empty.
                    treeModel.nodeStructureChanged(node);
                }
                // TreeLoadTask releases only while the node's entry is cached; never leave it locked.
                ComponentLocker.release(node);
            });
        }, "[commons] Folder Listing");
        loadingTask = task;
        task.start();
    }

    /**
     * Hands the file to the panel's user as a file chooser does: the bound property "file"
     * changes to it (told to the listeners when notify is true).
     */
    public void openFile(final FileObject file, final boolean notify) {
        onEventThread(() -> {
            FileObject old = this.file;
            // firePropertyChange fires nothing when old and new are equal and non-null, so
            // reopening the same file tells nobody.
            this.file = file;
            if (notify) {
                firePropertyChange("file", old, file);
            }
        });
    }

    public void startLoading() {
        loadingBar.setIndeterminate(true);
    }

    public void stopLoading() {
        loadingBar.setIndeterminate(false);
    }

    /**
     * Unlocks the panel once no listing runs, and shows the folder in the info bar.
     */
    public void refreshState() {
        // While either field holds a thread the panel stays locked; the info bar is updated
        // regardless.
        if (tableTask == null && loadingTask == null) {
            ComponentLocker.release(this);
        }
        infoBar.set((currentDirectory != null) ? FileCell.create(currentDirectory, fileOptions) : null);
    }

    private static void onEventThread(Runnable r) {
        // Runs inline on the event thread, so the caller sees its effect at once.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        }
        else {
            SwingUtilities.invokeLater(r);
        }
    }
}
