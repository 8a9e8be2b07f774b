/*
 * Follows the same flow as OpenFileTask, but starts from a Location rather than a FileObject.
 * After selecting the entry and locking the browser, it turns the location into text and resolves
 * it through the VFS extension registry with the given open options. It then shows the result as a
 * directory or opens it as a file.
 */
package com.lf.commons.filebrowser;

import com.lf.commons.gui.BrowseTask;
import com.lf.vfslib.core.VfsLib;
import com.lf.vfslib.pool.Location;
import com.lf.vfslib.pool.OpenOptions;
import com.lf.vfslib.pool.VfsHelper;

import org.apache.commons.vfs2.FileObject;

/**
 * Selects the entry, resolves the location, then shows the directory or opens the file.
 */

final class OpenLocationTask implements Runnable {
    final BrowseTask target;
    final BrowserEntry entry;
    final BrowserPanel browser;
    final Location location;
    final OpenOptions options;
    OpenLocationTask(BrowseTask target, BrowserEntry entry, BrowserPanel browser, Location location, OpenOptions options) {
        this.target = target;
        this.entry = entry;
        this.browser = browser;
        this.location = location;
        this.options = options;
    }
    
    public void run() {
        target.select(entry, true);
        browser.getLocker().lock(browser);
        try {
            // String.valueOf turns a null location into the text "null", so resolution is
            // attempted rather than failing here.
            String loc = String.valueOf(location);
            FileObject file = VfsLib.getExtensionRegistry().resolve(loc, options);
            if (VfsHelper.isFolder(file, false)) {
                browser.showDirectory(file, true);
            }
            else {
                browser.openFile(file, true);
            }
        }
        catch (Exception ex) {
            // Resolution or navigation failures are only printed; the entry selection and the lock
            // already applied are not undone here.
            ex.printStackTrace();
        }
    }
    
}
