/*
 * Cut command. It first clears the cut marks left by an earlier cut. It then stores the Library
 * view's current tree selection in LocalSelectionTransfer, marks each selected ICutable as cut and
 * refreshes the view. Finally it records CUT in the action field shared with the other copy, cut
 * and paste handlers. When no part is active, it falls back to the Library view in the workbench's
 * active page.
 */
package com.dravera.ie.pascal.library.ui.commands;

import com.dravera.ie.pascal.common.ICutable;
import com.dravera.ie.pascal.common.util.WorkbenchUtil;
import com.dravera.ie.pascal.library.ui.views.LibraryView;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class CutHandler extends CopyCutPasteHandler {

	public CutHandler() {
    }

	/**
	 * Make the selected elements to set the 'to be cut' status.
	 * Stores the selection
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
			// Must run before setSelection below, because unsetCutMode reads the previous cut
			// selection from the transfer to clear its marks.
			unsetCutMode();
			LibraryView view = (LibraryView) part;
			TreeViewer viewer =  view.getTreeViewer();
			
			//selection
			TreeSelection treeSelection = (TreeSelection)viewer.getSelection();
			
			//make copy
			LocalSelectionTransfer localSelectionTransfer = LocalSelectionTransfer.getTransfer();
			localSelectionTransfer.setSelection(treeSelection);
			
			//mark cut
			TreePath[] paths = treeSelection.getPaths();
			// The last segment of each path is the selected node itself. Nodes that are not
			// ICutable are still stored in the transfer but are not marked.
			for (TreePath treePath : paths) {
				Object selected = treePath.getLastSegment();
				if(selected instanceof ICutable)
				{
					((ICutable) selected).setCutMode(true); 
				}
			}			
			// Refreshes the tree after the cut marks have changed.
			view.getTreeViewer().refresh();
		}
		action = ContextAction.CUT;
		return null;
	}
}
