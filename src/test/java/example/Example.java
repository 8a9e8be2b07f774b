/*
 * Exercises each library feature once and prints what it returns: supported locales, a class text,
 * the licence load, S3 registration on a new manager and an XPath value from library.xml. A
 * refused licence only prints its message, so the rest still runs. The folder is resolved through
 * OpenOptions on the main thread, then a window with BrowserPanel and FileBrowserPanel is built on
 * the Swing event thread and shown on that folder.
 */
package example;

import com.lf.commons.filebrowser.BrowserPanel;
import com.lf.commons.ui.filebrowser.FileBrowserPanel;
import com.lf.commons.web.xml.AbstractXmlDocument;
import com.lf.vfslib.VfsProviderRegistry;
import com.lf.vfslib.core.VfsLib;
import com.lf.vfslib.pool.OpenOptions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.impl.DefaultFileSystemManager;

/**
 * A short example: library texts, a licence file and a provider registration (both refused
 * without a valid licence), an XML document read by XPath, and a window with both browser panels.
 * Arguments: [folder to browse] [licence file].
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// Defaults are the current folder and vfslib.lic; the folder is made absolute so the
		// window title and home URI hold a full path.
		File folder = new File(args.length > 0 ? args[0] : ".").getAbsoluteFile();
		File licence = new File(args.length > 1 ? args[1] : "vfslib.lic");

		System.out.println("Locales: " + VfsLib.getInstance().getSupportedLocales(false));
		System.out.println("Trial title: " + VfsLib.getClassText(VfsProviderRegistry.class, "TRIAL_HINT_TITLE"));

		VfsProviderRegistry registry = VfsProviderRegistry.getInstance();
		try {
			registry.loadFromFile(licence);
			System.out.println("Licence loaded from " + licence);
		} catch (IllegalArgumentException e) {
			System.out.println("Licence refused: " + e.getMessage());
		}
		System.out.println("S3 provider: " + registry.registerS3(new DefaultFileSystemManager()));

		// library.xml is looked up next to this class on the class path.
		URL xml = Example.class.getResource("library.xml");
		AbstractXmlDocument doc = new AbstractXmlDocument(xml, "library") {};
		// The stream is closed once parsed, and the XPath query then runs on the parsed document.
		try (InputStream in = new BufferedInputStream(xml.openStream())) {
			doc.parse(in);
		}
		System.out.println("XML provider for s3: " + doc.selectElementValue("/library/provider[@scheme='s3']"));

		OpenOptions.Manager manager = new OpenOptions.Manager();
		manager.init();
		// The folder's file URI becomes the home URI, resolved below before any window exists.
		final OpenOptions options = new OpenOptions(manager, new FileSystemOptions(), folder.toURI().toString());
		final FileObject dir = manager.resolveFile(options.getHomeUri(), options);
		// Swing components are created and shown only on the event dispatch thread.
		SwingUtilities.invokeLater(() -> {
			BrowserPanel browser = new BrowserPanel(options);
			FileBrowserPanel fileBrowser = new FileBrowserPanel(options);
			JFrame frame = new JFrame("vfslib example: " + folder);
			frame.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, browser, fileBrowser));
			// Closing the window ends the program.
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setSize(1200, 600);
			frame.setVisible(true);
			browser.showDirectory(dir, true);
			fileBrowser.setDirectory(dir);
		});
	}
}
