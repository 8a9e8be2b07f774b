package com.lf.commons.ui.filebrowser;

import com.lf.commons.core.Messages;
import com.lf.commons.files.FileFilter;
import com.lf.commons.filebrowser.BrowserPanel;
import com.lf.commons.filebrowser.FileTableCellRenderer;
import com.lf.commons.ui.ProgressDialog;
import com.lf.commons.ui.combo.ComboItem;
import com.lf.commons.ui.table.FileCell;
import com.lf.vfslib.pool.OpenOptions;
import com.lf.vfslib.pool.VfsHelper;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.vfs2.FileObject;

/**
 * A file browser panel: the directory combo, the filter combo, the Up / Home / New / Delete /
 * Rename buttons, the file table with its popup menu, the file-name field and a status bar. Its
 * FileBrowserController lists the directory chosen in the combo and runs the actions. Nothing is
 * listed until a directory is set, or Home is pressed.
 */
public class FileBrowserPanel extends JPanel {

	protected final OpenOptions openOptions;
	protected final FileBrowserController controller;

	final DirectoryCombo comboDirectory = new DirectoryCombo();
	final JComboBox comboFilter = new JComboBox();
	boolean initialized = false;
	final JButton buttonUp_I18N = new JButton(Messages.getString(FileBrowserPanel.class, "BUTTON_UP"), UIManager.getIcon("FileChooser.upFolderIcon"));
	final JButton buttonHome_I18N = new JButton(Messages.getString(FileBrowserPanel.class, "BUTTON_HOME"), UIManager.getIcon("FileChooser.homeFolderIcon"));
	final JButton buttonNew_I18N = new JButton(Messages.getString(FileBrowserPanel.class, "BUTTON_NEW"), UIManager.getIcon("FileChooser.newFolderIcon"));
	final JButton buttonDelete_I18N = new JButton(Messages.getString(FileBrowserPanel.class, "BUTTON_DELETE"));
	final JButton buttonRename_I18N = new JButton(Messages.getString(FileBrowserPanel.class, "BUTTON_RENAME"));
	// The connection controls: the controller only saves and restores their enabled state around
	// a listing, so they are not laid out.
	final JButton buttonEdit_I18N = new JButton();
	final JButton buttonConnect_I18N = new JButton();
	final JButton buttonDisconnect_I18N = new JButton();
	final JTextField textFieldUser_I18N = new JTextField();
	final JPasswordField textFieldPassword_I18N = new JPasswordField();
	final JTextField textFieldFileName = new JTextField();
	final ProgressHandler progressHandler = new ProgressHandler();
	final JPopupMenu popupMenu = new JPopupMenu();
	final String[] columns = new String[] {
		Messages.getString(BrowserPanel.class, "COLUMN_NAME"),
		Messages.getString(BrowserPanel.class, "COLUMN_TYPE"),
		Messages.getString(BrowserPanel.class, "COLUMN_SIZE"),
		Messages.getString(BrowserPanel.class, "COLUMN_DESCRIPTION"),
		Messages.getString(BrowserPanel.class, "COLUMN_MODIFIED") };
	/**
	 * Starts with no rows; setRows replaces the whole array.
	 */
	protected Object[][] tableData = new Object[0][columns.length];
	protected final JTable table;
	protected final StatusBar statusBar = new StatusBar();

