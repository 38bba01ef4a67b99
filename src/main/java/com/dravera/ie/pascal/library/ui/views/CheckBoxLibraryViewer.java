/*
 * Shows the library's function elements as a checkbox tree and keeps each ancestor's checked or
 * grayed state in line with its children. createCheckTree must run before the other methods, since
 * they use treeViewer. It loads the contents through refreshLibraryTree, which fills the tree
 * later on the display thread. On each user check change, the listener sets the whole subtree,
 * selects the element, recomputes every ancestor up the path and then notifies the registered
 * listeners with the new state.
 */
package com.dravera.ie.pascal.library.ui.views;

import com.dravera.ie.application.log.ApplicationLogger;
import com.dravera.ie.pascal.common.PAScalDisplay;
import com.dravera.ie.pascal.library.exception.LibraryException;
import com.dravera.ie.pascal.library.service.FunctionType;
import com.dravera.ie.pascal.library.ui.ITreeCheckStateListener;
import com.dravera.ie.pascal.library.ui.core.LibraryUIObject;
import com.dravera.ie.pascal.library.ui.models.view.DeviceSetElement;
import com.dravera.ie.pascal.library.ui.models.view.FunctionElement;
import com.dravera.ie.pascal.library.ui.models.view.LibraryElement;
import com.dravera.ie.pascal.library.ui.views.provider.LibraryViewContentProvider;
import com.dravera.ie.pascal.library.ui.views.provider.LibraryViewLabelProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class CheckBoxLibraryViewer {

	private CheckboxTreeViewer treeViewer;
	private final ApplicationLogger logger= ApplicationLogger.getLogger(CheckBoxLibraryViewer.class);
	private final LibraryUIObject libraryObject;
	/**
	 * Set while the listener changes check states itself, so any check event raised by those
	 * changes returns at once instead of recursing. The finally block always resets it.
	 */
	private boolean ignoreCheckEvent = false;
	private List<FunctionElement> functions = new ArrayList<FunctionElement>();
	/**
	 * Created on the first add. While it is null, notifyListeners does nothing.
	 */
	private List<ITreeCheckStateListener> stateChangeListeners;
	private StructuredSelection treeSelection = null;

	public CheckBoxLibraryViewer(LibraryUIObject libraryObject) {
		this.libraryObject = libraryObject;
	}

	/**
	 * Returns the parent, not the inner composite. The inner composite spans two columns when the
	 * parent uses a grid layout.
	 */
	public Control createCheckTree(Composite parent) {
		Composite composite = new Composite(parent, SWT.FILL);
		final GridData gData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gData.horizontalSpan = 2;
		composite.setLayoutData(gData);

		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 10;
		gridLayout.horizontalSpacing = 10;
		composite.setLayout(gridLayout);

		/* Create the tree viewer as a child of the inner composite */
		treeViewer = new CheckboxTreeViewer(composite, SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.BORDER);

		GridData gridData = new GridData(GridData.FILL_BOTH);
		treeViewer.getTree().setLayoutData(gridData);
		treeViewer.setContentProvider(new LibraryViewContentProvider());
		treeViewer.setLabelProvider(new LibraryViewLabelProvider());
		treeViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				
				
				if(ignoreCheckEvent){
					return;
				}
				boolean state=event.getChecked();
				ignoreCheckEvent = true;
				try {
					if (event.getChecked()) {
						treeViewer.setSubtreeChecked(event.getElement(), true);
						//Change selection to the current one
						setSelection(event);
						// The path is read from the selection just set, so checkParents starts at
						// the changed element itself.
						TreePath path = ((ITreeSelection) treeViewer.getSelection()).getPaths()[0];
						checkParents(path,state);
					} else {
						treeViewer.setSubtreeChecked(event.getElement(), false);
						//Change selection to the current one
						setSelection(event);
						TreePath path = ((ITreeSelection) treeViewer.getSelection()).getPaths()[0];
						checkParents(path,state);
					}
					
					
				} finally {
					ignoreCheckEvent = false;
				}
				// Runs after the flag is reset and only if the try block completed, so listeners
				// see the finished tree state.
				notifyListeners(state);
			}

			private void setSelection(CheckStateChangedEvent event) {
				LibraryElement libElement = (LibraryElement)event.getElement();
				treeSelection  = new StructuredSelection(libElement);
				treeViewer.setSelection(treeSelection, true);
			}
		});

		// Populate the tree contents
		
		refreshLibraryTree(libraryObject);
		
		return parent;
	}

	/**
	 * The work is posted with asyncExec, so the tree is not yet updated when this returns. A null
	 * library or a LibraryException (which is logged) leaves the tree with an empty input.
	 */
	public void refreshLibraryTree(final LibraryUIObject library) {
		PAScalDisplay.getDisplay().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				treeViewer.getTree().setRedraw(false);
				treeViewer.getTree().clearAll(true);
				List<Object> allFunctions = new ArrayList<Object>();
				if (library != null) {

					try {
						functions.clear();
						functions = library.getFunctionElements();
						
						/** Add all function sets **/
						allFunctions.addAll(functions);

					} catch (LibraryException exception) {
						logger.logError("Exception while loading checkboxtree contents",exception );
					}
				}

				treeViewer.setInput(allFunctions);
				treeViewer.refresh();
				treeViewer.getTree().setRedraw(true);
			}
		});
	}

	/**
	 * Walks from the path's last element up to the root. An element with all children checked
	 * becomes checked, one with none checked becomes unchecked, and one with a mix becomes checked
	 * and grayed. For example, children [checked, unchecked] give a checked, grayed parent. The
	 * recursion ends once getParentPath yields null, and the null check skips the empty root path.
	 */
	public void checkParents(TreePath path,boolean checkState) {
		
		if (path == null) {
			return;
		}

		LibraryElement treeElement = (LibraryElement) path.getLastSegment();
		if (treeElement != null) {
			boolean allChecked = true;
			boolean allUnchecked = true;
			for (Object child : treeElement.getChildren()) {
				allChecked = allChecked && treeViewer.getChecked(child);
				allUnchecked = allUnchecked && !(treeViewer.getChecked(child));
			}
			// Both flags stay true only when there are no children. A checked leaf keeps its check
			// and loses the gray mark, and an unchecked leaf is left as it is.
			if (allUnchecked && allChecked) {
				if (treeViewer.getChecked(treeElement)) {
					treeViewer.setChecked(treeElement, true);
					treeViewer.setGrayed(treeElement, false);
				}

			} else if (allUnchecked) {
				treeViewer.setChecked(treeElement, false);
				treeViewer.setGrayed(treeElement, false);
			} else if (allChecked) {
				treeViewer.setChecked(treeElement, true);
				treeViewer.setGrayed(treeElement, false);
			} else if (!allUnchecked && !allChecked) {
				treeViewer.setChecked(treeElement, true);
				treeViewer.setGrayed(treeElement, true);
			}
		}
		
	
		checkParents(path.getParentPath(),checkState);
			
	}

	/**
	 * Sets the element and its whole subtree to the given state, but clears the gray mark only on
	 * the element itself.
	 */
	public void checkChildren(TreePath path, boolean checked) {
		if (path == null) {
			return;
		}

		Object element = path.getLastSegment();
		if (element != null) {
			treeViewer.setChecked(element, checked);
			treeViewer.setGrayed(element, false);
			treeViewer.setSubtreeChecked(element, checked);
		}
	}

	/**
	 * Duplicates are dropped through contains, so equality of DeviceSetElement decides which
	 * entries merge.
	 */
	public List<DeviceSetElement> getSelectedDeviceSet() {
		List<DeviceSetElement> deviceSets = new ArrayList<DeviceSetElement>();
		Object[] elements = treeViewer.getCheckedElements();
		for (Object element : elements) {

			if (element instanceof DeviceSetElement) {
				DeviceSetElement deviceSet = (DeviceSetElement) element;
				if (!deviceSets.contains(deviceSet)) {
					deviceSets.add(deviceSet);
				}
			}

		}
		return deviceSets;
	}

	/**
	 * Grayed, partly checked function elements are also checked, so their types appear here too.
	 * Duplicate types are kept.
	 */
	public List<FunctionType> getSelectedFunctions() {
		List<FunctionType> functions = new ArrayList<FunctionType>();
		Object[] elements = treeViewer.getCheckedElements();
		for (Object element : elements) {

			if (element instanceof FunctionElement) {
				FunctionElement function = (FunctionElement) element;
				functions.add(function.getType());
			}

		}
		return functions;
	}

	/**
	 * Returns false before createCheckTree has built the viewer.
	 */
	public boolean hasElementsChecked() {
		if (treeViewer != null) {
			if (treeViewer.getCheckedElements().length > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Asks the library directly rather than the tree. It returns false before the tree exists,
	 * without a library, when the library has no function elements, or when loading them throws.
	 */
	public boolean hasElements() {
		if (treeViewer == null) {
			return false;
		} else if (libraryObject != null) {
			try {
				if (!libraryObject.getFunctionElements().isEmpty()) {
					return true;
				}
			} catch (LibraryException exception) {
				logger.logError("Exception while get tree elements ", exception);
				return false;
			}

		}
		return false;
	}

	/**
	 * There is no duplicate check, so a listener added twice is notified twice.
	 */
	public void addStateChangeListeners(final ITreeCheckStateListener listener) {
		if(stateChangeListeners==null){
			stateChangeListeners = new ArrayList<ITreeCheckStateListener>();
		}
		stateChangeListeners.add(listener);
	}

	private void notifyListeners(boolean state) {
		if(stateChangeListeners!=null){
			for (ITreeCheckStateListener listener : stateChangeListeners) {
				listener.checkStateChanged(state);
			}
		}
		
	}
	
}
