/*
 * Opens the PAScal library export dialog for the library in the execution event, provided the
 * inherited validation passes.
 */
package com.dravera.ie.pascal.library.ui.commands;

import com.dravera.ie.pascal.common.PAScalDisplay;
import com.dravera.ie.pascal.library.ui.dialogs.ExportPascalLibraryDialog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handler class for all export PAScal libraries
 */
public class ExportPAScalLibraryHandler extends ExportLibraryHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // A failed isValidToExecute ends the command with null before any dialog is built.
        if (!isValidToExecute()) {
            return null;
        }
        ExportPascalLibraryDialog exportPascalLibraryDialog = new ExportPascalLibraryDialog(
                PAScalDisplay.getDisplay().getActiveShell(), getLibraryFromExecutionEvent(event));
        exportPascalLibraryDialog.setBlockOnOpen(true);
        exportPascalLibraryDialog.open();
        return null;
    }

}
