/*
 * Deletes the elements selected in the Library view. The first selected element is mapped to an
 * ElementType, which picks the confirmation text. If the "confirmLibraryDelete" preference is
 * true, the user is asked to confirm; a single non-archived part number also gets the option to
 * archive it instead. Confirmed deletions run through LibraryViewManager inside a progress dialog,
 * and device sets are first expanded into devices by LibraryManager. The type and message come
 * from the first element only, so a mixed multi-selection is handled as that element's type.
 */
package com.dravera.ie.pascal.library.ui.commands;

import com.dravera.ie.pascal.common.PAScalDisplay;
import com.dravera.ie.pascal.common.PilzCommonPlugin;
import com.dravera.ie.pascal.common.presentaion.dialog.PilzMessageDialogWithToogle;
import com.dravera.ie.pascal.common.resources.CommonMessages;
import com.dravera.ie.pascal.common.resources.NLS;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.service.AttributeType;
import com.dravera.ie.pascal.library.service.ElementType;
import com.dravera.ie.pascal.library.ui.core.LibraryManager;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.ui.models.view.LibraryElement;
import com.dravera.ie.pascal.library.ui.models.view.PartNumber;
import com.dravera.ie.pascal.library.ui.util.LibraryElementType;
import com.dravera.ie.pascal.library.ui.views.LibraryView;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * This class is responsible for deletion of selected library element
 */
public class DeleteHandler extends AbstractHandler {

