/*
 * Builds the table data for one directory listing and hands it over by adding a single Object[][]
 * to the shared rows Vector. Entries go through listFiltered when the panel has a filter and are
 * then sorted with FileArrays.sort. Each entry becomes a row of file cell, type, size, description
 * and modification date. When the directory has a parent, row 0 holds the parent entry. A null
 * directory adds an empty table, and an exception leaves rows empty.
 */
package com.lf.commons.ui.filebrowser;

import com.lf.commons.core.Messages;
import com.lf.commons.files.FileArrays;
import com.lf.commons.files.FileFilter;
import com.lf.commons.files.LocalFileInfo;
import com.lf.commons.ui.table.FileCell;
import com.lf.commons.filebrowser.BrowserPanel;
import com.lf.vfslib.pool.VfsHelper;

import java.awt.Cursor;
import java.util.Date;
import java.util.Vector;

import org.apache.commons.vfs2.FileObject;

class RowLoader implements Runnable {
	final FileObject dir;
	final Vector rows;
	final FileBrowserController owner;

	RowLoader(FileBrowserController controller, FileObject directory, Vector rowData) {
		owner = controller;
		dir = directory;
		rows = rowData;
	}

	@Override
	public void run() {
		try {
			if(dir != null) {
				owner.browser.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				final FileObject parent = VfsHelper.getParent(dir);
				final FileFilter filter = owner.browser.getFileFilter();
				final FileObject[] entries = (filter != null ? FileBrowserController.listFiltered(dir, filter) : VfsHelper.getChildren(dir));
				final FileObject[] entriesSorted = FileArrays.sort(entries, false);
				LocalFileInfo localFileInfo = null;
				// Local file info for descriptions is fetched only when the URLLocalData property
				// is true; otherwise null is passed to getDescription.
				Boolean localMode = (Boolean)Messages.getProperty("URLLocalData", Boolean.FALSE);
				if(localMode.booleanValue()) {
					localFileInfo = LocalFileInfo.getInstance();
				}
				Date modificationDate;
				String description;
				Long size;
				// With a parent, the rows shift down by one: 3 entries give 4 rows, and sorted
				// entry i goes to row i+1.
				int rowOffset = (parent != null ? 1 : 0);
				Object[][] values = new Object[entriesSorted.length + rowOffset][owner.browser.columns.length];
				if(parent != null) {
					modificationDate = null;
					// When the modification time can't be read, the date cell stays null instead
					// of failing the whole listing.
					try {
						modificationDate = new Date(VfsHelper.getLastModified(parent).longValue());
					} catch(Exception e) {
						// NOP
					}
					description = VfsHelper.getDescription(parent, localFileInfo);
					size = VfsHelper.getSize(parent, 0L);
					values[0][0] = FileCell.create(BrowserPanel.PARENT_ENTRY, owner.browser.getOpenOptions());
					values[0][1] = VfsHelper.getType(parent);
					values[0][2] = size;
					values[0][3] = description;
					values[0][4] = modificationDate;
				}
				for(int i=0; i<entriesSorted.length; i++) {
					modificationDate = null;
					try {
						modificationDate = new Date(VfsHelper.getLastModified(entriesSorted[i]).longValue());
					} catch(Exception e) {
						// NOP
					}
					description = VfsHelper.getDescription(entriesSorted[i], localFileInfo);
					size = VfsHelper.getSize(entriesSorted[i], 0L);
					values[i+rowOffset][0] = FileCell.create(entriesSorted[i], owner.browser.getOpenOptions());
					values[i+rowOffset][1] = VfsHelper.getType(entriesSorted[i]);
					values[i+rowOffset][2] = size;
					values[i+rowOffset][3] = description;
					values[i+rowOffset][4] = modificationDate;
				}
				rows.addElement(values);
			} else {
				rows.addElement(new Object[0][owner.browser.columns.length]);
			}
		} catch(Exception e) {
			e.printStackTrace();
			// Emptying rows after an error leaves the reader of the Vector with no table rather
			// than a partial one.
			rows.removeAllElements();
		}
	}
}
