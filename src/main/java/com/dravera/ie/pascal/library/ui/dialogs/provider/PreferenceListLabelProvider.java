package com.dravera.ie.pascal.library.ui.dialogs.provider;

import com.dravera.ie.pascal.library.ui.models.view.LibraryInformation;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Label of a library in the library-selection dialog: manufacturer, library name and version.
 */
public class PreferenceListLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		LibraryInformation library = (LibraryInformation) element;
		// Example: manufacturer "Maker", library "Sensors" and version "1.2" give "Maker - Sensors
		// (1.2)".
		return library.getManufacturerName() + " - " + library.getName() + " (" + library.getLibraryVersion() + ")";
	}
}
