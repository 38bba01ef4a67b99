/*
 * Opens the library import dialog over the active shell and blocks until it closes, with no
 * license validation before it opens, unlike the language import.
 */
package com.dravera.ie.pascal.library.ui.commands;

import com.dravera.ie.pascal.common.PAScalDisplay;
import com.dravera.ie.pascal.library.ui.dialogs.ImportLibraryDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handler class for importing library
 * 
 */
public class ImportLibraryHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        ImportLibraryDialog importLibraryDialog = new ImportLibraryDialog(PAScalDisplay.getDisplay().getActiveShell());
        importLibraryDialog.setBlockOnOpen(true);
        importLibraryDialog.open();
        return null;
    }

}
