package com.lf.commons.ui.table;

import com.lf.commons.core.Messages;
import com.lf.commons.filebrowser.BrowserPanel;
import com.lf.vfslib.pool.OpenOptions;
import com.lf.vfslib.pool.VfsHelper;

import javax.swing.Icon;
import javax.swing.UIManager;

import org.apache.commons.vfs2.FileObject;

/**
 * A table or tree cell for a file: its text, tool tip and icon, and the file it stands for.
 */
public class FileCell {
	public String text = null;
	public String tooltip = null;
	public Icon icon = null;
	public FileObject file = null;

	public static FileCell create(FileObject file) {
		return create(file, null);
	}

	/**
	 * The parent and loading placeholders of the browser panel get their own texts.
	 */
	public static FileCell create(FileObject file, OpenOptions options) {
		FileCell cell = new FileCell();
		cell.file = file;
		// Identity test against the loading placeholder; its cell gets text only, with no tool tip
		// and no icon.
		if(file == BrowserPanel.LOADING_NODE) {
			cell.text = Messages.getString(BrowserPanel.class, "LOADING");
			return cell;
		}
		// The parent marker is shown as "..", with no tool tip and the folder icon.
		boolean parent = (file == BrowserPanel.PARENT_ENTRY);
		cell.text = parent ? ".." : VfsHelper.toDisplayName(file, options);
		cell.tooltip = parent ? null : VfsHelper.toDisplayPath(file, options);
		// Any file that is not a folder, and not the parent entry, gets the file icon.
		cell.icon = UIManager.getIcon(parent || VfsHelper.isFolder(file, false) ? "FileView.directoryIcon" : "FileView.fileIcon");
		return cell;
	}

	@Override
	public String toString() {
		return this.text;
	}
}
