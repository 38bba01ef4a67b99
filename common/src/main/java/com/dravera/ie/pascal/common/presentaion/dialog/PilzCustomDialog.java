package com.dravera.ie.pascal.common.presentaion.dialog;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Title area dialog with a shell title, a dialog title and OK and Cancel buttons. Subclasses
 * build their content in {@link #createControl(Composite)}, which runs before the button bar is
 * created.
 */
public abstract class PilzCustomDialog extends PilzTitleAreaDialog {

	/**
	 * @param helpAvailable
	 *            whether the help button is shown
	 */
	public PilzCustomDialog(Shell parent, String shellTitle, String title, boolean helpAvailable) {
		this(parent, shellTitle, title);
		// Set before the dialog opens, so it takes effect when the button bar is built.
		setHelpAvailable(helpAvailable);
	}

	public PilzCustomDialog(Shell parent, String shellTitle, String title) {
		super(parent, shellTitle, title);
	}

	/**
	 * Creates the content of the dialog below the title area.
	 */
	protected abstract void createControl(Composite parent);

	@Override
	protected Control createPilzDialogArea(Composite parent) {
		// Subclasses add their content to the given composite, which already has a one-column grid
		// layout.
		createControl(parent);
		// The composite prepared by PilzTitleAreaDialog is returned as the area's control.
		return parent;
	}
}
