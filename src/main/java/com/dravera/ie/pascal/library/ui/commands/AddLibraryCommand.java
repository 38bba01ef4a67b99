/*
 * Opens the add/edit dialog to create a new library around a blank Manufacturer. If the first
 * element selected in the Library view is a manufacturer, its manufacturer name is prefilled and
 * the ElementAction is tagged MANUFACTURER; any other selection leaves the action untyped. Unlike
 * the add-device command, it loads nothing through LibraryViewManager and catches no library
 * exceptions.
 */
package com.dravera.ie.pascal.library.ui.commands;

import com.dravera.ie.pascal.library.service.ElementType;
import com.dravera.ie.pascal.library.ui.commands.util.ElementAction;
import com.dravera.ie.pascal.library.ui.dialogs.AddEditLibraryDialog;
import com.dravera.ie.pascal.library.ui.models.dialogs.Manufacturer;
import com.dravera.ie.pascal.library.ui.models.view.ManufacturerElement;
import com.dravera.ie.pascal.library.ui.views.LibraryView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class AddLibraryCommand extends AbstractHandler {
	
	public AddLibraryCommand() {
    }

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Manufacturer manufacturer = new Manufacturer(true);
		// Links the new Manufacturer's device set back to its owning Manufacturer before the
		// dialog receives it.
		manufacturer.getDeviceSet().setManufacturer(manufacturer);
		ElementAction elementAction = new ElementAction("com.dravera.ie.pascal.library.ui.commands.addLibrary", null);
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
		IWorkbenchPage page = window.getActivePage();
		LibraryView view = (LibraryView) page.findView("com.dravera.ie.pascal.library.ui.views.LibraryView");		
		StructuredSelection selection = (StructuredSelection) view.getTreeViewer().getSelection();
		if (!selection.isEmpty()) {
			Object obj = selection.getFirstElement();
			if (obj instanceof ManufacturerElement) {
				elementAction = new ElementAction("com.dravera.ie.pascal.library.ui.commands.addLibrary", ElementType.MANUFACTURER);
				ManufacturerElement el = (ManufacturerElement) obj;	
				// Only the manufacturer name is copied from the selection; the rest of the
				// Manufacturer stays blank.
				manufacturer.setManufacturerName(el.getManufacturerName());				
			} 			
		}
		// The shell comes from the event, and any result other than Window.CANCEL closes the
		// dialog explicitly.
		AddEditLibraryDialog dialog = new AddEditLibraryDialog(HandlerUtil.getActiveShell(event), manufacturer, elementAction);		
		if (dialog.open() != Window.CANCEL) {
			dialog.close();
		}
		return null;
	}

}
