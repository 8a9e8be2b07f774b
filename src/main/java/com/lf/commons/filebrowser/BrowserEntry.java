package com.lf.commons.filebrowser;

import org.apache.commons.vfs2.FileObject;

import com.lf.vfslib.pool.Location;
import com.lf.vfslib.pool.VfsHelper;

/**
 * A place in the browser's list: a file or folder, or a location that is resolved when it is opened.
 */
public class BrowserEntry {
    /**
     * Each constructor sets exactly one of file and location; openPlace picks its task by which is
     * set.
     */
    final FileObject file;
    final Location location;

    public BrowserEntry(FileObject file) {
        this.file = file;
        this.location = null;
    }

    public BrowserEntry(Location location) {
        this.file = null;
        this.location = location;
    }

    /**
     * @return The text the list shows: the file's path or the location's URI.
     */
    public String toString() {
        // The file wins when both are set.
        return (file != null) ? VfsHelper.toDisplayPath(file, null) : String.valueOf(location);
    }
}
