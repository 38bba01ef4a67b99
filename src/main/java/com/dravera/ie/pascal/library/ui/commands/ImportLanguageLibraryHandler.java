/*
 * Opens the import language library dialog after the inherited isValidToExecute passes. The hook
 * overrides declare no license check, no count check, a maximum count that is never reached, and a
 * message that is not an error window.
 */
package com.dravera.ie.pascal.library.ui.commands;

import com.dravera.ie.pascal.common.PAScalDisplay;
import com.dravera.ie.pascal.common.resources.CommonMessages;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.ui.dialogs.ImportLanguageLibraryDialog;
import com.dravera.ie.pascal.license.handler.LicenseCommandHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handler class for importing a language library
 */
public class ImportLanguageLibraryHandler extends LicenseCommandHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // A failed validation ends the command with null and no dialog.
        if (!isValidToExecute()) {
            return null;
        }

        ImportLanguageLibraryDialog importLibraryDialog = new ImportLanguageLibraryDialog(
                PAScalDisplay.getDisplay().getActiveShell());
        importLibraryDialog.setBlockOnOpen(true);
        importLibraryDialog.open();
        return null;
    }

    @Override
    public boolean isLicenseCheckRequired() {
        // Unlike the export handlers, importing a language library needs no license check.
        return false;
    }

    @Override
    public boolean isCountCheckRequired() {
        return false;
    }

    @Override
    public boolean hasMaxCountReached() {
        return false;
    }

    @Override
    public String getMessageToDisplay() {
        // The message joins the language import license notice and the common purchase
        // information.
        return LibraryMessages.ImportLanguageLibrary_Full_license_reqd + CommonMessages.License_Purchase_Info;
    }

    @Override
    public boolean isErrorWindow() {
        return false;
    }
}
