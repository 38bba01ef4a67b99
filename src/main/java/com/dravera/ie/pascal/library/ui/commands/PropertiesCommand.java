/*
 * Handles the properties command for the library tree. It finds the library view, falling back to
 * the active page when the event carries no active part. It then takes the single selected element
 * and, unless that element is a function or a group, opens the matching properties dialog. Each
 * handled element kind is turned into a Manufacturer model through LibraryViewManager and paired
 * with an ElementAction that carries this command's ID and an element type. The use-case and
 * part-number paths set static highlight state on HighlightTreeElement before opening the dialog
 * and reset it after open returns. A LibraryException ends in an error message dialog instead of
 * propagating.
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
import com.dravera.ie.pascal.library.ui.dialogs.EditManufacturerDialog;
import com.dravera.ie.pascal.library.ui.dialogs.newDeviceDialog.HighlightTreeElement;
import com.dravera.ie.pascal.library.ui.models.dialogs.Manufacturer;
import com.dravera.ie.pascal.library.ui.models.view.DeviceSetElement;
import com.dravera.ie.pascal.library.ui.models.view.FunctionElement;
import com.dravera.ie.pascal.library.ui.models.view.Group;
import com.dravera.ie.pascal.library.ui.models.view.LibraryInformation;
import com.dravera.ie.pascal.library.ui.models.view.ManufacturerElement;
import com.dravera.ie.pascal.library.ui.models.view.PartNumber;
import com.dravera.ie.pascal.library.ui.models.view.UseCaseElement;
import com.dravera.ie.pascal.library.ui.views.LibraryView;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class PropertiesCommand extends AbstractHandler {
	/**
	 * Passed as the command ID to every ElementAction built in this class; the field is public,
	 * static and not final.
	 */
	public static String COMMAND_ID = "com.dravera.ie.pascal.library.ui.edit.properties"; //$NON-NLS-1$

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The active part can be null. Each link of the fallback chain (workbench, window, page)
		// ends the command with null when it is missing.
		IWorkbenchPart part = HandlerUtil.getActivePart(event);

		if (part == null) {
			final IWorkbench workbench = PlatformUI.getWorkbench();
			if (workbench == null) {
				return null;
			}

			final IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
			if (activeWorkbenchWindow == null) {
				return null;
			}

			final IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
			if (activePage == null) {
				return null;
			}
			// findView returns null when the view is not open, and null fails the instanceof test
			// below, so the command then does nothing.
			part = activePage.findView("com.dravera.ie.pascal.library.ui.views.LibraryView"); //$NON-NLS-1$
		}

		if(part instanceof LibraryView) {
			// get selection
			LibraryView libraryView = (LibraryView) part;
			// The cast requires the tree viewer to return a StructuredSelection.
			final StructuredSelection selection = (StructuredSelection) libraryView.getTreeViewer().getSelection();
			// Properties are shown for exactly one element; an empty or multiple selection ends
			// here.
			if (selection == null || selection.size() != 1) {
				// there is no selection or more than one is selected
				return null;
			}
			Object selectedObject = selection.getFirstElement();
			if (isShowProperties(selectedObject)) {
				ProgressMonitorDialog progMon = new ProgressMonitorDialog(
						PAScalDisplay.getDisplay().getActiveShell());
				try {
					// Forked (true) and not cancelable (false). The runnable only starts an
					// indeterminate task and posts the dialog work to the display thread, because
					// SWT dialogs must be created there.
					progMon.run(true, false, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException,
								InterruptedException {
							monitor.beginTask(CommonMessages.Operation_In_Progress, IProgressMonitor.UNKNOWN);
							monitor.worked(1);
							PAScalDisplay.getDisplay().asyncExec(new Runnable() {

								public void run() {
									// The runnable reuses the same final selection captured above,
									// so this repeats the earlier check on the same object.
									if (selection == null || selection.size() != 1) {
										return;
									}
									Object selectedObject = selection.getFirstElement();
									// Only these five types open a dialog; any other element that
									// passed isShowProperties does nothing. The cast chooses which
									// showDeviceProperties overload runs.
									if (selectedObject instanceof LibraryInformation) {
										showLibraryProperties((LibraryInformation) selectedObject);
									} else if (selectedObject instanceof DeviceSetElement) {
										showDeviceProperties((DeviceSetElement) selectedObject);
									} else if (selectedObject instanceof PartNumber) {
										showDeviceProperties((PartNumber) selectedObject);
									}else if (selectedObject instanceof UseCaseElement) {
										showDeviceProperties((UseCaseElement) selectedObject);
									} else if (selectedObject instanceof ManufacturerElement) {
										showManufacturerProperties((ManufacturerElement) selectedObject);
									}
								}
							});

						}
					});
				} catch (InvocationTargetException e1) {
					// Failures of the progress operation are only printed; the command still
					// returns null.
					e1.printStackTrace();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

			}
		}
		return null;
	}


	/**
	 * Returns false only for FunctionElement and Group; any other object, including types the
	 * dispatcher does not handle, returns true.
	 */
	private boolean isShowProperties(Object obj){
		if (obj instanceof FunctionElement || obj instanceof Group) {
			return false;
		}
		return true;
	}
	
	/**
	 * Shows the device properties dialog to edit/view the device
	 * 
	 * @param useCaseElement
	 *            the use case for which device properties should be shown
	 * 
	 */
	private void showDeviceProperties(UseCaseElement useCaseElement) {
		try {
			// The element's library name, manufacturer and version are rebuilt into a
			// LibraryInformation key, with the flag set to true, to locate its library.
			String manufacturerName = useCaseElement.getManufacturerName();
			String libraryName = useCaseElement.getLibraryName();
			String libraryVersion = useCaseElement.getLibraryVersion();
			LibraryInformation libraryInformation = new LibraryInformation(libraryName,
					manufacturerName, libraryVersion,true);
			// The device is looked up by its device name, not by the element object as in the
			// DeviceSetElement overload.
			Manufacturer manufacturer = LibraryViewManager.getInstance()
					.getDeviceSetElement(libraryInformation, useCaseElement.getDeviceName());
			ElementAction elementAction = new ElementAction(PropertiesCommand.COMMAND_ID, ElementType.USE_CASE);
			AddEditLibraryDialog createDeviceDialog = new AddEditLibraryDialog(PAScalDisplay.getDisplay().getActiveShell(),
					manufacturer, elementAction);
			
			// The highlight values are static. They are set just before open, which identifies the
			// device by ID and the use case by name, and reset clears them once open returns. A
			// LibraryException thrown before this point leaves them untouched.
			HighlightTreeElement.setHighlight(true);
			HighlightTreeElement.setDeviceIdentifier(useCaseElement.getDeviceId());
			HighlightTreeElement.setUseCaseIdentifier(useCaseElement.getName());
	
			createDeviceDialog.open();
			
			HighlightTreeElement.reset();
			
		} catch (LibraryException e) {
			PilzMessageDialog.openError(PAScalDisplay.getDisplay().getActiveShell(), CommonMessages.Common_Safety_Calculator, 
					LibraryMessages.LibraryView_Properties_Device_Exception);
		}
	}

	/**
	 * Opens the dialog to edit the manufacturer.
	 * 
	 * @param manufacturerElement
	 *            the manufacturer element whose libraries are edited
	 * 
	 */
	private void showManufacturerProperties(ManufacturerElement manufacturerElement) {
		try {
			// Loads one Manufacturer per library listed for the manufacturer, in list order, with
			// the flag false. A failure on any library aborts the whole edit and shows the
			// manufacturer error. An empty library list opens the dialog with an empty list.
			List<Manufacturer> manufacturerList = new LinkedList<Manufacturer>();
			for (LibraryInformation libraryInformation : manufacturerElement.getLibraryInfoList()) {
				manufacturerList.add(LibraryViewManager.getInstance().getLibraryElement(libraryInformation,
						false));
			}
			ElementAction elementAction = new ElementAction(PropertiesCommand.COMMAND_ID,ElementType.MANUFACTURER);
			// Display.getCurrent() returns null off the UI thread. This method is reached only
			// from the asyncExec runnable, so it runs on the display thread.
			EditManufacturerDialog editManufacturerDialog = new EditManufacturerDialog(Display.getCurrent()
					.getActiveShell(), manufacturerList, elementAction);
			editManufacturerDialog.open();

		} catch (LibraryException e) {
			PilzMessageDialog.openError(PAScalDisplay.getDisplay().getActiveShell(), CommonMessages.Common_Safety_Calculator, 
					LibraryMessages.LibraryView_Properties_Manufacturer_Exception);
		}
	}

	/**
	 * This method is responsible to open dialog to show the device properties
	 * 
	 * @param element
	 *            the device set element for which the properties should be shown
	 */
	private void showDeviceProperties(DeviceSetElement element) {
		try {
			String manufacturerName = element.getManufacturerName();
			String libraryName = element.getLibraryName();
			String libraryVersion = element.getLibraryVersion();
			LibraryInformation libraryInformation = new LibraryInformation(libraryName,manufacturerName, libraryVersion,true);
			// This overload passes the DeviceSetElement itself to the lookup instead of a device
			// name.
			Manufacturer manufacturer = LibraryViewManager.getInstance().getDeviceSetElement(libraryInformation,element);
			ElementAction elementAction = new ElementAction(PropertiesCommand.COMMAND_ID, ElementType.DEVICE);
			AddEditLibraryDialog createDeviceDialog = new AddEditLibraryDialog(PAScalDisplay.getDisplay().getActiveShell(),
					manufacturer, elementAction);
			createDeviceDialog.open();
			
		} catch (LibraryException e) {
			PilzMessageDialog.openError(PAScalDisplay.getDisplay().getActiveShell(), CommonMessages.Common_Safety_Calculator, 
					LibraryMessages.LibraryView_Properties_Device_Exception);
		}
	}

	/**
	 * Part-number variant. It looks up the device by the part number's device name and highlights
	 * only a device identifier, taken from the part number's own name; no use-case identifier is
	 * set.
	 */
	private void showDeviceProperties(PartNumber partNumber) {
		try {
			String manufacturerName = partNumber.getManufacturerName();
			String libraryName = partNumber.getLibraryName();
			String libraryVersion = partNumber.getLibraryVersion();
			LibraryInformation libraryInformation = new LibraryInformation(libraryName,
					manufacturerName, libraryVersion,true);
			Manufacturer manufacturer = LibraryViewManager.getInstance()
					.getDeviceSetElement(libraryInformation, partNumber.getDeviceName());
			// ElementType.PART_NUMBER distinguishes this path from the use-case one, although both
			// use the same AddEditLibraryDialog.
			ElementAction elementAction = new ElementAction(PropertiesCommand.COMMAND_ID, ElementType.PART_NUMBER);
			AddEditLibraryDialog createDeviceDialog = new AddEditLibraryDialog(PAScalDisplay.getDisplay().getActiveShell(),
					manufacturer, elementAction);
			
			HighlightTreeElement.setHighlight(true);
			HighlightTreeElement.setDeviceIdentifier(partNumber.getName());
	
			createDeviceDialog.open();
			
			HighlightTreeElement.reset();
			
		} catch (LibraryException e) {
			PilzMessageDialog.openError(PAScalDisplay.getDisplay().getActiveShell(), CommonMessages.Common_Safety_Calculator, 
					LibraryMessages.LibraryView_Properties_Device_Exception);
		}
		
	}

	/**
	 * This method is responsible to open dialog to show the library properties,
	 * 
	 * @param libraryInformation
	 *            for which the properties should be shown
	 */
	private void showLibraryProperties(LibraryInformation libraryInformation) {
		try {
			// Looks up the library with the flag true, whereas showManufacturerProperties passes
			// false for each of its libraries.
			Manufacturer manufacturer = LibraryViewManager.getInstance().getLibraryElement(
					libraryInformation,true);
			ElementAction elementAction = new ElementAction(PropertiesCommand.COMMAND_ID, ElementType.LIBRARY);
			AddEditLibraryDialog addEditLibraryDialog = new AddEditLibraryDialog(PAScalDisplay.getDisplay()
					.getActiveShell(), manufacturer, elementAction);
			addEditLibraryDialog.open();
		} catch (LibraryException e) {
			// Uses the library-specific error text, while the three device overloads share the
			// device error text.
			PilzMessageDialog.openError(PAScalDisplay.getDisplay().getActiveShell(), CommonMessages.Common_Safety_Calculator, 
					LibraryMessages.LibraryView_Properties_Library_Exception);
		}
	}
}
