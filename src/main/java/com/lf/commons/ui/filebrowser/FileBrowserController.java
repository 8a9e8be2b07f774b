/*
 * Handles the Swing events of a FileBrowserPanel: directory and filter combo changes, list
 * selection, button and popup actions. It keeps the panel's buttons in step with the current
 * selection. A listing takes the directory chosen in the combo and runs three Runnables in order:
 * ListingStarter, RowLoader, then ListingFinisher, which reads the Vector that RowLoader fills.
 * Those steps run through a DelayedTask or directly. Going home, creating a folder and renaming
 * hand off to a new thread when called on the event thread, and only the branch taken off that
 * thread does the work. After a successful change the directory is listed again and a status
 * message is shown for 5000 ms.
 */
package com.lf.commons.ui.filebrowser;

import com.lf.commons.core.Messages;
import com.lf.commons.dialogs.ChoiceDialog;
import com.lf.commons.dialogs.InputDialog;
import com.lf.commons.files.FileFilter;
import java.util.StringJoiner;
import com.lf.commons.ui.DelayedTask;
import com.lf.commons.ui.ProgressDialog;
import com.lf.commons.ui.combo.ComboItem;
import com.lf.commons.filebrowser.BrowserPanel;
import com.lf.vfslib.pool.OpenOptions;
import com.lf.vfslib.pool.VfsHelper;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileObject;

/**
 * One instance acts as the action, item, list-selection and popup listener for a single panel, and
 * every handler reads and sets that panel's widgets directly.
 */
public class FileBrowserController implements ActionListener, ItemListener, ListSelectionListener, PopupMenuListener {

	/**
	 * The panel whose combo boxes, buttons, table selection and status bar every method here uses;
	 * it is set only by the one-argument constructor.
	 */
	protected FileBrowserPanel browser = null;
	/**
	 * Set by listDirectory to the directory taken from the combo, or to null when nothing usable
	 * is selected.
	 */
	protected FileObject currentDir = null;
	/**
	 * Holds the DelayedTask of the most recent listing made with progress; listings without
	 * progress leave it unchanged.
	 */
	protected DelayedTask listingTask = null;

