package com.dravera.ie.pascal.common.presentaion.dialog;

import com.dravera.ie.pascal.common.resources.CommonMessages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Title area dialog with a shell title, a dialog title and an OK button that follows the page
 * state. Subclasses build their content in {@link #createPilzDialogArea(Composite)}, which runs
 * inside {@link #createContents(Composite)}, so every control exists once super.createContents
 * returns.
 */
public abstract class PilzTitleAreaDialog extends TitleAreaDialog {

	/** Suffix of a field name that makes the "field must be filled" error message. */
	public static final String DESC_MUST_BE_FILLED = CommonMessages.TitleAreaDialog_Must_be_filled;

	/** Sentence telling the user that OK finishes the dialog. */
	public static final String DESC_OK_TO_FINISH = CommonMessages.TitleAreaDialog_OK_to_finish;

	private final String shellTitle;
	private final String dialogTitle;
	/**
	 * Kept because a subclass may report the state before the OK button exists;
	 * createButtonsForButtonBar applies it later.
	 */
	private boolean pageComplete = true;

	public PilzTitleAreaDialog(Shell parent, String shellTitle, String dialogTitle) {
		super(parent);
		this.shellTitle = shellTitle;
		this.dialogTitle = dialogTitle;
	}

	/**
	 * Creates the content of the dialog below the title area.
	 */
	protected abstract Control createPilzDialogArea(Composite parent);

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// The title is set here because the shell exists only once the dialog creates it.
		shell.setText(shellTitle);
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		// setTitle needs the title area, which exists only after super.createContents returns.
		setTitle(dialogTitle);
		return contents;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// An inner composite with its own one-column grid layout, filling the area, holds the
		// subclass content.
		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		createPilzDialogArea(composite);
		// The outer area is returned; the inner composite only holds the subclass content.
		return area;
	}

	/**
	 * Creates OK and Cancel; OK starts enabled as the page state says.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Applies a page state that was set while the content was being built, before this button
		// existed.
		getButton(IDialogConstants.OK_ID).setEnabled(pageComplete);
	}

	/**
	 * Shows the image in the title area; the image is disposed with the dialog's shell. Call it
	 * after createContents.
	 */
	public void setDialogImageDescriptor(ImageDescriptor imageDescriptor) {
		// Each call creates a new image; an earlier one stays alive until the shell is disposed.
		Image image = imageDescriptor.createImage();
		setTitleImage(image);
		getShell().addDisposeListener(event -> image.dispose());
	}

	/**
	 * Keeps the page state and enables OK accordingly (also before the button exists). A complete
	 * page also clears the error message, since subclasses only reset the plain message when
	 * their input becomes valid.
	 */
	public void setPageComplete(boolean complete) {
		pageComplete = complete;
		if (complete) {
			// An incomplete page leaves the current error message in place; only a complete one
			// removes it.
			setErrorMessage(null);
		}
		Button okButton = getButton(IDialogConstants.OK_ID);
		// The button is null before createButtonsForButtonBar; the stored state is applied there.
		if (okButton != null) {
			okButton.setEnabled(complete);
		}
	}

	public boolean getPageComplete() {
		return pageComplete;
	}
}
