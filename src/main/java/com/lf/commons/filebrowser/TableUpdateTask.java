/*
 * Installs a finished listing in the table. It takes the Object[][] that DirectoryListingTask left
 * at element 0 of the shared Vector, makes it the browser's table data and notifies the model. An
 * empty Vector counts as a read error: a status message is shown and an empty table is used
 * instead. The finally block restores the default cursor, clears tableTask, refreshes state and
 * empties the Vector whether or not an exception occurred. When progress was shown, it first
 * undoes TableLoadStartTask's changes.
 */
package com.lf.commons.filebrowser;

import java.awt.CardLayout;
import java.awt.Cursor;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.vfs2.FileObject;

import com.lf.commons.core.Messages;
import com.lf.commons.ui.ProgressDialog;
import com.lf.vfslib.pool.VfsHelper;

/**
 * Replaces the table's data and requests a redraw.
 */

class TableUpdateTask implements Runnable {
    final Vector results;
    final FileObject dir;
    final boolean showProgress;
    final ProgressDialog progress;
    final BrowserPanel browser;
    TableUpdateTask(BrowserPanel browser, Vector results, FileObject dir, boolean showProgress, ProgressDialog progress) {
        this.browser = browser;
        this.results = results;
        this.dir = dir;
        this.showProgress = showProgress;
        this.progress = progress;
    }
    
    public void run() {
        try {
            if (results.isEmpty()) {
                String msg = Messages.getFormattedClassText(FileBrowser.class, "MSG_READ_ERROR", new String[] { "(%dir%)" }, new String[] { VfsHelper.getDisplayName(dir, browser.fileOptions) } );
                browser.statusBar.set(msg);
                browser.infoBar.set(null);
                // Adding an empty table ensures elementAt(0) below has an element to return.
                results.addElement(new Object[0][browser.columnNames.length]);
            }
            // Clearing the selection before the swap drops row indices that referred to the old
            // data.
            browser.table.clearSelection();
            // Pull in data & update table
            browser.tableData = (Object[][]) results.elementAt(0);
            ((AbstractTableModel)browser.table.getModel()).fireTableDataChanged();
            browser.table.invalidate();
            browser.table.repaint();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (showProgress) {
                browser.stopLoading();
                progress.getProgressBar().setIndeterminate(false);
                ((CardLayout)browser.cardPanel.getLayout()).show(browser.cardPanel, "label");
                // The "label" card and a closed dialog mirror the "progress" card and open dialog
                // set at load start.
                progress.close();
            }
            // DirectoryListingTask sets the wait cursor with or without progress.
            browser.setCursor(Cursor.getDefaultCursor());
            // The table task reference is cleared before refreshState runs.
            browser.tableTask = null;
            browser.refreshState();
            // Emptying the Vector lets the next listing be appended at index 0 again.
            results.removeAllElements();
        }
    }
    
}