	public DeleteHandler() {
    }

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPart part = HandlerUtil.getActivePart(event);
		if (part instanceof LibraryView) {
			LibraryView libraryView = (LibraryView) part;
			TreeSelection treeSelection = (TreeSelection) libraryView.getTreeViewer().getSelection();
			// The size of this list decides between the single-element and multiple-element
			// messages, and the whole list is what gets deleted.
			List<LibraryElement> selectedElements = LibraryViewManager.getInstance().getSelectionFromTreeSelection(treeSelection);

			boolean isMultipleElements = selectedElements.size() > 1;			
			final LibraryElement libraryElement = (LibraryElement) treeSelection.getFirstElement();
			// Derived from the first selected element only, and then applied to the whole
			// selection.
			final ElementType elementType = getElementType(libraryElement);			
			String message = getMessage(libraryElement, elementType, isMultipleElements);		
			
			// The same key is handed to both toggle dialogs below as their preference key.
			boolean showDialog = PilzCommonPlugin.getDefault().getPreferenceStore().getBoolean("confirmLibraryDelete");						
			if (showDialog) {
				Shell shell = libraryView.getSite().getShell();
				MessageDialogWithToggle dialog = null;
				boolean isPilzMessageToogleWithArchive = false;
				// if only one element needs to be deleted and if the element type is PART_NUMBER and archive status is false
				// then show the archive option as well in the dialog
				if (!isMultipleElements && elementType.equals(ElementType.PART_NUMBER) && !((PartNumber)libraryElement).isArchived()) {
					isPilzMessageToogleWithArchive = true;
				}
				if (isPilzMessageToogleWithArchive) { 
					
					// The three labels produce Yes, No and Archive buttons; the archive button's
					// return code is checked below.
					String [] buttonLabels = {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, LibraryMessages.DeviceDialog_Device_Archive};
					dialog = PilzMessageDialogWithToogle.openPilzQuestionToggleDialog(shell, 
							buttonLabels,  
							CommonMessages.CustomDomainActionBarContributor_Confirm_Delete, 
							message, 
							CommonMessages.MessagePref_do_not_show, 
							"confirmLibraryDelete");	
					
				} else {
					dialog = PilzMessageDialogWithToogle.openPilzQuestionToggleDialog(shell, 
							CommonMessages.CustomDomainActionBarContributor_Confirm_Delete, 
							message, 
							CommonMessages.MessagePref_do_not_show, 
							"confirmLibraryDelete");	
				}
				// Any answer other than Yes, including No or closing the dialog, returns without
				// deleting anything.
				if (dialog.getReturnCode() != IDialogConstants.YES_ID) {

					// return code of the archive button
					if(dialog.getReturnCode() == IDialogConstants.INTERNAL_ID) {
						//if archive option is selected then update the archive status to true
						Map<AttributeType, Object> atributeMap =  new HashMap<AttributeType, Object>();
						atributeMap.put(AttributeType.ArchiveStatus, true);
						// The update goes only to the first selected element, which this branch
						// can reach only as the single part number offered the archive button.
						LibraryViewManager.getInstance().updateLibraryElementAttributes(libraryElement, LibraryElementType.PartNumber, atributeMap );
					}					
					return null;
				}
			} 
			
			// run(true, false, ...) forks the work off the UI thread and makes it non-cancelable.
			// Because of the UNKNOWN total, the monitor shows only an indeterminate task.
			ProgressMonitorDialog progMon = new ProgressMonitorDialog(PAScalDisplay.getDisplay().getActiveShell());
	   		try {
			   progMon.run(true, false, new IRunnableWithProgress() {

			   	/*
			   	 * (non-Javadoc)
			   	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
			   	 */
			   	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			   
			   		monitor.beginTask(CommonMessages.Operation_In_Progress,IProgressMonitor.UNKNOWN);
			   		if (libraryElement.getElementType().equals(LibraryElementType.DeviceSetElement)) {
    		            // device sets are deleted through the devices returned by the library manager
    		            List<LibraryElement> list = LibraryManager.getInstance().getDevicesToDelete(selectedElements);
    		            LibraryViewManager.getInstance().deleteLibraryElement(list, ElementType.DEVICE);
				   	}else {				   		
			   		    // For every type other than device set, the selected list is deleted as
			   		    // is, using the type of its first element.
			   		    LibraryViewManager.getInstance().deleteLibraryElement(selectedElements, elementType);
				   	}
			   	}
			   });
			} catch (InvocationTargetException e) {
				// Failures are only printed to the stack trace, and the user sees no message.
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}						
		}
		return null;
	}
	
	/**
	 * Gets the message for the confirm delete dialog
	 * @param selectedElement
	 * @param elementType
	 * @param isMultipleElements
	 * @return String
	 */
	private String getMessage(LibraryElement selectedElement, ElementType elementType, boolean isMultipleElements) {
		
		// Stays null for any element type the switch does not handle.
		String message = null;
		switch (elementType) {
			case LIBRARY : 
				// For one library, the name and manufacturer name are bound into the text, for
				// example a library and its manufacturer. For several libraries, a fixed text
				// without names is used.
				message = isMultipleElements ? LibraryMessages.LibraryView_LibraryElement_Delete_Multiple_LibraryConfirmation :
					NLS.bind(LibraryMessages.LibraryView_LibraryElement_Delete_LibraryConfirmation, new Object[]{selectedElement.getName(), selectedElement.getManufacturerName()});
				break;
			case MANUFACTURER : 
				message = isMultipleElements ? LibraryMessages.LibraryView_LibraryElement_Delete_Multiple_ManufacturerConfirmation :
					NLS.bind(LibraryMessages.LibraryView_LibraryElement_Delete_ManufacturerConfirmation, new Object[]{selectedElement.getName()});
				break;
			case PART_NUMBER :
			    message = isMultipleElements ? LibraryMessages.LibraryView_LibraryElement_Delete_Multiple_PartNumberConfirmation :
					NLS.bind(LibraryMessages.LibraryView_LibraryElement_Delete_PartNumberConfirmation, new Object[]{selectedElement.getName(), selectedElement.getLibraryName()});
			    // A single part number that is not archived gets a separate fixed text that
			    // replaces the bound one. This matches the case where execute shows the archive
			    // button.
			    if (!isMultipleElements) {
			    	if (!((PartNumber)selectedElement).isArchived()){
			    		message = LibraryMessages.LibraryView_LibraryElement_PartNumber_DeleteNonArchived;
			    	}			    
			    }
			    break;
			case DEVICESET :				
				// For one device set, its name and library name are bound into the text; for
				// several, a fixed text is used.
				message = isMultipleElements ? LibraryMessages.LibraryView_LibraryElement_Delete_Multiple_DeviceSetConfirmation :
					NLS.bind(LibraryMessages.LibraryView_LibraryElement_Delete_DeviceSetConfirmation, new Object[]{selectedElement.getName(), selectedElement.getLibraryName()});
				break;
			default :
				break;
		}
		return message;
	}	
	

	/**
	 * Maps the element type to internal local element type
	 *  
	 * @param selectedElement
	 * @return ElementType
	 */
	private ElementType getElementType(LibraryElement selectedElement) {
		// Only four LibraryElementType values are mapped; any other type returns null.
		if (selectedElement.getElementType().equals(LibraryElementType.DeviceSetElement)) {
			return ElementType.DEVICESET;
		} else if (selectedElement.getElementType().equals(LibraryElementType.LibraryInformation)) {
		    return ElementType.LIBRARY;
		} else if (selectedElement.getElementType().equals(LibraryElementType.ManufacturerElement)) {
		    return ElementType.MANUFACTURER;
		} else if (selectedElement.getElementType().equals(LibraryElementType.PartNumber)) {
		    return ElementType.PART_NUMBER;
		}
		return null;
	}
}
