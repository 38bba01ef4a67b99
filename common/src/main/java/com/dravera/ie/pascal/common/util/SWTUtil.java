package com.dravera.ie.pascal.common.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Widget helpers. The setters skip controls that are null or disposed.
 */
public final class SWTUtil {

	private SWTUtil() {
	}

	/**
	 * Sets the text; null shows as "".
	 */
	public static void setText(Text text, String value) {
		if (isAlive(text)) {
			text.setText(value == null ? "" : value); //$NON-NLS-1$
		}
	}

	/**
	 * Sets the text (null shows as "") and whether the user may edit it.
	 */
	public static void setText(Text text, String value, boolean editable) {
		// The check is repeated because setEditable follows: setText alone skips a dead control,
		// but setEditable on a disposed text throws.
		if (isAlive(text)) {
			setText(text, value);
			text.setEditable(editable);
		}
	}

	/**
	 * Null or disposed entries are skipped; the others still change, so one dead control does not
	 * stop the rest.
	 */
	public static void setEnabled(boolean enabled, Control... controls) {
		for (Control control : controls) {
			if (isAlive(control)) {
				control.setEnabled(enabled);
			}
		}
	}

	/**
	 * Shows or hides the controls; a hidden control in a grid layout also gives up its space.
	 */
	public static void setVisible(boolean visible, Control... controls) {
		for (Control control : controls) {
			if (isAlive(control)) {
				control.setVisible(visible);
				// exclude applies only to GridLayout; without it a hidden control still leaves an
				// empty cell.
				if (control.getLayoutData() instanceof GridData) {
					((GridData) control.getLayoutData()).exclude = !visible;
				}
				// Makes the parent lay out again, so the new exclude value takes effect.
				control.requestLayout();
			}
		}
	}

	public static void setSelection(boolean selected, Button... buttons) {
		for (Button button : buttons) {
			if (isAlive(button)) {
				button.setSelection(selected);
			}
		}
	}

	/**
	 * Selects the item at the index; an index out of range (such as -1) leaves the selection.
	 */
	public static void setComboItemSelection(Combo combo, int index) {
		if (isAlive(combo)) {
			combo.select(index);
		}
	}

	/**
	 * Returns the index of the item with that text, or -1 (also for null).
	 */
	public static int getComboItemIndex(Combo combo, String item) {
		// Unlike the setters, this does not check the combo, so it must be non-null and not
		// disposed.
		return item == null ? -1 : combo.indexOf(item);
	}

	/**
	 * Makes a (multi-line) text editable or read-only; a read-only text stays enabled, so it can
	 * still be scrolled and its text selected and copied, but gets the background of a disabled field.
	 */
	public static void emulateEditableReadOnlyField(Text text, boolean editable) {
		if (isAlive(text)) {
			// Enabled first: a disabled text would neither scroll nor let its text be selected.
			text.setEnabled(true);
			text.setEditable(editable);
			text.setBackground(text.getDisplay()
					.getSystemColor(editable ? SWT.COLOR_LIST_BACKGROUND : SWT.COLOR_WIDGET_BACKGROUND));
		}
	}

	/**
	 * Returns the width in pixels of that many average characters in the control's font (also
	 * used as a height hint).
	 */
	public static int getStringWidth(int chars, Control control) {
		// A GC holds an OS resource; the finally disposes it even when measuring throws.
		GC gc = new GC(control);
		try {
			// Example: an average width of 6.5 pixels times 11 characters gives 71.5, rounded to
			// 72.
			return (int) Math.round(gc.getFontMetrics().getAverageCharacterWidth() * chars);
		} finally {
			gc.dispose();
		}
	}

	/**
	 * Opens a file dialog and returns the chosen path, or null when it is cancelled.
	 *
	 * @param filterExtensions
	 *            patterns such as {"*.png"}
	 * @param filterNames
	 *            names shown for the patterns; null shows the patterns
	 * @param style
	 *            SWT.OPEN or SWT.SAVE
	 */
	public static String openFileDialog(Shell shell, String[] filterExtensions, String[] filterNames, String title,
			int style) {
		FileDialog fileDialog = new FileDialog(shell, style);
		fileDialog.setText(title);
		fileDialog.setFilterExtensions(filterExtensions);
		if (filterNames != null) {
			fileDialog.setFilterNames(filterNames);
		}
		return fileDialog.open();
	}

	/**
	 * Disposed controls throw on use, so every setter checks this first.
	 */
	private static boolean isAlive(Control control) {
		return control != null && !control.isDisposed();
	}
}
