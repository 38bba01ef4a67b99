package com.dravera.ie.pascal.library.ui.commands;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Command handler for export sistema library action from library view
 * 
 */
public class ExportSistemaLibraryFromViewHandler extends ExportFromLibraryView {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // The view command delegates to the sistema export command with the current selection.
        setCommandId("com.dravera.ie.pascal.library.ui.commands.sistemaexport");
        return super.execute(event);
    }
}
