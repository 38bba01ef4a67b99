/*
 * Opens the VDMA library export dialog for the library carried by the execution event, after the
 * inherited validation passes.
 */
package com.dravera.ie.pascal.library.ui.commands;

import com.dravera.ie.pascal.common.PAScalDisplay;
import com.dravera.ie.pascal.library.ui.dialogs.ExportVdmaLibraryDialog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handler class for all export vdma libraries
 */
public class ExportVdmaLibraryHandler extends ExportLibraryHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // On failed validation the command stops here and returns null.
        if (!isValidToExecute()) {
            return null;
        }
        ExportVdmaLibraryDialog exportVdmaLibraryDialog = new ExportVdmaLibraryDialog(
                PAScalDisplay.getDisplay().getActiveShell(), getLibraryFromExecutionEvent(event));
        exportVdmaLibraryDialog.setBlockOnOpen(true);
        exportVdmaLibraryDialog.open();
        return null;
    }

}
