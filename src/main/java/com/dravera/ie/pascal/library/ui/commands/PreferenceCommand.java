/*
 * Opens the library selection dialog on the active shell whenever the command runs.
 */
package com.dravera.ie.pascal.library.ui.commands;

import com.dravera.ie.pascal.common.PAScalDisplay;
import com.dravera.ie.pascal.library.ui.dialogs.LibrarySelectionDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class PreferenceCommand extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		final LibrarySelectionDialog dialog = new LibrarySelectionDialog(PAScalDisplay.getDisplay().getActiveShell());
		// With blocking open, execute returns only after the user closes the dialog, and it always
		// returns null.
		dialog.setBlockOnOpen(true);
		dialog.open();
		
		return null;
	}

}
