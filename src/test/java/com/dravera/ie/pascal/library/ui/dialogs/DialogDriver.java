package com.dravera.ie.pascal.library.ui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Works a dialog's widgets as a user would (each change sends the event the dialog listens to),
 * and answers the modal message dialogs it opens: each is closed with its first button and its
 * text is kept.
 */
final class DialogDriver {

	private final List<String> messages = new ArrayList<String>();

	/**
	 * Runs for every shell shown on the display. Only shells whose data is a MessageDialog are
	 * answered, since a JFace window stores itself as its shell's data; other dialogs pass through
	 * untouched.
	 */
	private final Listener answer = event -> {
		if (event.widget instanceof Shell && ((Shell) event.widget).getData() instanceof MessageDialog) {
			Shell shell = (Shell) event.widget;
			messages.add(labels(shell));
			// Closing waits for the next turn of the event loop, so the dialog finishes opening
			// before it is closed and its blocking open() then returns.
			shell.getDisplay().asyncExec(() -> ((MessageDialog) shell.getData()).close());
		}
	};

	DialogDriver() {
		// The filter is on the whole display, so it also catches dialogs opened by code the test
		// only calls. It stays until dispose(), so every driver has to be disposed.
		Display.getDefault().addFilter(SWT.Show, answer);
	}

	/**
	 * @return the texts of the message dialogs answered so far
	 */
	List<String> messages() {
		return messages;
	}

	void dispose() {
		Display.getDefault().removeFilter(SWT.Show, answer);
	}

	static void type(Text text, String value) {
		text.setText(value);
	}

	static void tick(Button button, boolean selected) {
		button.setSelection(selected);
		button.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Runs what is waiting on the display (asynchronous fills of the dialogs).
	 */
	static void flush() {
		// readAndDispatch() returns false once the queue is empty and does not sleep, so this ends
		// when nothing is waiting.
		while (Display.getDefault().readAndDispatch()) {
			// next
		}
	}

	/**
	 * Label texts are joined depth-first in child order with no separator. Labels without text,
	 * such as an image label, add nothing.
	 */
	private static String labels(Composite composite) {
		StringBuilder text = new StringBuilder();
		for (Control child : composite.getChildren()) {
			if (child instanceof Label) {
				text.append(((Label) child).getText());
			} else if (child instanceof Composite) {
				text.append(labels((Composite) child));
			}
		}
		return text.toString();
	}
}
