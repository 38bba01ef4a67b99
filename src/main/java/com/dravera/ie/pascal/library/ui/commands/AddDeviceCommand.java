/*
 * Opens the add/edit dialog for a new device, prefilled from the Library view's first selected
 * element. A selected library has its Manufacturer loaded through LibraryViewManager. A selected
 * manufacturer always gets its name set, and its library is loaded only when it has exactly one.
 * Otherwise a blank Manufacturer is used. The ElementAction carries this command's id and the kind
 * of element that was selected, or null when there is none.
 */
package com.dravera.ie.pascal.library.ui.commands;

import com.dravera.ie.pascal.common.PAScalDisplay;
import com.dravera.ie.pascal.common.presentaion.dialog.PilzMessageDialog;
import com.dravera.ie.pascal.common.resources.CommonMessages;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.exception.LibraryException;
import com.dravera.ie.pascal.library.service.ElementType;
import com.dravera.ie.pascal.library.ui.commands.util.ElementAction;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.ui.dialogs.AddEditLibraryDialog;
import com.dravera.ie.pascal.library.ui.models.dialogs.Manufacturer;
import com.dravera.ie.pascal.library.ui.models.view.LibraryInformation;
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

public class AddDeviceCommand extends AbstractHandler {	
	
	/**
	 * Passed with every ElementAction built in execute; the add-library command builds its actions
	 * with a different id.
	 */
	public static String COMMAND_ID = "com.dravera.ie.pascal.library.ui.commands.addDeviceSet";

	public AddDeviceCommand() {
    }

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
			IWorkbenchPage page = window.getActivePage();
			LibraryView view = (LibraryView) page.findView("com.dravera.ie.pascal.library.ui.views.LibraryView");
			StructuredSelection selection = (StructuredSelection) view.getTreeViewer().getSelection();
			// Default used when the selection is empty or is neither a library nor a manufacturer;
			// the branches below replace it.
			Manufacturer manufacturer = new Manufacturer(true);
			// The null element type stays unless the first selected element is a
			// LibraryInformation or a ManufacturerElement.
			ElementAction elementAction = new ElementAction(COMMAND_ID, null);
			if (!selection.isEmpty()) {
				Object obj = selection.getFirstElement();			
				if (obj instanceof LibraryInformation) {
					elementAction = new ElementAction(COMMAND_ID, ElementType.LIBRARY);
					LibraryInformation libInfo = (LibraryInformation) obj;				
					manufacturer =  LibraryViewManager.getInstance().getLibraryElement(libInfo, false);				
				} else if (obj instanceof ManufacturerElement) {
					elementAction = new ElementAction(COMMAND_ID, ElementType.MANUFACTURER);
					ManufacturerElement el = (ManufacturerElement) obj;
					// With exactly one library under the manufacturer, that library's data is
					// loaded. With zero or several, the blank Manufacturer is kept and only the
					// name on the next line is filled in.
					if (el.getLibraryInfoList().size() == 1) {
						LibraryInformation libInfo = el.getLibraryInfoList().get(0);
						manufacturer = LibraryViewManager.getInstance().getLibraryElement(libInfo, false);		
					}
					manufacturer.setManufacturerName(el.getName());				
				}
			}
			AddEditLibraryDialog dialog = new AddEditLibraryDialog(PAScalDisplay.getDisplay().getActiveShell(), manufacturer, elementAction);
			// Any result other than Window.CANCEL closes the dialog explicitly.
			if (dialog.open() != Window.CANCEL) {
				dialog.close();
			}
		} catch (LibraryException e) {
			// Any LibraryException raised in the try, for example by getLibraryElement, ends the
			// command with an error message, and the add dialog is not shown.
			PilzMessageDialog.openError(PAScalDisplay.getDisplay().getActiveShell(), CommonMessages.Common_Safety_Calculator, LibraryMessages.LibraryView_AddDevice_Exception);	
		}
		return null;
	}

}
