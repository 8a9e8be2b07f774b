package com.lf.commons.ui.filebrowser;

/**
 * Empties the view when there is no directory to list: no rows, no file name, and the buttons
 * set for no directory.
 */
class ListingResetter implements Runnable {
	final FileBrowserController owner;
	ListingResetter(FileBrowserController controller) {
		owner = controller;
	}
	@Override
	public void run() {
		// An empty array with the table's column count, the same shape ListingFinisher shows on a
		// read error.
		owner.browser.setRows(new Object[0][owner.browser.columns.length]);
		owner.browser.textFieldFileName.setText("");
		owner.updateButtons();
	}
}
