package com.lf.commons.files;

import org.apache.commons.vfs2.FileObject;

/**
 * A file filter by name extension, with the description a filter combo shows. A filter without
 * extensions accepts every file.
 */
public class FileFilter {
	protected final String description;
	protected final String[] extensions;

	/**
	 * @param	description	The text shown for the filter, e.g. "Text files (*.txt)".
	 * @param	extensions	The accepted extensions without the dot, e.g. "txt"; case is ignored.
	 */
	public FileFilter(String description, String... extensions) {
		this.description = description;
		this.extensions = extensions;
	}

	/**
	 * An empty extension list accepts every file, directories included, without reading the name.
	 */
	public boolean accept(FileObject fo) {
		if(extensions.length == 0) {
			return true;
		}
		String name = fo.getName().getBaseName().toLowerCase();
		for(String ext : extensions) {
			// '.' joined with a String gives ".txt", so "txt" matches "a.txt" but not "atxt". Both
			// sides are lower-cased, so "A.TXT" matches as well.
			if(name.endsWith('.' + ext.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return description;
	}
}
