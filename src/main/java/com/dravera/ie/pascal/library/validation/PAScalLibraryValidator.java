package com.dravera.ie.pascal.library.validation;

import com.dravera.ie.pascal.library.ui.dialogs.ILibraryDialogConstants;

/**
 * The library rules of the PASCAL rule set: the VDMA rules, with the information limited to
 * {@link ILibraryDialogConstants#tTEXT_PAScal} characters.
 */
public class PAScalLibraryValidator extends VdmaLibraryValidator {

	@Override
	protected int getDescriptionLimit() {
		// Only the length limit differs. All other library rules come from VdmaLibraryValidator.
		return ILibraryDialogConstants.tTEXT_PAScal;
	}
}
