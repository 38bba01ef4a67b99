package com.dravera.ie.pascal.library.ui.commands;

import com.dravera.ie.pascal.common.util.WorkbenchUtil;
import com.dravera.ie.pascal.library.ui.views.LibraryView;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Puts the library view selection on the local selection transfer for a later paste.
 */
public class CopyHandler extends CopyCutPasteHandler {
	
	public CopyHandler() {
    }
	
	/**
	 * Stores the current library selection in the local selection transfer . 
	 * This transfer is used for the paste facility. User can paste the selected
	 * library elements
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		IWorkbenchPart part = HandlerUtil.getActivePart(event);
		//Command should be enabled if the source is executed from other plugin window also 
		if(part == null)
		{
			IWorkbenchPage workbenchPage = WorkbenchUtil.getActivePageFromWorkbench();
			if(workbenchPage == null)
				return null;
			part = workbenchPage.findView("com.dravera.ie.pascal.library.ui.views.LibraryView");
		}
		
		if (part instanceof LibraryView) {
			// Clears the marks of an earlier cut before this copy replaces the transfer selection.
			unsetCutMode();
			LibraryView view = (LibraryView) part;
			TreeViewer viewer =  view.getTreeViewer();
			TreeSelection treeSelection = (TreeSelection)viewer.getSelection();
			LocalSelectionTransfer localSelectionTransfer = LocalSelectionTransfer.getTransfer();
			localSelectionTransfer.setSelection(treeSelection);
			action = ContextAction.COPY;
			// Refresh so the elements that lost their cut mark are drawn normally again.
			view.getTreeViewer().refresh();
		}
		return null;
	}
}
