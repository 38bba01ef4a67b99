/*
 * Opens the find component dialog over the active shell and waits until it closes before returning
 * null.
 */
package com.dravera.ie.pascal.library.ui.commands;

import com.dravera.ie.pascal.common.PAScalDisplay;
import com.dravera.ie.pascal.library.ui.dialogs.FindComponentDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Find component command
 */
public class FindComponentCommand extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {

        // The shell comes from PAScalDisplay.getActiveShell, not from the execution event.
        FindComponentDialog findComponentDialog = new FindComponentDialog(PAScalDisplay.getActiveShell());
        findComponentDialog.setBlockOnOpen(true);
        findComponentDialog.open();
        return null;
    }
}
