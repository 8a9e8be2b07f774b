package com.lf.commons.ui.filebrowser;

import com.lf.commons.core.Messages;
import com.lf.commons.ui.ProgressDialog;
import com.lf.vfslib.pool.VfsHelper;

import java.awt.Cursor;
import java.util.Vector;

import org.apache.commons.vfs2.FileObject;

/**
 * Last step of a listing: it shows the loaded rows, or an empty table and the read error when
 * RowLoader left the vector empty, then restores the enabled states saved before the listing,
 * closes the progress dialog and resets the cursor.
 */
class ListingFinisher implements Runnable {
	final FileBrowserController owner;
	final Vector rows;
	final FileObject dir;
	final boolean edit;
	final boolean connect;
	final boolean disconnect;
	final boolean user;
	final boolean pass;
	final ProgressDialog progress;
	ListingFinisher(FileBrowserController controller, Vector rowData, FileObject directory, boolean editEnabled, boolean connectEnabled,
			boolean disconnectEnabled, boolean userEnabled, boolean passEnabled, ProgressDialog progressDlg) {
		owner = controller;
		rows = rowData;
		dir = directory;
		edit = editEnabled;
		connect = connectEnabled;
		disconnect = disconnectEnabled;
		user = userEnabled;
		pass = passEnabled;
		progress = progressDlg;
	}
	@Override
	public void run() {
		FileBrowserPanel browser = owner.browser;
		try {
			// An empty vector means the directory could not be read: the error is shown and an
			// empty table takes its place.
			if(rows.isEmpty()) {
				String message = Messages.getFormattedString(FileBrowserController.class, "MSG_READ_ERROR", new String[] { "(%dir%)" },
						new String[] { VfsHelper.toDisplayPath(dir, browser.getOpenOptions()) });
				// Shown for 5000 ms, that is five seconds.
				browser.getStatusBar().showMessage(message, 5000);
				rows.addElement(new Object[0][browser.columns.length]);
			}
			// Only the first element of the vector is shown.
			browser.setRows((Object[][])rows.elementAt(0));
		} catch(Exception e) {
			// Errors are only printed; the finally block still restores the controls.
			e.printStackTrace();
		} finally {
			// Runs even when showing the rows fails, so the controls never stay as they were set
			// for the listing.
			browser.buttonEdit_I18N.setEnabled(edit);
			browser.buttonConnect_I18N.setEnabled(connect);
			browser.buttonDisconnect_I18N.setEnabled(disconnect);
			browser.textFieldUser_I18N.setEnabled(user);
			browser.textFieldPassword_I18N.setEnabled(pass);
			if(progress != null) {
				// Indeterminate mode is switched off before closing, so a reopened dialog does not
				// start animated.
				progress.getProgressBar().setIndeterminate(false);
				progress.close();
			}
			browser.setCursor(Cursor.getDefaultCursor());
			owner.updateButtons();
			// Emptied last, so the emptiness test at the top holds again if the same vector is
			// used for another listing.
			rows.removeAllElements();
		}
	}
}
