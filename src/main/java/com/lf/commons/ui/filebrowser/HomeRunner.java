package com.lf.commons.ui.filebrowser;

/**
 * Goes home off the event thread: the controller starts it on a new thread and it calls back
 * goHome().
 */
class HomeRunner implements Runnable {
	final FileBrowserController owner;
	HomeRunner(FileBrowserController controller) {
		owner = controller;
	}
	@Override
	public void run() {
		// goHome runs on the thread that runs this runner, not on the event thread.
		owner.goHome();
	}
}
