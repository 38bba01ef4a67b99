/*
 * Handles a library exception according to its error type. InvalidLibraries and NoLibraries open a
 * dialog for choosing the library location, and only under a FULL license. The other error types
 * do nothing visible. The dialog is created through the display's asyncExec, so handleErrors
 * returns before the dialog opens.
 */
package com.dravera.ie.pascal.library.ui.errorhandler;

import com.dravera.ie.pascal.common.PAScalDisplay;
import com.dravera.ie.pascal.common.errorhandler.IErrorHandler;
import com.dravera.ie.pascal.common.resources.CommonMessages;
import com.dravera.ie.pascal.library.exception.LibraryException;
import com.dravera.ie.pascal.library.ui.dialogs.SelectLibraryLocationDialog;
import com.dravera.ie.pascal.license.manager.LicenseManager;
import com.dravera.ie.pascal.license.manager.LicenseType;

/**
 * {@link IErrorHandler} implementation responsible for library exceptions
 */
public class LibraryErrorHandler implements IErrorHandler {
	@Override
	public void handleErrors(final Exception exception) {
		// Callers must pass a LibraryException; any other Exception makes this cast throw
		// ClassCastException. A null error type skips the switch entirely.
		final LibraryException libException = (LibraryException) exception;
		if (libException.getErrorType() != null) {
			switch (libException.getErrorType()) {
			case PartialLoad:
				break;
			case LibraryVersionNotSupported:
				break;
			case InvalidLibraries:
				showLibraryLocationDialog(libException);
				break;
			case NoLibraries:
				showLibraryLocationDialog(libException);
				break;
			default:
				exception.getStackTrace();
			}
		}

	}

	private void showLibraryLocationDialog(LibraryException exception) {
		// Only a FULL license gets the dialog; any other license type leaves these errors without
		// a visible response.
		if (LicenseManager.getInstance().getLicense().equals(LicenseType.FULL)) {
			// Creating the dialog is queued to run later on the display's thread, and the
			// exception is handed to the dialog.
			PAScalDisplay.getDisplay().asyncExec(new Runnable() {

				@Override
				public void run() {
					SelectLibraryLocationDialog locationDialog = new SelectLibraryLocationDialog(
							PAScalDisplay.getDisplay().getActiveShell(), CommonMessages.LibrarySeparation_Select_library_location,
							CommonMessages.LibrarySeparation_Select_library_location, exception);
					locationDialog.open();
				}
			});
		}
	}

}
