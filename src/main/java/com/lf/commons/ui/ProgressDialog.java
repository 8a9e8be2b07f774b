package com.lf.commons.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * A small non-modal window with a message and a progress bar, shown while a folder is read.
 */
public class ProgressDialog extends JDialog {
	protected final Component parent;
	protected final JProgressBar progressBar = new JProgressBar();

	/**
	 * @param	parent	The component the window is shown over (null for the screen's centre).
	 * @param	message	The message above the bar.
	 */
	public ProgressDialog(Component parent, String message) {
		// A null owner makes the dialog a window of its own; parent is used only to place it.
		super((Window) null, message);
		this.parent = parent;
		JPanel content = new JPanel(new BorderLayout(0, 6));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(new JLabel(message), BorderLayout.NORTH);
		content.add(this.progressBar, BorderLayout.CENTER);
		setContentPane(content);
		// Closing the window only hides it, so the same dialog can be opened again.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
	}

	public JProgressBar getProgressBar() {
		return this.progressBar;
	}

	/**
	 * Shows the window over the parent component; it does not block.
	 */
	public void open() {
		// Packed first so its size is known when it is centred over the parent.
		pack();
		setLocationRelativeTo(this.parent);
		setVisible(true);
	}

	/**
	 * Hides the window; it can be opened again.
	 */
	public void close() {
		setVisible(false);
	}
}
