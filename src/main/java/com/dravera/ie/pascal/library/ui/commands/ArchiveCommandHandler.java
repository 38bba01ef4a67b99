/*
 * Archives a part number selected in the Library view. It acts only when the active part is that
 * view and the first selected element is a PartNumber. In that case it asks LibraryViewManager to
 * set ArchiveStatus to true. Any other part or element type leaves the command doing nothing.
 */
package com.dravera.ie.pascal.library.ui.commands;

import com.dravera.ie.pascal.library.service.AttributeType;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.ui.models.view.LibraryElement;
import com.dravera.ie.pascal.library.ui.models.view.PartNumber;
import com.dravera.ie.pascal.library.ui.util.LibraryElementType;
import com.dravera.ie.pascal.library.ui.views.LibraryView;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Archive the selected device
 */
public class ArchiveCommandHandler extends AbstractHandler {

	public ArchiveCommandHandler() {
    }

	/**
	 * <p>
	 * If selected is library element and type is PartNumber then update the 
	 * archive status to true
	 * </p>
	 * 
	 * @param event
	 * @return Object
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPart part = HandlerUtil.getActivePart(event);
		if (part instanceof LibraryView) {
			LibraryView libraryView = (LibraryView)part;
			TreeSelection treeSelection = (TreeSelection)libraryView.getTreeViewer().getSelection();
			// Only the first element is read, so the rest of a multi-selection is ignored. An
			// empty selection gives null, which fails the instanceof test below.
			LibraryElement selectedElement = (LibraryElement)treeSelection.getFirstElement();
			if (selectedElement instanceof PartNumber) {
				// The map holds only the attribute to change, ArchiveStatus mapped to true.
				Map<AttributeType, Object> atributeMap = new HashMap<AttributeType, Object>();
				atributeMap.put(AttributeType.ArchiveStatus, true);
				LibraryViewManager.getInstance().updateLibraryElementAttributes(selectedElement,LibraryElementType.PartNumber, atributeMap );
			}
		}
		return null;
	}
}
