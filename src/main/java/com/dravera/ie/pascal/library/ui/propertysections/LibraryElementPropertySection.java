package com.dravera.ie.pascal.library.ui.propertysections;

import com.dravera.ie.pascal.library.ui.models.view.DeviceSetElement;
import com.dravera.ie.pascal.library.ui.models.view.PartNumber;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AdvancedPropertySection;

/**
 * Section of the Devices and Use cases tabs of the library view. A selected device set is shown
 * through {@link CustomDeviceSetElement} (its devices), a selected part number through
 * {@link CustomPartNumber} (its use cases).
 */
public class LibraryElementPropertySection extends AdvancedPropertySection {

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		// The cast assumes a structured selection, and only its first element is shown.
		Object element = ((IStructuredSelection) selection).getFirstElement();
		if (element instanceof DeviceSetElement) {
			selection = new StructuredSelection(new CustomDeviceSetElement((DeviceSetElement) element));
		} else if (element instanceof PartNumber) {
			selection = new StructuredSelection(new CustomPartNumber((PartNumber) element));
		}
		// Elements of any other type, and an empty selection, are passed on unchanged.
		super.setInput(part, selection);
	}
}