	/**
	 * Exists only for design-time bean tools; at run time it throws, so the panel-taking
	 * constructor is the one to use.
	 */
	public FileBrowserController() throws InstantiationException {
		if(!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	public FileBrowserController(FileBrowserPanel source) {
		browser = source;
	}

	/**
	 * Does nothing until the panel is initialized and the directory combo is enabled. Delete needs
	 * at least one selected entry, with every entry writable and none being the parent entry.
	 * Rename also needs the rename capability on each entry, delete to be enabled, and exactly one
	 * selection. For example, two writable files selected enable Delete but not Rename, because
	 * the length is 2.
	 */
	protected void updateButtons() {
		if(browser.comboDirectory.isEnabled() && browser.initialized) {
			FileObject[] selected = browser.getSelectedEntries();
			boolean deleteEnabled = selected.length != 0;
			boolean renameEnabled = selected.length != 0;
			for(FileObject fo : selected) {
				if(!VfsHelper.isWriteable(fo, false) ||
				  fo.equals(BrowserPanel.PARENT_ENTRY)) {
					deleteEnabled = false;
				}
				if(!VfsHelper.checkCapability(fo, Capability.RENAME, false) ||
				  fo.equals(BrowserPanel.PARENT_ENTRY)) {
					renameEnabled = false;
				}
			}
			FileObject directory = browser.getCurrentDirectory();
			// Up needs a current directory that has a parent, while Home is always enabled once
			// the guard above passes.
			browser.buttonUp_I18N.setEnabled(directory != null && VfsHelper.getParent(directory) != null);
			browser.buttonHome_I18N.setEnabled(true);
			browser.buttonNew_I18N.setEnabled(directory != null && VfsHelper.isWriteable(directory, false));
			browser.buttonDelete_I18N.setEnabled(deleteEnabled);
			browser.buttonRename_I18N.setEnabled(renameEnabled && deleteEnabled && selected.length == 1);
		}

	}

	/**
	 * The directory is element 0 of the Object[] value of the combo's selected item. With no item
	 * or no value, the view is reset instead of listed. With withProgress set, the three steps run
	 * in a DelayedTask. Otherwise start and end run on the event thread, queued when the caller is
	 * on another thread, and the loader runs in the calling thread between them.
	 */
	protected void listDirectory(boolean withProgress) {
		ComboItem item = (ComboItem)browser.comboDirectory.getSelectedItem();
		Object[] itemValue = (item != null? (Object[])item.getValue() : null);
		FileObject dir = (itemValue != null ? (FileObject)itemValue[0] : null);
		currentDir = dir;
		if(dir != null) {
			Messages.log(Level.CONFIG, "Listing directory " + VfsHelper.toDisplayPath(dir, null));
		} else {
			// The reset touches Swing components, so it runs directly when already on the event
			// thread and is queued otherwise.
			Runnable reset = new ListingResetter(this);
			if(SwingUtilities.isEventDispatchThread()) {
				reset.run();
			} else {
				SwingUtilities.invokeLater(reset);
			}
			return;
		}

		// The enabled state of these controls is read here, before listing starts, and handed to
		// ListingFinisher, which restores them afterwards.
		boolean editEnabled = browser.buttonEdit_I18N.isEnabled();
		boolean connectEnabled = browser.buttonConnect_I18N.isEnabled();
		boolean disconnectEnabled = browser.buttonDisconnect_I18N.isEnabled();
		boolean userEnabled = browser.textFieldUser_I18N.isEnabled();
		boolean passEnabled = browser.textFieldPassword_I18N.isEnabled();

		// The only link between RowLoader, which adds the finished table to it, and
		// ListingFinisher, which reads it afterwards.
		final Vector rows = new Vector(0);
		// A progress dialog is fetched only when progress is wanted and the panel has a progress
		// handler; otherwise null is passed on, and ListingStarter skips the dialog.
		final ProgressDialog progressDlg = (browser.progressHandler != null && withProgress ? browser.progressHandler.getProgressDialog() : null);
		final Runnable start = new ListingStarter(this, progressDlg, dir);
		final Runnable add = new RowLoader(this, dir, rows);
		final Runnable end = new ListingFinisher(this, rows, dir, editEnabled, connectEnabled, disconnectEnabled, userEnabled, passEnabled, progressDlg);

		if(withProgress) {
			// The task gets the minimum thread priority, the three steps in their required order,
			// and the value 500 between start and add.
			listingTask = DelayedTask.create(Thread.MIN_PRIORITY, start, 500, add, end);
			listingTask.start();
		} else {
			if(!SwingUtilities.isEventDispatchThread()) {
				SwingUtilities.invokeLater(start);
			} else {
				start.run();
			}

			add.run();

			if(!SwingUtilities.isEventDispatchThread()) {
				SwingUtilities.invokeLater(end);
			} else {
				end.run();
			}
		}
	}

	/**
	 * Keeps the listing order and lets through every entry that VfsHelper does not report as a
	 * file, such as folders. Files pass only when the filter accepts them. A null child array or
	 * any exception yields an empty array, so callers never receive null from here.
	 */
	static FileObject[] listFiltered(FileObject dir, FileFilter filter) {
		try {
			final FileObject[] entries = VfsHelper.getChildren(dir);
			if(entries == null) {
				return new FileObject[0];
			}
			Vector kept = new Vector(0);
			for(int i=0; i<entries.length; i++) {
				if(!VfsHelper.isFile(entries[i], false) || filter.accept(entries[i])) {
					kept.addElement(entries[i]);
				}
			}
			FileObject[] filteredEntries = new FileObject[kept.size()];
			for(int i=0; i<filteredEntries.length; i++) {
				filteredEntries[i] = (FileObject)kept.elementAt(i);
			}
			kept.removeAllElements();
			return filteredEntries;
		} catch(Exception e) {
			return new FileObject[0];
		}
	}

	/**
	 * Reads the directory from the combo the same way listDirectory does, and selects its parent
	 * in the combo only when that parent exists. With no directory, a missing parent or any
	 * exception, nothing changes.
	 */
	protected void goToParent() {
		ComboItem item = (ComboItem)browser.comboDirectory.getSelectedItem();
		Object[] itemValue = (item != null ? (Object[])item.getValue() : null);
		FileObject dir = (itemValue != null ? (FileObject)itemValue[0] : null);
		try {
			if(dir != null && VfsHelper.exists(dir.getParent(), false)) {
				browser.comboDirectory.selectDirectory(dir.getParent());
			}
		} catch(Exception e) {
			// NOP
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent lse) {
		if(lse.getValueIsAdjusting()) {
			return;
		}
		updateButtons();
		FileObject[] selected = browser.getSelectedEntries();
		final String defFileName = "";
		String fileName = defFileName;
		try {
			if(selected.length == 1) {
				if(selected[0].equals(BrowserPanel.PARENT_ENTRY)) {
					fileName = defFileName;
				} else {
					fileName = selected[0].getName().getBaseName();
				}
			} else {
				StringJoiner joiner = new StringJoiner(" ");
				for(int i=0; i<selected.length; i++) {
					if(selected[i].equals(BrowserPanel.PARENT_ENTRY)) {
						continue;
					}
					fileName = selected[i].getName().getBaseName();
					joiner.add('"' + fileName + '"');
				}
				fileName = joiner.toString();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		browser.textFieldFileName.setText(fileName);
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		SwingUtilities.invokeLater(new ActionRunner(this, ae));
	}

	@Override
	public void itemStateChanged(ItemEvent ie) {
		if(ie.getStateChange() == ItemEvent.DESELECTED) {
			return;
		}
		Object src = ie.getSource();
		if(src == browser.comboDirectory && browser.comboDirectory.getSelectedIndex() != -1) {
			listDirectory(true);
		} else if(src == browser.comboFilter && browser.comboFilter.getSelectedIndex() != -1) {
			listDirectory(true);
		}
	}


	/**
	 * On the event thread it starts a named thread with a HomeRunner and returns at once. Off that
	 * thread it resolves the home URI from the panel's open options and makes it the current
	 * directory, printing any exception.
	 */
	protected void goHome() {
		if(SwingUtilities.isEventDispatchThread()) {
			new Thread(new HomeRunner(this), "[commons] VFS Go Home").start();
		} else {
			try {
				OpenOptions options = browser.getOpenOptions();
				String homeDirUri = options.getHomeUri();
				FileObject homeDir = options.getFileSystemManager().resolveFile(homeDirUri, browser.getOpenOptions());
				browser.setDirectory(homeDir);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Works only when the current directory exists and is a folder. The new path is the folder URI
	 * plus "/" plus the typed name. Errors thrown by createFolder are ignored, and success is
	 * judged only by whether the path exists afterwards. On failure an error dialog offers Retry,
	 * index 0, and Cancel, index 1. The loop ends on 1 or -1, and a retry reuses the same typed
	 * name without asking again.
	 */
	protected void createFolder() {

		if(SwingUtilities.isEventDispatchThread()) {
			new Thread(new FolderCreatorRunner(this), "[commons] VFS Folder Creator").start();
		} else {
			FileObject folder = browser.getCurrentDirectory();
			if(VfsHelper.isFolder(folder, false) &&
			  VfsHelper.exists(folder, false)) {
				boolean createOk = false;
				String fileSep = "" + '/';
				String prompt = Messages.getString(FileBrowserController.class, "ASK_ENTER_DIR");
				String unallowed = Messages.getString(FileBrowserController.class, "UNALLOWED_CHARS");
				InputDialog dlgInput = InputDialog.create(browser, browser.buttonNew_I18N.getIcon(), prompt, unallowed);
				dlgInput.setHelpId(Messages.getHelpId("COMMONS_HELP_ID_INPUT_DIALOG_CREATE_FOLDER"));
				dlgInput.setCancelKey(KeyEvent.VK_ESCAPE);
				Messages.getDialogDecorator().decorate(dlgInput);
				String modalKey = "Commons_FileSystemFolder";
				// The dialog is registered under a fixed key only while it is shown, and
				// unregistered right after showDialog returns.
				Messages.registerModal(modalKey, dlgInput);
				int result = dlgInput.showDialog();
				Messages.unregisterModal(modalKey);
				// Any result other than OK counts as cancelled and nothing is created.
				if(result != InputDialog.OK) {
					return;
				}
				try {
					int ask;
					do {
						OpenOptions options = browser.getOpenOptions();
						String newDirUri = folder.toString() + fileSep + dlgInput.getInput();
						final FileObject newDir = options.getFileSystemManager().resolveFile(newDirUri, browser.getOpenOptions());
						try {
							newDir.createFolder();
						} catch(Exception e) {
							// NOP
						}
						final Boolean created = VfsHelper.exists(newDir, false);
						if(created != null && created.booleanValue()) {
							createOk = true;
							break;
						}
						ChoiceDialog dlg = ChoiceDialog.createError(browser);
						String message = Messages.getFormattedString(FileBrowserController.class, "DIR_ERROR", new String[] { "(%dir%)" }, new String[] { VfsHelper.toDisplayPath(newDir, browser.getOpenOptions()) });
						dlg.setMessage(message);
						dlg.setCancelKey(KeyEvent.VK_ESCAPE);
						Messages.getDialogDecorator().decorate(dlg);
						dlg.setHelpId(Messages.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_CREATE_RETRY"));
						dlg.addStandardButton(ChoiceDialog.RETRY);
						dlg.addStandardButton(ChoiceDialog.CANCEL);
						dlg.setDefaultButton(0);
						modalKey = "Commons_FileSystemFolderCreateRetry";
						Messages.registerModal(modalKey, dlg);
						ask = dlg.showDialog();
						Messages.unregisterModal(modalKey);
					} while(ask != 1 && ask != -1);
				} catch(Exception e) {
					// NOP
				}
				// Listing again with progress makes the new folder visible; the status message
				// appears only when the panel has a status bar.
				if(createOk) {
					listDirectory(true);
					if(browser.getStatusBar() != null) {
						String message = Messages.getString(FileBrowserController.class, "CREATE_SUCCESS");
						browser.getStatusBar().showMessage(message, 5000);
					}
				}
			}
		}
	}

	/**
	 * Unlike create and rename, this runs in the calling thread. For each entry a question offers
	 * Delete, 0, Delete all, 1, Keep, 2, and Cancel, 3. Delete falls through to the deletion,
	 * Delete all stops further questions, Keep skips the entry, and Cancel or -1 stops the loop. A
	 * failed deletion offers Retry, 0, Skip, 1, and Cancel, 2.
	 */
	protected void deleteEntries() {
		FileObject[] selected = browser.getSelectedEntries();
		boolean deleteAll = false;
		int result;
		boolean deleteRetry = false;
		int deletedCount = 0;
		for(int i = 0; i<selected.length; i++) {
			try {
				if(!deleteAll && !deleteRetry) {
					ChoiceDialog dlg = ChoiceDialog.createQuestion(browser);
					dlg.setHelpId(Messages.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE"));
					String message = Messages.getFormattedString(FileBrowserController.class, "ASK_DELETE_ENTRY", new String[] { "(%entry%)" }, new String[] { VfsHelper.toDisplayName(selected[i], browser.getOpenOptions()) });
					dlg.setMessage(message);
					dlg.setCancelKey(KeyEvent.VK_ESCAPE);
					Messages.getDialogDecorator().decorate(dlg);
					dlg.setSize(new Dimension(440, 220));
					dlg.addButton(Messages.getString(FileBrowserController.class, "BUTTON_DELETE"));
					JButton del = dlg.addButton(Messages.getString(FileBrowserController.class, "BUTTON_DELETE_ALL"));
					// Delete all is disabled on the last entry, where it would mean the same as
					// Delete.
					del.setEnabled(i+1 < selected.length);
					dlg.addButton(Messages.getString(FileBrowserController.class, "BUTTON_KEEP"));
					dlg.addStandardButton(ChoiceDialog.CANCEL);
					dlg.setDefaultButton(2);
					String modalKey = "Commons_FileSystemDialogFileDelete";
					Messages.registerModal(modalKey, dlg);
					result = dlg.showDialog();
					Messages.unregisterModal(modalKey);
					deleteAll = (result == 1);
					if(deleteAll) {
						deleteRetry = false;
					} else if(result == 2) {
						continue;
					} else if(result == 3 || result == -1) {
						break;
					}
				}
				// Cleared before each attempt, so after a successful retry the next entry is asked
				// about again unless Delete all was chosen.
				deleteRetry = false;
				int ask;
				try {
					selected[i].delete();
				} catch(Exception e) {
					// NOP
				}
				// Exceptions from delete are ignored; the entry counts as deleted only when
				// VfsHelper no longer reports it as existing.
				final Boolean stillExists = VfsHelper.exists(selected[i], false);
				if(stillExists != null && stillExists.booleanValue()) {
					ChoiceDialog dlg = ChoiceDialog.createError(browser);
					dlg.setHelpId(Messages.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE_RETRY"));
					String message = Messages.getFormattedString(FileBrowserController.class, "ERROR_DELETE_ENTRY", new String[] { "(%entry%)" }, new String[] { VfsHelper.toDisplayName(selected[i], browser.getOpenOptions()) });
					dlg.setMessage(message);
					dlg.setCancelKey(KeyEvent.VK_ESCAPE);
					Messages.getDialogDecorator().decorate(dlg);
					dlg.addStandardButton(ChoiceDialog.RETRY);
					JButton skip = dlg.addStandardButton(ChoiceDialog.SKIP);
					skip.setEnabled(i+1 < selected.length);
					dlg.addStandardButton(ChoiceDialog.CANCEL);
					dlg.setDefaultButton(0);
					String modalKey = "Commons_FileSystemDialogDeleteRetry";
					Messages.registerModal(modalKey, dlg);
					ask = dlg.showDialog();
					Messages.unregisterModal(modalKey);
					if(ask == 0) {
						deleteRetry = true;
						// Going back one index makes the loop increment return to the same entry,
						// and deleteRetry skips the question for that second attempt.
						i--;
					} else if(ask == 2 || ask == -1) {
						break;
					}
				} else {
					deletedCount++;
				}
			} catch(Exception e) {
				// NOP
			}
		}
		// With 3 selected and 2 deleted, the single-or-multi message gets the count 2 and then ",
		// 1 " plus the FAILED text. Nothing is listed or shown when no entry was deleted.
		if(deletedCount > 0) {
			listDirectory(true);
			if(browser.getStatusBar() != null) {
				String message = null;
				if(deletedCount == 1) {
					message = Messages.getString(FileBrowserController.class, "ENTRY_DELETED_SINGLE");
				} else {
					message = Messages.getString(FileBrowserController.class, "ENTRY_DELETED_MULTI");
				}
				message = message.replaceAll("(%count%)", String.valueOf(deletedCount));
				if(deletedCount < selected.length) {
					message += ", " + (selected.length - deletedCount) + ' ' + Messages.getString(FileBrowserController.class, "FAILED");
				}
				browser.getStatusBar().showMessage(message, 5000);
			}
		}
	}

	/**
	 * On the event thread it starts a named thread with a RenamerRunner and returns. Off that
	 * thread it needs exactly one selected entry and opens the name dialog filled with the entry's
	 * current base name. The target is the parent URI plus "/" plus the typed name. Retry, 0,
	 * tries the same name again, and Cancel, 1, or -1 gives up.
	 */
	protected void renameEntry() {
		if(SwingUtilities.isEventDispatchThread()) {
			new Thread(new RenamerRunner(this), "[commons] VFS Renamer").start();
		} else {
			FileObject[] selected = browser.getSelectedEntries();
			if(selected != null && selected.length == 1) {
				String fileSep = "" + '/';
				String prompt = Messages.getString(FileBrowserController.class, "ASK_ENTER_ENTRY");
				String unallowed = Messages.getString(FileBrowserController.class, "UNALLOWED_CHARS");
				InputDialog dlgInput = InputDialog.create(browser, browser.buttonRename_I18N.getIcon(), prompt, unallowed);
				dlgInput.setHelpId(Messages.getHelpId("COMMONS_HELP_ID_INPUT_DIALOG_RENAME_ENTRY"));
				dlgInput.setCancelKey(KeyEvent.VK_ESCAPE);
				Messages.getDialogDecorator().decorate(dlgInput);
				dlgInput.setInput(selected[0].getName().getBaseName(), true);
				String modalKey = "Commons_FileSystemRename";
				Messages.registerModal(modalKey, dlgInput);
				int result = dlgInput.showDialog();
				Messages.unregisterModal(modalKey);
				if(result != InputDialog.OK) {
					return;
				}
				boolean renameOk = false;
				// The rename counts as done only when the target exists after moveTo. An exception
				// inside the loop is printed and ends the loop.
				do {
					try {
						OpenOptions options = browser.getOpenOptions();
						String newPathUri = selected[0].getParent().toString() + fileSep + dlgInput.getInput();
						final FileObject newPath = options.getFileSystemManager().resolveFile(newPathUri, browser.getOpenOptions());
						try {
							selected[0].moveTo(newPath);
						} catch(Exception e) {
							// NOP
						}
						final Boolean moved = VfsHelper.exists(newPath, false);
						// Errors thrown by moveTo are ignored, so this existence check is the only
						// test of whether the rename worked.
						if(moved != null && moved.booleanValue()) {
							renameOk = true;
							break;
						}
						int ask;
						ChoiceDialog dlg = ChoiceDialog.createError(browser);
						dlg.setHelpId(Messages.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_RENAME_RETRY"));
						String message = Messages.getFormattedString(FileBrowserController.class, "ERROR_RENAME_ENTRY", new String[] { "(%entry%)", "(%newentry%)" }, new String[] { VfsHelper.toDisplayPath(selected[0], browser.getOpenOptions()), dlgInput.getInput() });
						dlg.setMessage(message);
						dlg.setCancelKey(KeyEvent.VK_ESCAPE);
						Messages.getDialogDecorator().decorate(dlg);
						dlg.setSize(new Dimension(400, 220));
						dlg.addStandardButton(ChoiceDialog.RETRY);
						dlg.addStandardButton(ChoiceDialog.CANCEL);
						dlg.setDefaultButton(0);
						modalKey = "Commons_FileSystemDialogRenameRetry";
						Messages.registerModal(modalKey, dlg);
						ask = dlg.showDialog();
						Messages.unregisterModal(modalKey);
						if(ask == 1 || ask == -1) {
							break;
						}
					} catch(Exception e) {
						e.printStackTrace();
						break;
					}
				} while(true);
				// On success the directory is listed again with progress, and RENAME_SUCCESS is
				// shown when a status bar exists.
				if(renameOk) {
					listDirectory(true);
					if(browser.getStatusBar() != null) {
						String message = Messages.getString(FileBrowserController.class, "RENAME_SUCCESS");
						browser.getStatusBar().showMessage(message, 5000);
					}
				}
			}
		}
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		browser.popupMenu.removeAll();
		FileObject[] selected = browser.getSelectedEntries();
		if(selected != null && selected.length == 1) {

			JMenuItem item = new JMenuItem(Messages.getString(FileBrowserController.class, "ITEM_CREATE_DIR"));
			item.setEnabled(browser.buttonNew_I18N.isEnabled());
			item.setActionCommand(browser.buttonNew_I18N.getActionCommand());
			item.addActionListener(this);
			browser.popupMenu.add(item);

			item = new JMenuItem(Messages.getString(FileBrowserController.class, "ITEM_DELETE"));
			item.setEnabled(browser.buttonDelete_I18N.isEnabled());
			item.setActionCommand(browser.buttonDelete_I18N.getActionCommand());
			item.addActionListener(this);
			browser.popupMenu.add(item);

			item = new JMenuItem(Messages.getString(FileBrowserController.class, "ITEM_RENAME"));
			item.setEnabled(browser.buttonRename_I18N.isEnabled());
			item.setActionCommand(browser.buttonRename_I18N.getActionCommand());
			item.addActionListener(this);
			browser.popupMenu.add(item);

			browser.popupMenu.addSeparator();
			item = new JMenuItem(Messages.getString(FileBrowserController.class, "ITEM_RESCAN"));
			item.setEnabled(true);
			item.setActionCommand("rescan");
			item.addActionListener(this);
			browser.popupMenu.add(item);
		}
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
		//NOP
	}
}
