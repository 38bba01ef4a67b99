package com.dravera.ie.pascal.library.ui.commands;

import com.dravera.ie.pascal.common.ICutable;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;

/**
 * Class responsible for the cut copy and paste of selected library elements
 */
public abstract class CopyCutPasteHandler extends AbstractHandler {
	
	/**
	 * The last clipboard operation, kept so a later copy or cut can undo the cut marking.
	 */
	enum ContextAction{
		COPY,
		CUT,
		PASTE;
	}
	/**
	 * Static, so the state is shared by all handler instances and the last copy or cut sets it.
	 */
	protected static ContextAction action;

	
	/**
	 * Unsets the cut mode for the elements which are cut ( pending to be pasted )
	 * but not yet pasted.
	 */
	protected void unsetCutMode() {
		
		// Only a pending cut leaves elements marked; after a copy there is nothing to clear.
		if(action != null && action.equals(ContextAction.CUT))
		{
			final TreeSelection selection = (TreeSelection)LocalSelectionTransfer.getTransfer().getSelection();
			if(selection != null)
			{
				TreePath[] paths = selection.getPaths();
				for (TreePath treePath : paths) {
					Object selected = treePath.getLastSegment();
					if(selected instanceof ICutable)
					{
						((ICutable) selected).setCutMode(false); 
					}
				}
			}
		}
	}
}
