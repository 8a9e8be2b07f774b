package com.lf.commons.messages;

import com.lf.commons.i18n.I18nResources;
import com.lf.commons.i18n.LocaleCode;
import com.lf.commons.i18n.TextTable;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.vfs2.FileObject;

/**
 * 	Builds a library's message catalog from the messages.conf of each locale folder under its
 * 	i18n root (same line format as texts.conf).
 */
public class MessageLoader {

	/**
	 * 	@param	library		The library name, the prefix of its codes (e.g. "VFSLIB").
	 * 	@param	i18nPath	The i18n root (e.g. "com.lf.vfslib.core.i18n").
	 * 	@param	owner		The object whose class loader holds the resources.
	 * 	@return	The catalog; locales without a messages.conf have no messages.
	 */
	public static MessageCatalog load(String library, String i18nPath, Object owner) throws Exception {
		Map<LocaleCode, TextTable> messages = new Hashtable<LocaleCode, TextTable>();
		// Subcodes are left out because only real folders have a messages.conf to read.
		for (LocaleCode locale : I18nResources.getSupportedLocales(i18nPath, owner, false)) {
			FileObject file = I18nResources.getLocaleFolder(i18nPath, locale, owner).getChild("messages.conf");
			// getChild gives null when the folder has no such file, and that locale is then left
			// out of the map.
			if (file == null) continue;
			TextTable table = new TextTable();
			InputStream in = file.getContent().getInputStream();
			try {
				table.load(in);
			} finally {
				// TextTable.load does not close its stream, so it is closed here even when reading
				// fails.
				in.close();
			}
			messages.put(locale, table);
		}
		return new MessageCatalog(library, messages);
	}
}
