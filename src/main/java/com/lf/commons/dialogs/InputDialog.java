/*
 * A modal dialog with a prompt, a text field and the OK and Cancel buttons. A document listener
 * runs checkInput on every edit, so OK is enabled only while the text is valid. OK, Cancel and the
 * optional cancel key all go through close, which stores the code and disposes the dialog. Closing
 * the window leaves the -1 that showDialog sets before it blocks in setVisible.
 */
package com.lf.commons.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.lf.commons.core.Messages;

/**
 * A modal dialog that asks for one line of text. OK is only enabled while the input is not empty
 * and has none of the unallowed characters. showDialog answers OK (1), CANCEL (2) or -1 when the
 * dialog was closed.
 */
public class InputDialog extends JDialog {
	public static final int OK = 1;
	public static final int CANCEL = 2;

	protected final JTextField textInput = new JTextField(25);
	protected final JButton buttonOk = new JButton(Messages.getString(InputDialog.class, "BUTTON_OK"));
	protected final JButton buttonCancel = new JButton(Messages.getString(InputDialog.class, "BUTTON_CANCEL"));
	protected final String unallowedChars;
	protected String helpId = null;
	protected int result = -1;

	protected InputDialog(Component owner, Icon icon, String prompt, String unallowed) {
		super(owner instanceof Window ? (Window)owner : SwingUtilities.getWindowAncestor(owner), ModalityType.APPLICATION_MODAL);
		// A null set becomes empty, so then any non-empty input is accepted.
		unallowedChars = (unallowed != null ? unallowed : "");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JPanel fields = new JPanel(new BorderLayout(6, 6));
		fields.add(new JLabel(prompt), BorderLayout.NORTH);
		fields.add(textInput, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(buttonOk);
		buttons.add(buttonCancel);
		JPanel content = new JPanel(new BorderLayout(12, 12));
		content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		content.add(new JLabel(icon), BorderLayout.WEST);
		content.add(fields, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		// Enter presses OK only while checkInput leaves it enabled.
		getRootPane().setDefaultButton(buttonOk);
		buttonOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				close(OK);
			}
		});
		buttonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				close(CANCEL);
			}
		});
		textInput.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent de) {
				checkInput();
			}
			@Override
			public void removeUpdate(DocumentEvent de) {
				checkInput();
			}
			@Override
			public void changedUpdate(DocumentEvent de) {
				checkInput();
			}
		});
		// This first check runs before any edit, so OK starts disabled for the empty field.
		checkInput();
	}

	public static InputDialog create(Component owner, Icon icon, String prompt, String unallowedChars) {
		return new InputDialog(owner, icon, prompt, unallowedChars);
	}

	protected void checkInput() {
		String input = textInput.getText();
		boolean ok = !input.isEmpty();
		// The loop stops at the first unallowed character. For example, with unallowed "/:" and
		// the input "a/b", ok turns false at the second character.
		for(int i=0; ok && i<input.length(); i++) {
			ok = unallowedChars.indexOf(input.charAt(i)) < 0;
		}
		buttonOk.setEnabled(ok);
	}

	protected void close(int code) {
		// result is set before dispose, so showDialog reads it once setVisible returns.
		result = code;
		dispose();
	}

	public void setHelpId(String id) {
		helpId = id;
	}

	/**
	 * @param	keyCode	The key (e.g. KeyEvent.VK_ESCAPE) that cancels the dialog.
	 */
	public void setCancelKey(int keyCode) {
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyCode, 0), "cancel");
		getRootPane().getActionMap().put("cancel", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				close(CANCEL);
			}
		});
	}

	public String getInput() {
		return textInput.getText();
	}

	public void setInput(String input, boolean selectAll) {
		// setText fires document events, so checkInput updates OK for the new text.
		textInput.setText(input);
		if(selectAll) {
			textInput.selectAll();
		}
	}

	/**
	 * Shows the dialog and waits until it is closed.
	 */
	public int showDialog() {
		// pack sizes the dialog to its contents again on every showing.
		pack();
		setLocationRelativeTo(getOwner());
		result = -1;
		// For an application-modal dialog, this call blocks until close or the window's close
		// button disposes it.
		setVisible(true);
		return result;
	}
}
