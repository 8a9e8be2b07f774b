package com.lf.commons.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.VFS;
import org.apache.commons.vfs2.provider.res.ResourceFileSystemConfigBuilder;

/**
 * 	Locates internationalized resources. An i18n root is a package-style path such as
 * 	"com.lf.vfslib.core.i18n"; each locale has a folder "&lt;lang&gt;_&lt;country&gt;" below it
 * 	(e.g. com/lf/vfslib/core/i18n/eng_US/) holding its texts.conf and messages.conf.
 */
public class I18nResources {

	/**
	 * 	Get the folder of a locale, found through the owner's class loader (VFS "res:" scheme), so
	 * 	it works from a class folder and from a jar.
	 * 
	 * 	@param	i18nPath	The i18n root.
	 * 	@param	locale		The locale.
	 * 	@param	owner		The object whose class loader holds the resources.
	 * 	@return	The folder.
	 * 	@throws	FileSystemException	when the folder does not exist.
	 */
	public static FileObject getLocaleFolder(String i18nPath, LocaleCode locale, Object owner) throws FileSystemException {
		// "com.lf.vfslib.core.i18n" with eng_US resolves "res:com/lf/vfslib/core/i18n/eng_US";
		// LocaleCode.toString supplies the folder name.
		return resolve(i18nPath.replace('.', '/') + '/' + locale, owner);
	}

	/**
	 * 	@param	i18nPath		The i18n root.
	 * 	@param	owner			The object whose class loader holds the resources.
	 * 	@param	includeSubcodes	True to add the subcodes of each locale after it.
	 * 	@return	The locales that have a folder under the root, ordered by folder name (empty when
	 * 			the root can't be found).
	 */
	public static Vector<LocaleCode> getSupportedLocales(String i18nPath, Object owner, boolean includeSubcodes) {
		Vector<LocaleCode> locales = new Vector<LocaleCode>();
		try {
			Vector<String> names = new Vector<String>();
			// Only folders count; files lying directly in the root are skipped.
			for (FileObject folder : resolve(i18nPath.replace('.', '/'), owner).getChildren()) {
				if (folder.getType() == FileType.FOLDER) names.add(folder.getName().getBaseName());
			}
			// Sorting before the codes are built orders the result by folder name, not by the
			// order VFS lists children.
			Collections.sort(names);
			for (String name : names) {
				int sep = name.indexOf('_');
				// A name without '_' is a language alone: "eng" becomes lang "eng" with no
				// country.
				LocaleCode code = (sep < 0) ? new LocaleCode(name, null) : new LocaleCode(name.substring(0, sep), name.substring(sep + 1));
				locales.add(code);
				if (includeSubcodes) {
					for (LocaleCode sub : LocaleCode.getSubcodes(code)) {
						// A subcode already in the list is not added again.
						if (!locales.contains(sub)) locales.add(sub);
					}
				}
			}
		} catch (Exception e) {
			// No root, no locales
		}
		return locales;
	}

	/**
	 * 	The class's own resources: the text of key in the properties file named after the class
	 * 	beside it (e.g. a/B.properties for class a.B).
	 * 
	 * 	@param	c	The class owning the text.
	 * 	@param	key	The text key (without the class name).
	 * 	@return	The text, or null when the class has no such file or text.
	 */
	public static String getClassText(Class c, String key) throws IOException {
		// The relative name resolves in the class's own package folder. Properties.load reads the
		// stream as ISO 8859-1, unlike the UTF-8 texts files.
		InputStream in = c.getResourceAsStream(c.getSimpleName() + ".properties");
		if (in == null) return null;
		try {
			Properties texts = new Properties();
			texts.load(in);
			return texts.getProperty(key);
		} finally {
			in.close();
		}
	}

	private static FileObject resolve(String path, Object owner) throws FileSystemException {
		FileSystemOptions options = new FileSystemOptions();
		// The owner's class loader decides which jar or class folder "res:" searches.
		ResourceFileSystemConfigBuilder.getInstance().setClassLoader(options, owner.getClass().getClassLoader());
		return VFS.getManager().resolveFile("res:" + path, options);
	}
}
