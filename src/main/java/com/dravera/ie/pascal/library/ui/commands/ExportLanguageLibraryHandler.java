/*
 * Opens the language library export dialog for the library carried in the execution event, once
 * the inherited validation allows it.
 */
package com.dravera.ie.pascal.library.ui.commands;

import com.dravera.ie.pascal.common.PAScalDisplay;
import com.dravera.ie.pascal.library.ui.dialogs.ExportLanguageLibraryDialog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handler class for all export language libraries
 */
public class ExportLanguageLibraryHandler extends ExportLibraryHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // When isValidToExecute fails, no dialog opens and null is returned.
        if (!isValidToExecute()) {
            return null;
        }
        ExportLanguageLibraryDialog exportLanguageLibraryDialog = new ExportLanguageLibraryDialog(
                PAScalDisplay.getDisplay().getActiveShell(), getLibraryFromExecutionEvent(event));
        exportLanguageLibraryDialog.setBlockOnOpen(true);
        exportLanguageLibraryDialog.open();
        return null;
    }
}
