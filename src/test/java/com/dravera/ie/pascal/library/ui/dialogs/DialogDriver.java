package com.dravera.ie.pascal.library.ui.dialogs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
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

	private final Listener answer = event -> {
		if (event.widget instanceof Shell && ((Shell) event.widget).getData() instanceof MessageDialog) {
			Shell shell = (Shell) event.widget;
			messages.add(labels(shell));
			shell.getDisplay().asyncExec(() -> ((MessageDialog) shell.getData()).close());
		}
	};

	DialogDriver() {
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

	/**
	 * @return the dialog's field of that name (private fields of a dialog have no other way in)
	 */
	@SuppressWarnings("unchecked")
	static <T> T field(Object dialog, String name) throws ReflectiveOperationException {
		for (Class<?> type = dialog.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(dialog);
			} catch (NoSuchFieldException e) {
				// declared higher up
			}
		}
		throw new NoSuchFieldException(name);
	}

	static void type(Text text, String value) {
		text.setText(value);
	}

	static void tick(Button button, boolean selected) {
		button.setSelection(selected);
		button.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Selects the item with that text.
	 */
	static void select(Combo combo, String item) {
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Runs what is waiting on the display (asynchronous fills of the dialogs).
	 */
	static void flush() {
		while (Display.getDefault().readAndDispatch()) {
			// next
		}
	}

	/**
	 * @return the first widget of the type under the composite, depth first
	 */
	static <T extends Control> T find(Composite composite, Class<T> type) {
		for (Control child : composite.getChildren()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Composite) {
				T found = find((Composite) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * @return the push button with that label under the composite
	 */
	static Button button(Composite composite, String label) {
		for (Control child : composite.getChildren()) {
			if (child instanceof Button && label.equals(((Button) child).getText())) {
				return (Button) child;
			}
			if (child instanceof Composite) {
				Button found = button((Composite) child, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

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