	/**
	 * @param	options	The options files are opened with, and the home folder.
	 * @param	filters	The choices of the filter combo, the first one selected; none lists every
	 * 					file.
	 */
	public FileBrowserPanel(OpenOptions options, FileFilter... filters) {
		super(new BorderLayout(4, 4));
		openOptions = options;
		controller = new FileBrowserController(this);

		// The model reads tableData on every call, so replacing the field and firing a change is
		// enough to show new rows.
		table = new JTable(new AbstractTableModel() {
			@Override
			public int getRowCount() {
				return tableData.length;
			}
			@Override
			public int getColumnCount() {
				return columns.length;
			}
			@Override
			public String getColumnName(int column) {
				return columns[column];
			}
			@Override
			public Object getValueAt(int row, int column) {
				return tableData[row][column];
			}
		});
		FileTableCellRenderer renderer = new FileTableCellRenderer();
		renderer.setOptions(options);
		table.setDefaultRenderer(Object.class, renderer);
		table.setFillsViewportHeight(true);
		table.setComponentPopupMenu(popupMenu);
		// A double-click opens a folder row, or the parent on the ".." row; a file is left as it is.
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent me) {
				int row = table.rowAtPoint(me.getPoint());
				// rowAtPoint gives -1 for a click below the last row.
				if(me.getClickCount() == 2 && row >= 0) {
					// The view row is converted to the model row. Column 0 must hold a FileCell.
					FileObject entry = ((FileCell)tableData[table.convertRowIndexToModel(row)][0]).file;
					// An identity test: PARENT_ENTRY is a marker object for the ".." row.
					if(entry == BrowserPanel.PARENT_ENTRY) {
						controller.goToParent();
					} else if(VfsHelper.isFolder(entry, false)) {
						setDirectory(entry);
					}
				}
			}
		});
		// The first filter added becomes the selected item. The controller's listeners are
		// attached only at the end, so filling the combo here reaches nothing.
		for(FileFilter filter : filters) {
			comboFilter.addItem(filter);
		}

		// ActionRunner compares against these commands, and tests "rescan" only after them, so
		// none of them may be "rescan".
		buttonUp_I18N.setActionCommand("up");
		buttonHome_I18N.setActionCommand("home");
		buttonNew_I18N.setActionCommand("new");
		buttonDelete_I18N.setActionCommand("delete");
		buttonRename_I18N.setActionCommand("rename");
		JPanel toolBar = new JPanel(new BorderLayout(4, 4));
		toolBar.add(new JLabel(Messages.getString(FileBrowserPanel.class, "LABEL_DIRECTORY")), BorderLayout.WEST);
		toolBar.add(comboDirectory, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		for(JButton button : new JButton[] { buttonUp_I18N, buttonHome_I18N, buttonNew_I18N, buttonDelete_I18N, buttonRename_I18N }) {
			// Only Home is enabled while no directory has been listed yet.
			button.setEnabled(button == buttonHome_I18N);
			button.addActionListener(controller);
			buttons.add(button);
		}
		toolBar.add(buttons, BorderLayout.EAST);

		// Two rows: the file name label and field, then the filter label and combo.
		JPanel fields = new JPanel(new GridLayout(2, 2, 4, 4));
		fields.add(new JLabel(Messages.getString(FileBrowserPanel.class, "LABEL_FILE_NAME")));
		fields.add(textFieldFileName);
		fields.add(new JLabel(Messages.getString(FileBrowserPanel.class, "LABEL_FILTER")));
		fields.add(comboFilter);
		JPanel south = new JPanel(new BorderLayout(4, 4));
		south.add(fields, BorderLayout.CENTER);
		south.add(statusBar, BorderLayout.SOUTH);

		add(toolBar, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(south, BorderLayout.SOUTH);
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		// Listeners are attached last, so nothing set up above reaches the controller.
		comboDirectory.addItemListener(controller);
		comboFilter.addItemListener(controller);
		table.getSelectionModel().addListSelectionListener(controller);
		popupMenu.addPopupMenuListener(controller);
		// Set only once every component and listener is in place.
		initialized = true;
	}

	public OpenOptions getOpenOptions() {
		return openOptions;
	}

	/**
	 * @return	The directory of the last listing, or null.
	 */
	public FileObject getCurrentDirectory() {
		// Null until the first listing.
		return controller.currentDir;
	}

	/**
	 * Lists the directory: it is selected in the directory combo, on the event thread.
	 */
	public void setDirectory(final FileObject dir) {
		// The combo must be changed on the event thread; from another thread the change is queued.
		if(SwingUtilities.isEventDispatchThread()) {
			comboDirectory.selectDirectory(dir);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					comboDirectory.selectDirectory(dir);
				}
			});
		}
	}

	/**
	 * @return	The files of the selected rows (BrowserPanel.PARENT_ENTRY for the parent row); never
	 * 			null.
	 */
	public FileObject[] getSelectedEntries() {
		// Rows come back in view order, and the result keeps that order.
		int[] rows = table.getSelectedRows();
		FileObject[] selected = new FileObject[rows.length];
		for(int i=0; i<rows.length; i++) {
			selected[i] = ((FileCell)tableData[table.convertRowIndexToModel(rows[i])][0]).file;
		}
		return selected;
	}

	/**
	 * @return	The filter chosen in the filter combo, or null when there is none.
	 */
	public FileFilter getFileFilter() {
		// Null when the panel was built with no filters, since the combo is then empty.
		return (FileFilter)comboFilter.getSelectedItem();
	}

	public StatusBar getStatusBar() {
		return statusBar;
	}

	/**
	 * Shows new table rows; the selection is cleared.
	 */
	void setRows(Object[][] rows) {
		// The field is replaced before the event fires, because the model reads it while handling
		// the event.
		tableData = rows;
		((AbstractTableModel)table.getModel()).fireTableDataChanged();
	}

	/**
	 * The directory combo. Its items are ComboItems whose value is an Object array with the
	 * directory at [0].
	 */
	class DirectoryCombo extends JComboBox {
		/**
		 * Selects the directory's item. A directory that is not in the list replaces the items by
		 * its path from the root. Selecting another item lists it.
		 */
		public void selectDirectory(FileObject dir) {
			// Items are matched by file name, not identity, so another FileObject for the same
			// path selects the existing item.
			for(int i=0; i<getItemCount(); i++) {
				FileObject fo = (FileObject)((Object[])((ComboItem)getItemAt(i)).getValue())[0];
				if(fo.getName().equals(dir.getName())) {
					setSelectedIndex(i);
					return;
				}
			}
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			// Walks from the directory up to the root, inserting each at index 0, so the root
			// comes first and the directory last: for /a/b the items are "/", "/a", "/a/b".
			for(FileObject fo = dir; fo != null; fo = VfsHelper.getParent(fo)) {
				model.insertElementAt(new ComboItem(VfsHelper.toDisplayPath(fo, openOptions), new Object[] { fo }), 0);
			}
			// With no selection in the new model, selecting the directory fires the item event.
			model.setSelectedItem(null);
			setModel(model);
			// The directory is the last item.
			setSelectedIndex(model.getSize() - 1);
		}
	}

	/**
	 * The progress window of the listings; the message shows on its bar.
	 */
	class ProgressHandler {
		/**
		 * Created on first use, then reused for every listing.
		 */
		protected ProgressDialog dialog = null;

		public ProgressDialog getProgressDialog() {
			if(dialog == null) {
				dialog = new ProgressDialog(FileBrowserPanel.this, Messages.getString(FileBrowserPanel.class, "PROGRESS_TITLE"));
			}
			return dialog;
		}

		public void setMessage(String message) {
			// The message is shown on the bar, not the label, and only appears once string
			// painting is on.
			getProgressDialog().getProgressBar().setString(message);
			getProgressDialog().getProgressBar().setStringPainted(true);
		}
	}

	/**
	 * A line for short messages, each shown for a while.
	 */
	public static class StatusBar extends JLabel {
		/**
		 * A single timer clears the text; restarting it drops any pending clear of an older
		 * message.
		 */
		protected final Timer timer = new Timer(0, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// A space rather than an empty string keeps the label's height, so the layout does
				// not jump.
				setText(" ");
			}
		});

		StatusBar() {
			super(" ");
			timer.setRepeats(false);
		}

		/**
		 * @param	message	The message.
		 * @param	ms		How long it shows, in milliseconds.
		 */
		public void showMessage(String message, int ms) {
			setText(message);
			// The new delay applies to this restart, so each message is shown for its own time.
			timer.setInitialDelay(ms);
			timer.restart();
		}
	}
}
