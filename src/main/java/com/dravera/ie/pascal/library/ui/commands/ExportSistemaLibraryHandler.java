/*
 * Opens the Sistema library export dialog for the library taken from the execution event, after
 * the inherited validation.
 */
package com.dravera.ie.pascal.library.ui.commands;

import com.dravera.ie.pascal.common.PAScalDisplay;
import com.dravera.ie.pascal.library.ui.dialogs.ExportSistemaLibraryDialog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handler class for all export sistema libraries
 */
public class ExportSistemaLibraryHandler extends ExportLibraryHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // If isValidToExecute returns false, the command returns null without a dialog.
        if (!isValidToExecute()) {
            return null;
        }
        ExportSistemaLibraryDialog exportSistemaLibraryDialog = new ExportSistemaLibraryDialog(
                PAScalDisplay.getDisplay().getActiveShell(), getLibraryFromExecutionEvent(event));
        exportSistemaLibraryDialog.setBlockOnOpen(true);
        exportSistemaLibraryDialog.open();
        return null;
    }

}
