/*
 * Adds child folder nodes to a tree node from a FileObject[] listing held at element 0 of a shared
 * Vector. Each folder child gets a node with a single LOADING_NODE child under it, while
 * non-folders are skipped. An empty Vector means the read failed, so only a read error message is
 * shown. The finally block always stops loading and closes the progress dialog. It then restores
 * the "label" card and default cursor, clears and flushes the directory cache, drops loadingTask
 * and refreshes browser state.
 */
package com.lf.commons.filebrowser;

import java.awt.CardLayout;
import java.awt.Cursor;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.vfs2.FileObject;

import com.lf.commons.core.Messages;
import com.lf.commons.ui.ComponentLocker;
import com.lf.commons.ui.ProgressDialog;
import com.lf.commons.ui.table.FileCell;
import com.lf.vfslib.pool.VfsHelper;

/**
 * Actually creates the tree nodes based on a Vector containing the directory listing. 
 */

class TreeLoadTask implements Runnable {
    final Vector listing;
    final FileObject dir;
    final DefaultMutableTreeNode treeNode;
    final ProgressDialog progress;
    final BrowserPanel browser;
    TreeLoadTask(BrowserPanel browser, Vector listing, FileObject dir, DefaultMutableTreeNode treeNode, ProgressDialog progress) {
        this.browser = browser;
        this.listing = listing;
        this.dir = dir;
        this.treeNode = treeNode;
        this.progress = progress;
    }
    
    public void run() {
        try {
            if (listing.isEmpty()) {
                // The "(%dir%)" placeholder in MSG_READ_ERROR is replaced with the directory's
                // display name.
                String msg = Messages.getFormattedClassText(FileBrowser.class, "MSG_READ_ERROR", new String[] { "(%dir%)" }, new String[] { VfsHelper.getDisplayName(dir, browser.fileOptions) } );
                browser.statusBar.set(msg);
                browser.infoBar.set(null);
            }
            else {
                // When the directory cache has an entry for this node, the node is released from
                // ComponentLocker before children are added.
                if (browser.dirCache.get(treeNode) != null) {
                    ComponentLocker.release(treeNode);
                }
                // Element 0 must be a FileObject[]; any other type throws ClassCastException,
                // which is caught below.
                FileObject childDirs[] = (FileObject[]) listing.elementAt(0);
                for (FileObject child : childDirs) {
                    if (VfsHelper.isFolder(child, false)) {
                        DefaultMutableTreeNode node = new DefaultMutableTreeNode(FileCell.create(child));
                        treeNode.add(node);
                        node.add(new DefaultMutableTreeNode(FileCell.create(BrowserPanel.LOADING_NODE)));
                    }
                }
                // Tells the tree model's listeners that this node's children changed, so the
                // subtree is rebuilt on screen.
                browser.treeModel.nodeStructureChanged(treeNode);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            browser.stopLoading();
            progress.getProgressBar().setIndeterminate(false);
            ((CardLayout)browser.cardPanel.getLayout()).show(browser.cardPanel, "label");
            progress.close();
            if (!listing.isEmpty()) browser.statusBar.set(null);   // a read error stays shown
            browser.infoBar.set(null);
            browser.setCursor(Cursor.getDefaultCursor());
            // The cache is cleared and flushed after every tree load, whether it succeeded or
            // failed.
            browser.dirCache.clear();
            browser.dirCache.flush();
            browser.loadingTask = null;
            browser.refreshState();
        }
    }
    
}
