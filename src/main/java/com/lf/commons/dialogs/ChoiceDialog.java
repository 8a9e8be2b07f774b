/*
 * A modal dialog made by createError or createQuestion, filled with setMessage and addButton or
 * addStandardButton, then shown by showDialog, which blocks until the dialog is disposed. Each
 * button's listener stores its own add-order index in result and disposes the dialog. Closing the
 * window or pressing the cancel key disposes it without touching result, so showDialog answers -1.
 * Titles and button texts come from Messages under this class's name.
 */
package com.lf.commons.dialogs;

import com.lf.commons.core.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A modal dialog with an icon, a message and a row of buttons. showDialog answers the index of
 * the pressed button in the order the buttons were added, or -1 when the dialog was closed.
 */
public class ChoiceDialog extends JDialog {
	/** Codes of the standard buttons. */
	public static final int CANCEL = 2;
	public static final int SKIP = 8;
	public static final int RETRY = 9;

	protected final JTextArea textMessage = new JTextArea();
	protected final JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	protected final Vector<JButton> buttons = new Vector<JButton>();
	protected String helpId = null;
	protected int result = -1;

	protected ChoiceDialog(Component owner, String title, Icon icon) {
		// The owner may be any component; the dialog is owned by that component's window, so it
		// centres on and blocks the whole application window.
		super(owner instanceof Window ? (Window)owner : SwingUtilities.getWindowAncestor(owner), title, ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		textMessage.setEditable(false);
		textMessage.setOpaque(false);
		textMessage.setLineWrap(true);
		textMessage.setWrapStyleWord(true);
		// Thirty columns fix the preferred width; with word wrapping, a long message grows the
		// dialog in height rather than width.
		textMessage.setColumns(30);
		JPanel content = new JPanel(new BorderLayout(12, 12));
		content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		content.add(new JLabel(icon), BorderLayout.WEST);
		content.add(textMessage, BorderLayout.CENTER);
		content.add(panelButtons, BorderLayout.SOUTH);
		setContentPane(content);
	}

	public static ChoiceDialog createError(Component owner) {
		return new ChoiceDialog(owner, Messages.getString(ChoiceDialog.class, "TITLE_ERROR"), UIManager.getIcon("OptionPane.errorIcon"));
	}

	public static ChoiceDialog createQuestion(Component owner) {
		return new ChoiceDialog(owner, Messages.getString(ChoiceDialog.class, "TITLE_QUESTION"), UIManager.getIcon("OptionPane.questionIcon"));
	}

	public void setHelpId(String id) {
		helpId = id;
	}

	public void setMessage(String message) {
		textMessage.setText(message);
	}

	/**
	 * @param	keyCode	The key (e.g. KeyEvent.VK_ESCAPE) that closes the dialog without a choice.
	 */
	public void setCancelKey(int keyCode) {
		// WHEN_IN_FOCUSED_WINDOW makes the key work whichever component in the dialog has the
		// focus.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyCode, 0), "cancel");
		getRootPane().getActionMap().put("cancel", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Disposing without setting result leaves the -1 that showDialog stored.
				dispose();
			}
		});
	}

	public JButton addButton(String text) {
		// The index is taken before the button is added, so it equals its position in buttons. For
		// example, the third button added answers 2 whatever its text, even when it is a standard
		// button with another code.
		final int index = buttons.size();
		JButton button = new JButton(text);
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				result = index;
				dispose();
			}
		});
		buttons.addElement(button);
		panelButtons.add(button);
		return button;
	}

	/**
	 * @param	code	CANCEL (2), SKIP (8) or RETRY (9).
	 */
	public JButton addStandardButton(int code) {
		switch(code) {
			case CANCEL:
				return addButton(Messages.getString(ChoiceDialog.class, "BUTTON_CANCEL"));
			case SKIP:
				return addButton(Messages.getString(ChoiceDialog.class, "BUTTON_SKIP"));
			case RETRY:
				return addButton(Messages.getString(ChoiceDialog.class, "BUTTON_RETRY"));
			default:
				throw new IllegalArgumentException("Unknown standard button " + code);
		}
	}

	public void setDefaultButton(int index) {
		// The index is the add order, not a standard code; an index out of range makes elementAt
		// throw.
		getRootPane().setDefaultButton(buttons.elementAt(index));
	}

	/**
	 * Shows the dialog and waits until it is closed. A size set before is kept as the least size.
	 */
	public int showDialog() {
		Dimension pref = getPreferredSize();
		// The preferred size only enlarges the dialog. For example, a size of 400x100 with a
		// preferred size of 300x150 gives 400x150.
		setSize(Math.max(getWidth(), pref.width), Math.max(getHeight(), pref.height));
		setLocationRelativeTo(getOwner());
		// This reset keeps a reused dialog from answering its previous choice when it is closed
		// without one.
		result = -1;
		setVisible(true);
		return result;
	}
}
