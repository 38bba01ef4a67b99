package com.dravera.ie.pascal.library.ui.commands;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Command handler for export language library action from the library view
 * 
 */
public class ExportLanguageLibraryFromViewHandler extends ExportFromLibraryView {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // The view command delegates to the language library export command with the current
        // selection.
        setCommandId("com.dravera.ie.pascal.library.ui.commands.exportlanguagelibrary");

        return super.execute(event);
    }

}
