/*
 * Builds an export dialog on top of the inherited export dialog, replacing its dialog area to
 * insert a check box that decides whether the exported PCLX file is marked changeable. The check
 * box writes its state into the inherited isEditable field on every toggle, and isChangeable hands
 * that field back to the base dialog along with the PCLX file type and a disabled validation flag.
 */
package com.dravera.ie.pascal.library.ui.dialogs;

import com.dravera.ie.pascal.common.presentaion.layout.PilzGridLayoutFactory;
import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.common.validators.LibraryFileType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * An export dialog for the PAScal library file (PCLX). It provides an extra option to export
 * the library file as editable (changeable). No library validation is performed on export.
 */
public class ExportPascalLibraryDialog extends ExportVdmaLibraryDialog {
	/**
	 * Created by createEditableOption; its selection is copied into isEditable at creation and on
	 * every toggle.
	 */
	private Button editableCheckButton;
	/**
	 * Key under which the check box is tagged with an identifying string through setData.
	 */
	private static final String NAME = "name"; //$NON-NLS-1$

	public ExportPascalLibraryDialog(Shell parent, DeviceLibrary library) {
		super(parent, library);
	}

	@Override
	protected Control createPilzDialogArea(Composite parent) {
		// Children of a GridLayout fill cells in creation order, so the calls below set the row
		// order; with two columns, the editable option's label and check box make up exactly one
		// row.
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = PilzGridLayoutFactory.getGridLayoutForPilzStandard();
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);

		createLibrarySelectionArea(composite);
		createLanguageCombo(composite);
		createEditableOption(composite);
		addFillerLabel(composite);
		createBrowserArea(composite);

		// Set only after every area has been built.
		isDialogCreated = true;
		return composite;
	}

	private void createEditableOption(Composite composite) {
		Label label = new Label(composite, SWT.NONE);
		label.setText(LibraryMessages.ExportLibraryDialog_Changeable);

		editableCheckButton = new Button(composite, SWT.CHECK);
		editableCheckButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		editableCheckButton.setSelection(false);
		editableCheckButton.setData(NAME, "editableCheckButton"); //$NON-NLS-1$
		// Starts unchecked, so isChangeable reports false unless the user ticks the box.
		isEditable = editableCheckButton.getSelection();

		editableCheckButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				// Nothing to do
			}

			public void widgetSelected(SelectionEvent e) {
				// isChangeable reads this field, not the widget, so the field must follow each
				// toggle.
				isEditable = editableCheckButton.getSelection();
			}
		});
	}

	@Override
	protected String getLibraryFileType() {
		return LibraryFileType.PAScalPCLXFile.toString();
	}

	@Override
	protected boolean isLibraryValidationRequired() {
		return false;
	}

	@Override
	protected boolean isChangeable() {
		return isEditable;
	}
}
