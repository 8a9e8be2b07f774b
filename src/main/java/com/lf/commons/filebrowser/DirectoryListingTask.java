/*
 * Builds the table rows for one directory and passes them on by appending an Object[][] to a
 * shared Vector. If listing fails, the Vector is left empty instead. Children come from the cache
 * when it holds them; otherwise they come from a fresh listing, which is also stored as the
 * browser's currentListing. TableUpdateTask later reads element 0 of the same Vector, treats an
 * empty Vector as a read error and resets the wait cursor this task sets.
 */
package com.lf.commons.filebrowser;

import java.awt.Cursor;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

import org.apache.commons.vfs2.FileObject;

import com.lf.commons.core.Messages;
import com.lf.commons.ui.table.FileCell;
import com.lf.commons.files.FileArrays;
import com.lf.vfslib.pool.VfsHelper;

/**
 * Builds table rows for the (possibly cached) contents of a directory plus an entry
 * for the parent, if one exists.
 */

class DirectoryListingTask implements Runnable {
    final Vector results;
    final FileObject dir;
    /**
     * Maps a directory FileObject to its FileObject[] children. It may be null, in which case the
     * directory is listed on every run.
     */
    final Hashtable cache;
    final BrowserPanel browser;
    DirectoryListingTask(final BrowserPanel browser, FileObject dir, Hashtable cache, Vector results) {
        this.browser = browser;
        this.dir = dir;
        this.cache = cache;
        this.results = results;
    }
    
    public void run() {
        try {
            FileObject current[] = null;
            if (dir != null) {
                browser.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                FileObject parent = dir.getParent();
                if (cache != null && cache.containsKey(dir)) {
                    current = (FileObject[]) cache.get(dir);
                    Messages.log(Level.CONFIG, "Recycled directory contents for " + VfsHelper.getDisplayName(dir, null) + " (updateFilesTable)");
                }
                // A cache hit whose stored value is null also falls through to a fresh listing.
                if (current == null) {
                    Messages.log(Level.CONFIG, "Listing directory " + VfsHelper.getDisplayName(dir, null));
                    current = VfsHelper.listChildren(dir);
                    browser.currentListing = current;
                }
                // Filtering comes after both paths, so cached arrays are filtered the same way as
                // fresh ones.
                current = FileArrays.filter(current, false);
                    
                // When a parent exists, row 0 is reserved for it and children shift down by one.
                // For example, a parent plus 3 visible children gives 4 rows, with the children at
                // rows 1 to 3.
                int start = (null != parent) ? 1 : 0;
                // Columns 0 to 4 are filled by position to match FileTableCellRenderer, and any
                // further columns stay null.
                Object data[][] = new Object[current.length+start][browser.columnNames.length];
                if (null != parent) {
                    Date date = new Date(VfsHelper.getLastModified(parent, 0L)); 
                    String description = FileBrowser.describe(parent);
                    // The parent row's name cell shows the PARENT_FILE marker, while its icon,
                    // size and date come from the real parent.
                    data[0][0] = FileCell.create(BrowserPanel.PARENT_FILE, browser.fileOptions); 
                    data[0][1] = VfsHelper.getIconCell(parent);
                    data[0][2] = VfsHelper.getSize(parent, 0L);  
                    data[0][3] = description;
                    data[0][4] = date;
                }
                for (int i=0 ; i<current.length ; ++i) {
                    Date date = new Date(VfsHelper.getLastModified(current[i], 0L));
                    String description = FileBrowser.describe(current[i]);
                    data[i+start][0] = FileCell.create(current[i], browser.fileOptions);
                    data[i + start][1] = VfsHelper.getIconCell(current[i]);
                    data[i + start][2] = VfsHelper.getSize(current[i], 0L);
                    data[i + start][3] = description;
                    data[i + start][4] = date;
                }
                results.addElement(data);
            }
            else {
                // A null directory still yields an empty table rather than a read error.
                results.addElement(new Object[0][browser.columnNames.length]);
            }
            // Save to cache
            browser.dirCache.set(current);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Clearing the shared Vector signals failure to TableUpdateTask. It also drops rows
            // already added if saving to the directory cache threw.
            results.removeAllElements();
        }
    }
    
}
