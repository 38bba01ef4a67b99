package com.dravera.ie.pascal.library.ui.commands;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Command handler for export PAScal library action from the library view
 * 
 */
public class ExportPAScalLibraryFromViewHandler extends ExportFromLibraryView {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // The view command delegates to the PAScal library export command with the current
        // selection.
        setCommandId("com.dravera.ie.pascal.library.ui.commands.exportpascallibrary");

        return super.execute(event);
    }
}
