package com.lf.commons.files;

import java.io.File;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.vfs2.FileObject;

/**
 * Descriptions of local files as the desktop gives them.
 */
public class LocalFileInfo {
	protected static LocalFileInfo instance = null;

	/**
	 * Synchronized so that threads racing on the first call all get the one instance.
	 */
	public static synchronized LocalFileInfo getInstance() {
		if(instance == null) {
			instance = new LocalFileInfo();
		}
		return instance;
	}

	/**
	 * @return	The system's type description of a local file, or null for other files.
	 */
	public String getDescription(FileObject fo) {
		if(!"file".equals(fo.getName().getScheme())) {
			return null;
		}
		// Only the "file" scheme has a path that java.io.File can name, hence the scheme check.
		return FileSystemView.getFileSystemView().getSystemTypeDescription(new File(fo.getName().getPath()));
	}
}
