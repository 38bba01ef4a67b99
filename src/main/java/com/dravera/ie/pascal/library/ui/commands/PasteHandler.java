/*
 * Pastes the elements held in the local selection transfer into the element selected first in the
 * library view tree. Whether the elements are moved (cut) or duplicated (copy) depends on the
 * inherited action. The command entry point finds the library view, and the paste logic runs in a
 * non-cancelable progress dialog on a worker thread. That logic hands off to single- or
 * multi-element routines, which sort the clipboard elements by type and call the copy/cut/paste
 * manager for each valid source/target pair. Copy errors reach the UI thread through the
 * errorMessage field and are shown in an error dialog, and the tree is then refreshed.
 */
package com.dravera.ie.pascal.library.ui.commands;

import com.dravera.ie.pascal.common.PAScalDisplay;
import com.dravera.ie.pascal.common.presentaion.dialog.PilzMessageDialog;
import com.dravera.ie.pascal.common.resources.CommonMessages;
import com.dravera.ie.pascal.common.util.WorkbenchUtil;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.ui.core.LibraryCopyCutPasteManager;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.ui.exception.LibraryUIErrorType;
import com.dravera.ie.pascal.library.ui.exception.LibraryUIException;
import com.dravera.ie.pascal.library.ui.models.view.DeviceSetElement;
import com.dravera.ie.pascal.library.ui.models.view.Group;
import com.dravera.ie.pascal.library.ui.models.view.LibraryElement;
import com.dravera.ie.pascal.library.ui.models.view.LibraryInformation;
import com.dravera.ie.pascal.library.ui.models.view.ManufacturerElement;
import com.dravera.ie.pascal.library.ui.models.view.PartNumber;
import com.dravera.ie.pascal.library.ui.models.view.UseCaseElement;
import com.dravera.ie.pascal.library.ui.util.FilterUtil;
import com.dravera.ie.pascal.library.ui.util.LibraryElementType;
import com.dravera.ie.pascal.library.ui.util.LibraryElementUtil;
import com.dravera.ie.pascal.library.ui.views.LibraryView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * This handler performs a paste in the library View tree.
 * If a paste is not possible, the user gets an error dialog with the reason.
 * 
 */
public class PasteHandler extends CopyCutPasteHandler {
	
	/**
	 * Message of a LibraryUIException raised during a copy paste. The progress runnable writes it
	 * and doExecute reads it after the dialog returns, so it is reset at the start of each paste.
	 */
	private String errorMessage;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// When the event carries no active part, the handler looks the library view up by its id
		// on the active page; if there is no page the command does nothing. Any part other than a
		// LibraryView is ignored, and execute always returns null.
		IWorkbenchPart part = HandlerUtil.getActivePart(event);
		if (part == null) {
			IWorkbenchPage page = WorkbenchUtil.getActivePageFromWorkbench();
			if (page == null) {
				return null;
			}
			part = page.findView("com.dravera.ie.pascal.library.ui.views.LibraryView"); //$NON-NLS-1$
		}

