package com.dravera.ie.pascal.library.ui.commands;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Command handler for export VDMA library action from the library view
 * 
 */
public class ExportVdmaLibraryFromViewHandler extends ExportFromLibraryView {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // The view command delegates to the VDMA library export command with the current
        // selection.
        setCommandId("com.dravera.ie.pascal.library.ui.commands.exportvdmalibrary");
        return super.execute(event);
    }
}
