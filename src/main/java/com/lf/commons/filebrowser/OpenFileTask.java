/*
 * Selects a browser entry in the given BrowseTask, then locks the browser through its locker. It
 * then shows the FileObject as a directory if the folder check passes, or opens it as a file
 * otherwise, passing true in both cases.
 */
package com.lf.commons.filebrowser;

import com.lf.commons.gui.BrowseTask;
import com.lf.vfslib.pool.VfsHelper;

import org.apache.commons.vfs2.FileObject;

/**
 * Selects the entry, then shows the directory or opens the file.
 */

final class OpenFileTask implements Runnable {
    
    final BrowseTask target;
    final BrowserEntry entry;
    final BrowserPanel browser;
    final FileObject file;
    OpenFileTask(BrowseTask target, BrowserEntry entry, BrowserPanel browser, FileObject file) {
        this.target = target;
        this.entry = entry;
        this.browser = browser;
        this.file = file;
    }
    
    public void run() {
        target.select(entry, true);
        browser.getLocker().lock(browser);
        if (VfsHelper.isFolder(file, false)) {
            browser.showDirectory(file, true);
        }
        else {
            browser.openFile(file, true);
        }
    }
    
}
