package com.lf.commons.filebrowser;

import org.apache.commons.vfs2.FileObject;

import com.lf.commons.files.LocalFileInfo;
import com.lf.vfslib.pool.VfsHelper;

/**
 * The file browser's descriptions of files, and the owner of its reading texts
 * (MSG_READING, MSG_READ_ERROR).
 */
public final class FileBrowser {
    /**
     * Never instantiated; BrowserPanel looks up MSG_READING under this class's name.
     */
    private FileBrowser() {
    }

    /**
     * @return The desktop's description of a local file, else its content type, "folder" for
     *         folders, or null when there is none.
     */
    public static String describe(FileObject file) {
        return VfsHelper.getDescription(file, LocalFileInfo.getInstance());
    }
}
