package com.lf.commons.files;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

import com.lf.vfslib.pool.VfsHelper;

/**
 * Helpers for arrays of file objects (the arrays must not be null).
 */
public class FileArrays {

	/**
	 * @return	The files in their order, without the hidden ones unless showHidden is true.
	 */
	public static FileObject[] filter(FileObject[] files, boolean showHidden) throws FileSystemException {
		List<FileObject> kept = new ArrayList<FileObject>(files.length);
		for(FileObject file : files) {
			// isHidden may throw FileSystemException, which ends the whole call with no partial
			// result.
			if(showHidden || !file.isHidden()) {
				kept.add(file);
			}
		}
		return kept.toArray(new FileObject[kept.size()]);
	}

	/**
	 * @return	A sorted copy: folders first, then by name ignoring case; all reversed if descending.
	 */
	public static FileObject[] sort(FileObject[] files, boolean descending) {
		// false sorts before true, so folders (mapped to false) come first.
		Comparator<FileObject> order = Comparator.comparing((FileObject f) -> !VfsHelper.isFolder(f, false))
				.thenComparing(f -> f.getName().getBaseName(), String.CASE_INSENSITIVE_ORDER);
		// The caller's array keeps its order. Descending reverses both keys, so folders come last.
		FileObject[] sorted = files.clone();
		Arrays.sort(sorted, descending ? order.reversed() : order);
		return sorted;
	}
}
