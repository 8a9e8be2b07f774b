package com.lf.commons.ui.filebrowser;

import java.awt.event.ActionEvent;

/**
 * Runs the controller's action for the command of a toolbar button or popup item, or "rescan".
 */
class ActionRunner implements Runnable {
	final FileBrowserController owner;
	final ActionEvent event;
	ActionRunner(FileBrowserController controller, ActionEvent ae) {
		owner = controller;
		event = ae;
	}
	@Override
	public void run() {
		// Matched against the buttons' own action commands; a command that matches none of them
		// and is not "rescan" does nothing.
		String cmd = event.getActionCommand();
		FileBrowserPanel browser = owner.browser;
		if(cmd.equals(browser.buttonUp_I18N.getActionCommand())) {
			owner.goToParent();
		} else if(cmd.equals(browser.buttonHome_I18N.getActionCommand())) {
			owner.goHome();
		} else if(cmd.equals(browser.buttonNew_I18N.getActionCommand())) {
			owner.createFolder();
		} else if(cmd.equals(browser.buttonDelete_I18N.getActionCommand())) {
			owner.deleteEntries();
		} else if(cmd.equals(browser.buttonRename_I18N.getActionCommand())) {
			owner.renameEntry();
		} else if(cmd.equals("rescan")) {
			// VFS keeps a folder's children until the folder is refreshed.
			try {
				// A failed refresh is ignored; the listing below runs anyway.
				if(owner.currentDir != null) {
					owner.currentDir.refresh();
				}
			} catch(Exception e) {
				// NOP
			}
			owner.listDirectory(true);
		}
	}
}
