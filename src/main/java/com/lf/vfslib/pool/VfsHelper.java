package com.lf.vfslib.pool;

import com.lf.commons.files.LocalFileInfo;
import com.lf.commons.ui.table.FileCell;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileType;

/**
 * Static helpers for file objects. None throws: each gives its fallback value (the last
 * argument) or null when the file can't answer.
 */
public class VfsHelper 
{
	/**
	 * @return	The URI to show for the file, without a password.
	 */
	public static String toDisplayPath( FileObject fo, OpenOptions options )
	{
		// A null file gives null.
		return (fo != null) ? fo.getName().getFriendlyURI() : null;
	}
	
	public static String getDisplayName( FileObject fo, OpenOptions options )
	{
		// The whole friendly URI, not the base name.
		return toDisplayPath(fo, options);
	}
	
	/**
	 * @return	The base name of the file, or the display path of a root, whose base name is empty.
	 */
	public static String toDisplayName( FileObject fo, OpenOptions options )
	{
		if( fo == null )
			return null;
		String name = fo.getName().getBaseName();
		return name.isEmpty() ? toDisplayPath(fo, options) : name;
	}
	
	/**
	 * @return	The children of the folder, or null when they can't be listed.
	 */
	public static FileObject[] getChildren( FileObject fo )
	{
		try
		{
			// A null file also lands in the catch, as a NullPointerException, and gives null. The
			// same holds for the helpers below.
			return fo.getChildren();
		}catch(Exception e)
		{
			return null;
		}
	}
	
	public static FileObject[] listChildren( FileObject fo )
	{
		return getChildren(fo);
	}
	
	public static FileObject getParent( FileObject fo )
	{
		try
		{
			return fo.getParent();
		}catch(Exception e)
		{
			return null;
		}
	}
	
	/**
	 * @return	The last modified time, or null when it isn't known (for example for folders).
	 */
	public static Long getLastModified( FileObject fo )
	{
		try
		{
			// Folders and files without a known time throw here (DriveFile does for a missing
			// date), which gives null.
			return Long.valueOf(fo.getContent().getLastModifiedTime());
		}catch(Exception e)
		{
			return null;
		}
	}
	
	public static long getLastModified( FileObject fo, long def )
	{
		Long time = getLastModified(fo);
		return (time != null) ? time.longValue() : def;
	}
	
	/**
	 * @return	The content size, or def for folders and files whose size isn't known.
	 */
	public static Long getSize( FileObject fo, long def )
	{
		try
		{
			// Only types with content are asked for a size, so a folder gives def without an
			// exception.
			if ( fo.getType().hasContent() )
				return Long.valueOf(fo.getContent().getSize());
		}catch(Exception e)
		{
		}
		return Long.valueOf(def);
	}
	
	/**
	 * @return	The type cell: the type's name with the folder or file icon.
	 */
	public static FileCell getIconCell( FileObject fo )
	{
		FileCell cell = FileCell.create(fo);
		try
		{
			cell.text = fo.getType().getName();
		}catch(Exception e)
		{
			// Left null when the type can't be read; the tooltip follows the text.
			cell.text = null;
		}
		cell.tooltip = cell.text;
		return cell;
	}
	
	public static Object getType( FileObject fo )
	{
		return getIconCell(fo);
	}
	
	/**
	 * @return	The local system's description when local info is given and the file is local,
	 * 			else the content type guessed from the name, or the type's name for folders.
	 */
	public static String getDescription( FileObject fo, LocalFileInfo info )
	{
		try
		{
			// The local info may have no answer for the file; the name-based guess then fills in.
			String description = (info != null) ? info.getDescription(fo) : null;
			if ( description == null )
				description = isFolder(fo, false) ? fo.getType().getName() : fo.getContent().getContentInfo().getContentType();
			return description;
		}catch(Exception e)
		{
			return null;
		}
	}
	
	public static boolean isFolder( FileObject fo, boolean def )
	{
		try
		{
			// True for FOLDER and for FILE_OR_FOLDER, so an entry that may be either counts as a
			// folder.
			return fo.getType().hasChildren();
		}catch(Exception e)
		{
			return def;
		}
	}
	
	public static boolean isFile( FileObject fo, boolean def )
	{
		try
		{
			// FILE_OR_FOLDER is not a file here, though isFolder counts it.
			return fo.getType() == FileType.FILE;
		}catch(Exception e)
		{
			return def;
		}
	}
	
	public static boolean isWriteable( FileObject fo, boolean def )
	{
		try
		{
			return fo.isWriteable();
		}catch(Exception e)
		{
			return def;
		}
	}
	
	public static Boolean exists( FileObject fo, boolean def )
	{
		try
		{
			// Never null: a failure gives def, boxed.
			return Boolean.valueOf(fo.exists());
		}catch(Exception e)
		{
			return Boolean.valueOf(def);
		}
	}
	
	public static boolean checkCapability( FileObject fo, Capability capability, boolean def )
	{
		try
		{
			// Asks the file's file system, so the answer is the same for every file in it.
			return fo.getFileSystem().hasCapability(capability);
		}catch(Exception e)
		{
			return def;
		}
	}
}
