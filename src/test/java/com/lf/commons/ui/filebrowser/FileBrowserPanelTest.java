/*
 * Drives a FileBrowserPanel inside a real JFrame through its buttons, table, filter combo, popup
 * menu and dialogs, and checks listings, folder creation, deletion, renaming, button states and
 * error display; one test also times DelayedTask. Most reads and changes of Swing state go through
 * ui, which runs a Callable on the event thread and hands back its result or its failure. Listing
 * and file work finish later, so tests poll with until or dialog every 50 ms instead of asserting
 * at once. Panel tests call open first, and close disposes the frame and closes the manager after
 * every test.
 */
package com.lf.commons.ui.filebrowser;

import static org.junit.jupiter.api.Assertions.*;

import com.lf.commons.dialogs.ChoiceDialog;
import com.lf.commons.dialogs.InputDialog;
import com.lf.commons.files.FileFilter;
import com.lf.commons.ui.DelayedTask;
import com.lf.commons.ui.table.FileCell;
import com.lf.vfslib.pool.OpenOptions;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.LockSupport;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.apache.commons.vfs2.FileSystemOptions;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileBrowserPanelTest {
	@TempDir
	Path root;
	/**
	 * Set by open to root/home, and null in tests that never call open.
	 */
	Path home;
	/**
	 * Initialised in open and closed after each test; showsTheReadError also calls its resolveFile
	 * directly.
	 */
	OpenOptions.Manager manager = new OpenOptions.Manager();
	FileBrowserPanel panel;
	JFrame frame;

	/** A window with the panel, gone home to root/home (sub/, a.txt, b.log). */
	void open(FileFilter... filters) throws Exception {
		home = Files.createDirectories(root.resolve("home"));
		Files.createDirectory(home.resolve("sub"));
		Files.writeString(home.resolve("a.txt"), "a");
		Files.writeString(home.resolve("b.log"), "bb");
		manager.init();
		OpenOptions options = new OpenOptions(manager, new FileSystemOptions(), home.toUri().toString());
		// The panel and frame are built on the event thread, like every other use of the panel
		// here.
		ui(() -> {
			panel = new FileBrowserPanel(options, filters);
			frame = new JFrame();
			frame.add(panel);
			frame.setSize(800, 400);
			frame.setVisible(true);
			return null;
		});
		// Clicking Home loads the listing; the expected order puts '..' first, then the folder,
		// then the files by name, and later assertions on names rely on that order.
		click(panel.buttonHome_I18N);
		until(() -> names().equals(List.of("..", "sub", "a.txt", "b.log")));
	}

	@AfterEach
	void close() throws Exception {
		ui(() -> {
			// frame stays null in a test that never opens the panel, such as the DelayedTask test.
			if(frame != null) {
				frame.dispose();
			}
			return null;
		});
		manager.close();
	}

	@Test
	void listsFiltersAndMoves() throws Exception {
		// Index 1 of the combo is the Text filter with extension txt.
		open(new FileFilter("All files"), new FileFilter("Text", "txt"));
		ui(() -> {
			panel.comboFilter.setSelectedIndex(1);
			return null;
		});
		// The filter hides b.log but keeps the folder and the '..' entry.
		until(() -> names().equals(List.of("..", "sub", "a.txt")));
		// Row 1 is sub, and double-clicking a folder enters it; sub is empty, so only '..' is
		// left.
		doubleClick(1);
		until(() -> names().equals(List.of("..")) && panel.getCurrentDirectory().getName().getBaseName().equals("sub"));
		// Row 0 is '..', which returns to home with the Text filter still applied.
		doubleClick(0);
		until(() -> names().equals(List.of("..", "sub", "a.txt")));
		// Up from home shows root, whose listing contains home.
		click(panel.buttonUp_I18N);
		until(() -> names().contains("home") && panel.getCurrentDirectory().getName().getPath().equals(root.toString()));
		click(panel.buttonHome_I18N);
		until(() -> names().contains("sub") && panel.getCurrentDirectory().getName().getPath().equals(home.toString()));
	}

	@Test
	void createsFolderRefusingBadNames() throws Exception {
		open();
		click(panel.buttonNew_I18N);
		InputDialog input = dialog(InputDialog.class);
		// Both the empty name and the one with a colon must leave the default button disabled; the
		// refused name is the assertion message, so a failure shows which one passed.
		for(String refused : new String[] { "", "a:b" }) {
			assertFalse(ui(() -> {
				input.setInput(refused, false);
				return input.getRootPane().getDefaultButton().isEnabled();
			}), refused);
		}
		ui(() -> {
			// A valid name enables the default button, and clicking it confirms the dialog.
			input.setInput("new", false);
			input.getRootPane().getDefaultButton().doClick();
			return null;
		});
		until(() -> names().contains("new") && panel.getStatusBar().getText().equals("Folder created"));
		assertTrue(Files.isDirectory(home.resolve("new")));
	}

	@Test
	void deletesTwoWithDeleteAll() throws Exception {
		open();
		// Rows 2 and 3 are a.txt and b.log.
		select(2, 3);
		click(panel.buttonDelete_I18N);
		ChoiceDialog question = dialog(ChoiceDialog.class);
		ui(() -> {
			// "Delete all" answers once for both entries, so no second question is shown.
			button(question, "Delete all").doClick();
			return null;
		});
		until(() -> names().equals(List.of("..", "sub")) && panel.getStatusBar().getText().equals("2 entries deleted"));
		assertFalse(Files.exists(home.resolve("a.txt")) || Files.exists(home.resolve("b.log")));
	}

	@Test
	void closingTheQuestionKeepsTheEntry() throws Exception {
		open();
		select(2, 2);
		click(panel.buttonDelete_I18N);
		ChoiceDialog question = dialog(ChoiceDialog.class);
		ui(() -> {
			// Closes the question the way the window's close control would, without choosing any
			// answer.
			question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		until(() -> !question.isShowing());
		// An empty round trip through the event queue lets events queued after the close be
		// handled before the file is checked.
		ui(() -> null);
		assertTrue(Files.exists(home.resolve("a.txt")));
	}

	@Test
	void renames() throws Exception {
		open();
		select(2, 2);
		click(panel.buttonRename_I18N);
		InputDialog input = dialog(InputDialog.class);
		ui(() -> {
			// The dialog opens holding the selected entry's name.
			assertEquals("a.txt", input.getInput());
			input.setInput("c.txt", false);
			input.getRootPane().getDefaultButton().doClick();
			return null;
		});
		// The listing is sorted again, so c.txt now follows b.log.
		until(() -> names().equals(List.of("..", "sub", "b.log", "c.txt")));
		assertTrue(Files.exists(home.resolve("c.txt")));
	}

	@Test
	void renameToAnUnresolvableNameEnds() throws Exception {
		open();
		select(2, 2);
		click(panel.buttonRename_I18N);
		InputDialog input = dialog(InputDialog.class);
		ui(() -> {
			// The test expects this name not to resolve; it only checks that the rename work ends
			// and that a.txt is left in place.
			input.setInput("50%.txt", false);
			input.getRootPane().getDefaultButton().doClick();
			return null;
		});
		// Waits until no thread named "[commons] VFS Renamer" is alive, so the failed rename must
		// still let its thread finish.
		until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("[commons] VFS Renamer")));
		assertTrue(Files.exists(home.resolve("a.txt")));
	}

	@Test
	void buttonsAndPopupFollowTheSelection() throws Exception {
		open();
		// The digits follow buttons(): with nothing selected, Delete and Rename are off and New,
		// Up and Home are on.
		assertEquals("00111", buttons());
		select(2, 2);
		// With one file selected, all five are on, and the name field shows that file's name.
		assertEquals("11111", buttons());
		assertEquals("a.txt", ui(() -> panel.textFieldFileName.getText()));
		select(2, 3);
		// With two rows selected, Rename turns off, and the field lists each name in double
		// quotes, separated by a space.
		assertEquals("10111", buttons());
		assertEquals("\"a.txt\" \"b.log\"", ui(() -> panel.textFieldFileName.getText()));
		// Row 0 is '..', which enables neither Delete nor Rename.
		select(0, 0);
		assertEquals("00111", buttons());
		select(1, 1);
		// c.txt is written behind the panel's back, so it shows only after a refresh.
		Files.writeString(home.resolve("c.txt"), "made outside");
		List<String> items = ui(() -> {
			panel.popupMenu.show(panel.table, 5, 5);
			List<String> texts = new ArrayList<String>();
			for(Component c : panel.popupMenu.getComponents()) {
				// Each menu item is recorded as its text followed by its enabled flag; any other
				// component, such as the separator, is recorded as "-".
				texts.add(c instanceof JMenuItem ? ((JMenuItem)c).getText() + c.isEnabled() : "-");
			}
			panel.popupMenu.setVisible(false);
			return texts;
		});
		assertEquals(List.of("New foldertrue", "Deletetrue", "Renametrue", "-", "Refreshtrue"), items);
		// Component 4 is Refresh, which rereads the directory and picks up c.txt.
		click((JMenuItem)panel.popupMenu.getComponent(4));
		until(() -> names().equals(List.of("..", "sub", "a.txt", "b.log", "c.txt")));
	}

	@Test
	void showsTheReadError() throws Exception {
		open();
		ui(() -> {
			// Points the panel at a directory that does not exist; the listing empties and the
			// status bar shows the read error.
			panel.setDirectory(manager.resolveFile(home.resolve("missing").toUri().toString()));
			return null;
		});
		until(() -> names().isEmpty() && panel.getStatusBar().getText().contains("could not be read"));
	}

	@Test
	void delayedTaskStartsOnlyForSlowWorkAndBeforeTheEnd() throws Exception {
		// A synchronized Vector, because the task's actions may add entries from threads other
		// than the test's.
		List<String> steps = new Vector<String>();
		// The work ends well within the delay of 200, so after 400 ms only work and end have run
		// and start never did.
		DelayedTask.create(1, () -> steps.add("start"), 200, () -> steps.add("work"), () -> steps.add("end")).start();
		Thread.sleep(400);
		assertEquals(List.of("work", "end"), steps);
		steps.clear();
		DelayedTask.create(1, () -> steps.add("start"), 200, () -> {
			// The work parks for 600 ms, longer than the delay, so start must run, and it must run
			// before end.
			LockSupport.parkNanos(600_000_000L);
			steps.add("work");
		}, () -> steps.add("end")).start();
		until(() -> steps.contains("end"));
		assertEquals(List.of("start", "work", "end"), steps);
	}

	/** Enabled flags of Delete, Rename, New, Up, Home. */
	String buttons() throws Exception {
		return ui(() -> {
			String s = "";
			for(AbstractButton b : new AbstractButton[] { panel.buttonDelete_I18N, panel.buttonRename_I18N, panel.buttonNew_I18N, panel.buttonUp_I18N, panel.buttonHome_I18N }) {
				// Each enabled button adds "1" and each disabled one adds "0", so "10111" means
				// only Rename is off.
				s += b.isEnabled() ? "1" : "0";
			}
			return s;
		});
	}

	void doubleClick(int row) throws Exception {
		ui(() -> {
			Rectangle cell = panel.table.getCellRect(row, 0, true);
			// Aims 2 pixels inside the row's first cell; a click count of 2 makes the event a
			// double-click, and it is sent straight to the table without a real mouse.
			panel.table.dispatchEvent(new MouseEvent(panel.table, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 2, cell.y + 2, 2, false));
			return null;
		});
	}

	void select(int from, int to) throws Exception {
		ui(() -> {
			// Selects rows from to to, both included, and replaces any earlier selection.
			panel.table.setRowSelectionInterval(from, to);
			return null;
		});
	}

	List<String> names() throws Exception {
		return ui(() -> {
			List<String> names = new ArrayList<String>();
			// Reads the panel's own row data, whose first column holds a FileCell carrying the
			// shown name.
			for(Object[] row : panel.tableData) {
				names.add(((FileCell)row[0]).text);
			}
			return names;
		});
	}

	static void click(AbstractButton button) throws Exception {
		ui(() -> {
			button.doClick();
			return null;
		});
	}

	static AbstractButton button(Container c, String text) {
		for(Component child : c.getComponents()) {
			// Searches depth-first through nested containers and returns the first button with
			// exactly this text, or null.
			AbstractButton found = (child instanceof AbstractButton && text.equals(((AbstractButton)child).getText())) ? (AbstractButton)child
					: (child instanceof Container ? button((Container)child, text) : null);
			if(found != null) {
				return found;
			}
		}
		return null;
	}

	static <T extends JDialog> T dialog(Class<T> type) throws Exception {
		// The dialog is opened by an earlier click and may show up later, so open windows are
		// polled every 50 ms, 200 times, which is about 10 seconds.
		for(int i=0; i<200; i++, Thread.sleep(50)) {
			for(Window w : Window.getWindows()) {
				if(type.isInstance(w) && w.isShowing()) {
					return type.cast(w);
				}
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	static void until(Callable<Boolean> done) throws Exception {
		// done is checked before any wait, so a condition that is already true returns at once;
		// after 200 waits of 50 ms the assertion fails.
		for(int i=0; !done.call(); i++, Thread.sleep(50)) {
			assertTrue(i < 200, "timed out");
		}
	}

	static <T> T ui(Callable<T> c) throws Exception {
		// FutureTask catches whatever the callable throws, assertion errors included, and get
		// rethrows it on the test thread wrapped in ExecutionException; invokeAndWait must not be
		// called from the event thread itself.
		FutureTask<T> task = new FutureTask<T>(c);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}
}
