package com.lf.commons.ui.filebrowser;

/**
 * Renames the selected entry off the event thread: the controller starts it on a new thread and it calls back
 * renameEntry().
 */
class RenamerRunner implements Runnable {
	final FileBrowserController owner;
	RenamerRunner(FileBrowserController controller) {
		owner = controller;
	}
	@Override
	public void run() {
		// renameEntry runs on the thread that runs this runner, not on the event thread.
		owner.renameEntry();
	}
}
