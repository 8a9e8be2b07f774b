package com.lf.commons.ui.filebrowser;

/**
 * Creates a folder off the event thread: the controller starts it on a new thread and it calls back
 * createFolder().
 */
class FolderCreatorRunner implements Runnable {
	final FileBrowserController owner;
	FolderCreatorRunner(FileBrowserController controller) {
		owner = controller;
	}
	@Override
	public void run() {
		// createFolder runs on the thread that runs this runner, not on the event thread.
		owner.createFolder();
	}
}
