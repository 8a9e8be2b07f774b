/*
 * Prepares the table for a directory read. When progress is requested, it marks the browser as
 * loading, sets the wait cursor and opens the progress dialog with an indeterminate bar. It also
 * switches the card panel to its "progress" card, puts a reading message in the status bar and
 * clears the info bar. In every case it then empties the table data so old rows disappear before
 * the listing arrives. TableUpdateTask reverses the progress changes when its own showProgress is
 * true.
 */
package com.lf.commons.filebrowser;

import java.awt.CardLayout;
import java.awt.Cursor;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.vfs2.FileObject;

import com.lf.commons.core.Messages;
import com.lf.commons.ui.ProgressDialog;
import com.lf.vfslib.pool.VfsHelper;

/**
 * Prepares the table for a directory read: optionally shows progress,
 * then clears the table data.
 */

class TableLoadStartTask implements Runnable {
    final boolean showProgress;
    final ProgressDialog progress;
    final FileObject dir;
    final BrowserPanel browser;
    TableLoadStartTask (BrowserPanel browser, boolean showProgress, ProgressDialog progress, FileObject dir) {
        this.browser = browser;
        this.showProgress = showProgress;
        this.progress = progress;
        this.dir = dir;
    }
    
    public void run() {
        try {
            if (showProgress) {
                browser.startLoading();
                browser.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                progress.open();
                progress.getProgressBar().setIndeterminate(true);
                ((CardLayout)browser.cardPanel.getLayout()).show(browser.cardPanel, "progress");
                // The "(%dir%)" placeholder in the MSG_READING text is replaced with the
                // directory's display name.
                String msg = Messages.getFormattedClassText(FileBrowser.class, "MSG_READING", new String[] { "(%dir%)" }, new String[] { VfsHelper.getDisplayName(dir, browser.fileOptions) });
                browser.statusBar.set(msg);
                browser.infoBar.set(null);
            }
            
            browser.tableData = new Object[0][browser.columnNames.length];
            ((AbstractTableModel)browser.table.getModel()).fireTableDataChanged();
            // Layout and painting are refreshed after the data change event so the now empty table
            // is drawn.
            browser.table.invalidate();
            browser.table.repaint();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
}
