package com.dravera.ie.pascal.library.validation;

import com.dravera.ie.pascal.library.ui.dialogs.ILibraryDialogConstants;

/**
 * The device rules of the PASCAL rule set: the VDMA rules, with descriptions limited to
 * {@link ILibraryDialogConstants#tTEXT_PAScal} characters.
 */
public class PAScalDeviceValidator extends VdmaDeviceValidator {

	@Override
	protected int getDescriptionLimit() {
		// Only the length limit differs. All other device rules come from VdmaDeviceValidator.
		return ILibraryDialogConstants.tTEXT_PAScal;
	}
}
