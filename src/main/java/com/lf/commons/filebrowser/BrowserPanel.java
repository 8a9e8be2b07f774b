package com.lf.commons.filebrowser;

import javax.swing.JPanel;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.VFS;

/**
 * A file browser panel: a folder tree, the file table and a list of places.
 */
public class BrowserPanel extends JPanel {
    /** The placeholder for the parent folder in the first table row. */
    public static final FileObject PARENT_ENTRY = placeholder("parent");
    public static final FileObject PARENT_FILE = PARENT_ENTRY;
    /** The placeholder child of a tree node whose folders are not listed yet. */
    public static final FileObject LOADING_NODE = placeholder("loading");

    private static FileObject placeholder(String name) {
        try {
            return VFS.getManager().resolveFile("ram:///.placeholder/" + name);
        }
        catch (FileSystemException e) {
            throw new IllegalStateException(e);
        }
    }
}
