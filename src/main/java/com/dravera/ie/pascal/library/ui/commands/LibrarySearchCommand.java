/*
 * Opens the library search dialog, blocks until it closes, and then returns null.
 */
package com.dravera.ie.pascal.library.ui.commands;

import com.dravera.ie.pascal.library.ui.dialogs.LibrarySearchDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Library search command
 */
public class LibrarySearchCommand extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // The parent shell is taken from the execution event through HandlerUtil, not from
        // PAScalDisplay as the other dialog commands do.
        Shell shell = HandlerUtil.getActiveShell(event);
        LibrarySearchDialog librarySearchDialog = new LibrarySearchDialog(shell);
        librarySearchDialog.setBlockOnOpen(true);
        librarySearchDialog.open();
        return null;
    }

}