		if (part instanceof LibraryView) {
			LibraryView libraryView = (LibraryView) part;	
			doExecute(libraryView);
		}
		return null;
	}

	private void doExecute(final LibraryView libraryView) {

		// Clears the message left from an earlier paste so an old error is not shown again.
		errorMessage = null;
		unsetCutMode();
		
		final TreeViewer treeViewer = libraryView.getTreeViewer();
		// The paste target is the first element of the tree selection; any further selected tree
		// elements are ignored.
		final TreeSelection treeSelection = (TreeSelection) treeViewer.getSelection();
		// The clipboard content comes from the local selection transfer, not from the tree
		// selection. When it is null, no type check in either paste routine matches and nothing
		// changes.
		final StructuredSelection selection = (StructuredSelection) LocalSelectionTransfer.getTransfer().getSelection();
		final Object objectToPasteInto = treeSelection.getFirstElement();
				
		final ProgressMonitorDialog progMon = new ProgressMonitorDialog(PAScalDisplay.getDisplay()
				.getActiveShell());
		try {

			// Fork is true and cancel is false, so the runnable runs off the UI thread while run
			// blocks until it finishes; errorMessage is therefore final before it is checked
			// below.
			progMon.run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor pm) throws InvocationTargetException, InterruptedException {
					
					pm.beginTask(CommonMessages.Operation_In_Progress, IProgressMonitor.UNKNOWN);
					
					if (action.equals(ContextAction.COPY)) {
						try {
							pasteAsCopy(selection, objectToPasteInto);
						} catch (LibraryUIException e) {
							errorMessage = e.getMessage();
						}
					} else if (action.equals(ContextAction.CUT)) {
						pasteAsCut(selection, objectToPasteInto);
						// Clearing the transfer after a cut means the moved elements cannot be
						// pasted a second time.
						LocalSelectionTransfer.getTransfer().setSelection(null);
					}				
				}
			});
		} catch (InvocationTargetException e1) {
			// Exceptions escaping the runnable are only printed; no dialog is shown for them.
			e1.printStackTrace();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
				
		// An empty message counts as no error.
		if (errorMessage != null && !errorMessage.isEmpty()) {
			PilzMessageDialog.openPilzErrorDialog(libraryView.getSite().getShell(),
					LibraryMessages.LibraryView_Edit_Paste_Invalid_Title, errorMessage);			
		}
		// The tree is refreshed whether or not the paste succeeded, so the view shows whatever the
		// manager changed.
		libraryView.getTreeViewer().refresh();
	}
	
	/*
	 * CUT ---------------------------------------------------------------------------------------------------------------------------------------
	 */
	
	private void pasteAsCut(final Object o, final Object on) {
		
		// A TreeSelection goes through the multi-element path, which turns it into library
		// elements; any other object is treated as a single element.
		if (o instanceof TreeSelection) {
			// cut a list of elements
			_pasteAsMultipleCut((TreeSelection)o, on);
		} else {
			// cut a single element
			_pasteAsCut(o, on);
		}
	}	
	
	/**
	 * Collects cut sources by kind, skips those already in the target, and then makes one manager
	 * call chosen by the target's type. Sources that fit no rule for the target are dropped
	 * without notice. Example: cutting libraries A and B onto manufacturer M, which already holds
	 * a library that isSameLibrary matches with A, gives lCut = [B] and one call
	 * cutLibraryToManufacturer(M, [B]).
	 */
	private void _pasteAsMultipleCut(final TreeSelection selectedElements, final Object objectToPasteInto) {
				
		List<LibraryInformation> lCut = null; // all LibraryInformations to cut
		List<DeviceSetElement> dsCut = null; // all DeviceSets to cut
		List<PartNumber> pnCut = null;
		
		final List<LibraryElement> elementsCutted = LibraryViewManager.getInstance().getSelectionFromTreeSelection(selectedElements);
		for (LibraryElement objectToCut : elementsCutted) {
			
			// A library is a cut source only when the target is a manufacturer, and a part number
			// only when the target is a DeviceSet.
			if (objectToCut instanceof LibraryInformation && objectToPasteInto instanceof ManufacturerElement) {
				LibraryInformation libToCut = (LibraryInformation) objectToCut; // Element to cut

				ManufacturerElement me = (ManufacturerElement) objectToPasteInto; // Manufacturer
				boolean isAlreadyInManufacturer = false;
				
				// The loop keeps scanning after a match; one match is enough to mark the library
				// as already present.
				for (LibraryInformation li : me.getLibraryInfoList()) {
					if (LibraryElementUtil.isSameLibrary(li, libToCut)) {
						isAlreadyInManufacturer = true;
					}
				}
				
				if (isAlreadyInManufacturer) { // libToCut is already in Manufacturer
					continue;
				}
				if (lCut == null) {
					lCut = new ArrayList<LibraryInformation>();
				}
				lCut.add(libToCut);
			}
			
			if (objectToCut instanceof PartNumber && objectToPasteInto instanceof DeviceSetElement) {
				DeviceSetElement dse = (DeviceSetElement) objectToPasteInto; // Ziel-DeviceSet
				PartNumber puc = (PartNumber) objectToCut; // Auszuschneidendes Produkt
				boolean isAlreadyInDeviceSet = false;
				
				// The duplicate check for part numbers runs only when the DeviceSet and the part
				// number belong to the same library. A part number from a different library is
				// always added, even if an equal one exists in the target.
				if (LibraryElementUtil.isSameLibrary(dse, puc)) {
				
					for (PartNumber pndse : dse.getPartNumbers()) {
						if (pndse.equals(puc)) {
							isAlreadyInDeviceSet = true;
						}
					}				
				}
				
				if (isAlreadyInDeviceSet) {
					continue;
				}
				if (pnCut == null) {
					pnCut = new ArrayList<PartNumber>();
				}
				pnCut.add(puc);
			}
			
			// With a library target, a DeviceSet from that same library is skipped. With a Group
			// target there is no such check, so every selected DeviceSet is added.
			if (objectToCut instanceof DeviceSetElement) {
				DeviceSetElement dsToCut = (DeviceSetElement) objectToCut; // DeviceSet to cut
				
				if (objectToPasteInto instanceof LibraryInformation) {
					LibraryInformation dsPaste = (LibraryInformation) objectToPasteInto; // LibraryInformation to paste DeviceSet into
					
					if (LibraryElementUtil.isSameLibrary(dsPaste, dsToCut)) { // DeviceSet is already in Library
						continue;
					}
					if (dsCut == null) {
						dsCut = new ArrayList<DeviceSetElement>();
					}
					dsCut.add(dsToCut);
				}
				
				if (objectToPasteInto instanceof Group) {
					if (dsCut == null) {
						dsCut = new ArrayList<DeviceSetElement>();
					}
					dsCut.add(dsToCut);
				}
			}
		}
		// Only the branch matching the target's type runs; lists gathered for other target types
		// are not used.
		if (objectToPasteInto instanceof ManufacturerElement) {
			if (lCut != null) {
				ManufacturerElement mePaste = (ManufacturerElement) objectToPasteInto;
				LibraryCopyCutPasteManager.getInstance().cutLibraryToManufacturer(mePaste, lCut);
			}
		}
		if (objectToPasteInto instanceof DeviceSetElement) {
			DeviceSetElement dsePaste = (DeviceSetElement) objectToPasteInto;
			
			LibraryCopyCutPasteManager.getInstance().cutDeviceToDeviceSet(dsePaste, pnCut);
		}
		if (objectToPasteInto instanceof LibraryInformation) {
			LibraryInformation libPaste = (LibraryInformation) objectToPasteInto;
			
			if (dsCut != null) {
				LibraryCopyCutPasteManager.getInstance().cutDeviceSetToLibrary(libPaste, dsCut);
			}
		}
		if (objectToPasteInto instanceof Group) {
			Group grouptoPaste = (Group) objectToPasteInto;
			LibraryCopyCutPasteManager.getInstance().cutDeviceSetToGroup(grouptoPaste, dsCut);
		}
	}
	
	/**
	 * Cuts one element under the same rules as the multi-element path, but returns early where
	 * that path continues with the next element.
	 */
	private void _pasteAsCut(Object o, Object on) {
		
		if (o instanceof LibraryInformation && on instanceof ManufacturerElement) {
			LibraryInformation lToCut = (LibraryInformation) o; // Element to cut
			ManufacturerElement me = (ManufacturerElement) on; // Manufacturer
			boolean isAlreadyCut = false;
			
			for (LibraryInformation li : me.getLibraryInfoList()) {
				if (LibraryElementUtil.isSameLibrary(li, lToCut)) {
					isAlreadyCut = true;
				}
			}
			if (isAlreadyCut) { // The same library already exist in manufacturer
				return;
			} else {
				LibraryCopyCutPasteManager.getInstance().cutLibraryToManufacturer(me, lToCut);
			}
		}
		
		if (o instanceof PartNumber && on instanceof DeviceSetElement) {
			DeviceSetElement dse = (DeviceSetElement) on; // Ziel-DeviceSet
			PartNumber puc = (PartNumber) o; // Auszuschneidendes Produkt
			
			// As in the multi-element cut, the duplicate check applies only when source and target
			// share a library.
			if (LibraryElementUtil.isSameLibrary(dse, puc)) {

				for (PartNumber pndse : dse.getPartNumbers()) {
					if (pndse.equals(puc)) {
						return; // Paste not possible because the product is already in the target DeviceSet
					}
				}
			}
			LibraryCopyCutPasteManager.getInstance().cutDeviceToDeviceSet(dse, puc);	
		}
		
		// Pastes a DeviceSet into a Library
		if (o instanceof DeviceSetElement && on instanceof LibraryInformation) {
				LibraryInformation lPaste = (LibraryInformation) on; // Library
				DeviceSetElement dsToCut = (DeviceSetElement) o; // DeviceSet to cut
				boolean isInlibrary = LibraryElementUtil.isSameLibrary(lPaste, dsToCut);
				
				if (isInlibrary) { // DeviceSet is already in Library
					return;
				} else {
					LibraryCopyCutPasteManager.getInstance().cutDeviceSetToLibrary(lPaste, dsToCut);
				}			
		}
		
		// Pastes a DeviceSet into a group
		if (o instanceof DeviceSetElement && on instanceof Group) {
			Group groupPaste = (Group) on; // Group
			DeviceSetElement dsToCut = (DeviceSetElement) o; // DeviceSet to cut
			
			LibraryCopyCutPasteManager.getInstance().cutDeviceSetToGroup(groupPaste, dsToCut);		
		}
	}
	/*
	 * COPY--------------------------------------------------------------------------------------------------------------
	 */
		
	private void pasteAsCopy(final Object o, final Object on) throws LibraryUIException {
		
		// Splits input the same way as pasteAsCut; a LibraryUIException from either path
		// propagates to the runnable in doExecute.
		if (o instanceof TreeSelection) {
			// copy a list of elements
			_pasteAsMultipleCopy((TreeSelection)o, on);
		} else {
			// copy a single element
			_pasteAsCopy(o, on);
		}
	}
	
	/**
	 * Unlike the cut path, copying does no duplicate check. Every selected element goes into the
	 * list for its type, whatever the target is, and only the list matching the target is used.
	 * Example: two DeviceSets and one PartNumber pasted onto a LibraryInformation give a dsCopied
	 * of size two and one copyDeviceSetToLibrary call; the part number is ignored.
	 */
	private void _pasteAsMultipleCopy(final TreeSelection selectedElements, final Object objectToPasteInto) throws LibraryUIException {
				
		List<LibraryInformation> lCopied = null; // all LibraryInformations to copy
		List<DeviceSetElement> dsCopied = null; // all DeviceSets to copy
		List<PartNumber> pnCopied = null;
		List<UseCaseElement> uCopied = null;
		final List<LibraryElement> elementsCopied = LibraryViewManager.getInstance().getSelectionFromTreeSelection(selectedElements);
		
		for (Object objectToCopy : elementsCopied) {
			
			if (objectToCopy instanceof LibraryInformation) {
				if (lCopied == null) {
					lCopied = new ArrayList<LibraryInformation>();
				}
				lCopied.add((LibraryInformation) objectToCopy);
			}
			
			if (objectToCopy instanceof PartNumber) {
				if (pnCopied == null) {
					pnCopied = new ArrayList<PartNumber>();
				}
				pnCopied.add((PartNumber) objectToCopy);	
				
			}
			if (objectToCopy instanceof DeviceSetElement) {
				if (dsCopied == null) {
					dsCopied = new ArrayList<DeviceSetElement>();
				}
				dsCopied.add((DeviceSetElement) objectToCopy);
							
			}
			if (objectToCopy instanceof UseCaseElement) {
				if (uCopied == null) {
					uCopied = new ArrayList<UseCaseElement>();
				}
				uCopied.add((UseCaseElement) objectToCopy);	
			}
		}
		if (objectToPasteInto instanceof ManufacturerElement) {
			if (lCopied != null) {
				ManufacturerElement mePaste = (ManufacturerElement) objectToPasteInto;
				LibraryCopyCutPasteManager.getInstance().copyLibraryToManufacturer(mePaste, lCopied);
			}
		}
		
		if (objectToPasteInto instanceof DeviceSetElement) {
			if (pnCopied != null) {
				DeviceSetElement dsePaste = (DeviceSetElement) objectToPasteInto;
				LibraryCopyCutPasteManager.getInstance().copyDeviceToDeviceSet(dsePaste, pnCopied);
			}
		}
		
		if (dsCopied != null) {
			if (objectToPasteInto instanceof LibraryInformation) {
					LibraryInformation libPaste = (LibraryInformation) objectToPasteInto;
					LibraryCopyCutPasteManager.getInstance().copyDeviceSetToLibrary(libPaste, dsCopied);
			}
		
			if (objectToPasteInto instanceof Group) {
				// Libraries have to be visible for grouping
				boolean ok = FilterUtil.getInstance().isEnabled(LibraryElementType.LibraryInformation.toString());
				if (!ok) {
					throw new LibraryUIException(LibraryMessages.LibraryView_Edit_Paste_Invalid_LibraryMustBeVisibleForGrouping, 
							LibraryUIErrorType.InvalidPaste);
				}
				Group grouptoPaste = (Group) objectToPasteInto;
				LibraryCopyCutPasteManager.getInstance().copyDeviceSetToGroup(grouptoPaste, dsCopied);
			}
		}
		
		// Use cases can be copied only onto a part number.
		if (objectToPasteInto instanceof PartNumber && uCopied != null) {
			PartNumber p = (PartNumber) objectToPasteInto;
			LibraryCopyCutPasteManager.getInstance().copyUseCaseToPartNumber(p, uCopied);
		}
	}
	
	/**
	 * Copies one element for the same source/target pairs as the multi-element copy; a pair that
	 * matches none of them does nothing.
	 */
	private void _pasteAsCopy(Object o, Object on) throws LibraryUIException {
		
		if (o instanceof LibraryInformation && on instanceof ManufacturerElement) {
			LibraryInformation lToCopy = (LibraryInformation) o; // Element to copy
			ManufacturerElement me = (ManufacturerElement) on; // Manufacturer
			
			LibraryCopyCutPasteManager.getInstance().copyLibraryToManufacturer(me, lToCopy);
		}
		
		if (o instanceof PartNumber && on instanceof DeviceSetElement) {
			DeviceSetElement dse = (DeviceSetElement) on; // Ziel-DeviceSet
			PartNumber puc = (PartNumber) o; // Zu kopierendes Produkt
			
			LibraryCopyCutPasteManager.getInstance().copyDeviceToDeviceSet(dse, puc);
	
		}
		// Pastes a DeviceSet into a Library
		if (o instanceof DeviceSetElement) {
			if (on instanceof LibraryInformation) {
				LibraryInformation lPaste = (LibraryInformation) on; // Library
				DeviceSetElement dsToCopy = (DeviceSetElement) o; // DeviceSet to copy
				LibraryCopyCutPasteManager.getInstance().copyDeviceSetToLibrary(lPaste, dsToCopy);
			}
			if (on instanceof Group) {
				Group groupPaste = (Group) on; // Group
				DeviceSetElement dsToCopy = (DeviceSetElement) o; // DeviceSet to copy
				LibraryCopyCutPasteManager.getInstance().copyDeviceSetToGroup(groupPaste, dsToCopy);
			}
		}
		if (o instanceof UseCaseElement) {
			if (on instanceof PartNumber) {
				PartNumber part = (PartNumber) on;
				UseCaseElement use = (UseCaseElement) o;
				LibraryCopyCutPasteManager.getInstance().copyUseCaseToPartNumber(part, use);
			}
		}
	}
}
