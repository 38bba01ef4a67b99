package com.dravera.ie.pascal.library.ui.errorhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.dravera.ie.pascal.library.exception.LibraryErrorType;
import com.dravera.ie.pascal.library.exception.LibraryException;
import com.dravera.ie.pascal.license.manager.LicenseManager;
import com.dravera.ie.pascal.license.manager.LicenseType;

import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/**
 * Load errors without a full licence (J2): the libraries location dialog is offered only under a
 * full licence, which this program never has, so no load error opens it.
 */
public class LibraryErrorHandlerTest {

	@Test
	public void loadErrorsOpenNoLocationDialogWithoutFullLicence() {
		// Precondition: under a full licence the location dialog may be offered, and the count
		// below would not hold.
		assertNotEquals(LicenseType.FULL, LicenseManager.getInstance().getLicense());
		Display display = Display.getDefault();
		// Counted before the loop, so shells left open by other tests do not affect the result.
		int shells = display.getShells().length;

		for (LibraryErrorType type : LibraryErrorType.values()) {
			new LibraryErrorHandler().handleErrors(new LibraryException(type, "libraries"));
		}
		while (display.readAndDispatch()) {
			// runs the dialogs the handler queued, if any
		}
		// The same count means no load error opened a dialog.
		assertEquals(shells, display.getShells().length);
	}
}
