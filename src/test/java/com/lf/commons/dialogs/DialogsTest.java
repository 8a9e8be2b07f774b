/*
 * Checks that Escape closes the choice and input dialogs with their cancel answer. A helper thread
 * presses the key while each modal dialog blocks the test.
 */
package com.lf.commons.dialogs;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class DialogsTest {
	@Test
	void cancelKeyAnswersNoChoice() throws Exception {
		JFrame owner = new JFrame();
		ChoiceDialog choice = ChoiceDialog.createError(owner);
		choice.addStandardButton(9);
		choice.addStandardButton(2);
		choice.setDefaultButton(0);
		choice.setCancelKey(KeyEvent.VK_ESCAPE);
		// With Escape bound to cancel, the choice dialog must return -1 rather than the answer of
		// default button 0.
		assertEquals(-1, escape(choice, choice::showDialog));
		InputDialog input = InputDialog.create(owner, null, "Name:", "/");
		input.setCancelKey(KeyEvent.VK_ESCAPE);
		input.setInput("name", true);
		assertNotEquals(1, escape(input, input::showDialog));
		owner.dispose();
	}

	/** Shows the modal dialog and presses Escape in it once it shows. */
	static int escape(JDialog dialog, Callable<Integer> show) throws Exception {
		// Waits up to 200 polls of 50 ms for the dialog to show, then presses Escape on its
		// default button; after up to 5 more seconds it clicks that button so the modal call
		// cannot hang.
		new Thread(() -> {
			try {
				for(int i=0; i<200 && !dialog.isShowing(); i++) {
					Thread.sleep(50);
				}
				SwingUtilities.invokeLater(() -> dialog.getRootPane().getDefaultButton().dispatchEvent(
						new KeyEvent(dialog.getRootPane().getDefaultButton(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED)));
				// Without an answer to Escape the default button ends the dialog, which fails the test.
				for(int i=0; i<100 && dialog.isShowing(); i++) {
					Thread.sleep(50);
				}
				SwingUtilities.invokeLater(() -> {
					if(dialog.isShowing()) {
						dialog.getRootPane().getDefaultButton().doClick();
					}
				});
			} catch(InterruptedException e) {
				// NOP
			}
		}).start();
		return show.call();
	}
}
