/*
 * Runs as the first step of a directory listing: unlocks and enables the browser panel and shows
 * the wait cursor. When a progress dialog is supplied, it opens that dialog in indeterminate mode
 * with a message naming the directory being read. Any exception is printed and not rethrown.
 */
package com.lf.commons.ui.filebrowser;

import com.lf.commons.core.Messages;
import com.lf.commons.ui.ComponentLocker;
import com.lf.commons.ui.ProgressDialog;
import com.lf.vfslib.pool.VfsHelper;

import java.awt.Cursor;

import org.apache.commons.vfs2.FileObject;

class ListingStarter implements Runnable {
	final ProgressDialog progress;
	final FileObject dir;
	final FileBrowserController owner;
	ListingStarter(FileBrowserController controller, ProgressDialog progressDlg, FileObject directory) {
		owner = controller;
		progress = progressDlg;
		dir = directory;
	}
	@Override
	public void run() {
		try {
			ComponentLocker.setLocked(owner.browser, false);
			owner.browser.setEnabled(true);
			owner.browser.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// A null dialog means a listing without progress, so only the lock, enabled state and
			// cursor change.
			if(progress != null) {
				progress.open();
				progress.getProgressBar().setIndeterminate(true);
				String message = Messages.getFormattedString(FileBrowserController.class, "MSG_READING", new String[] { "(%dir%)" },
						new String[] { VfsHelper.toDisplayPath(dir, owner.browser.getOpenOptions()) });
				owner.browser.progressHandler.setMessage(message);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}
