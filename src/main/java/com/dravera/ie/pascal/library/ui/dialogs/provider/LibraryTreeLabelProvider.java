package com.dravera.ie.pascal.library.ui.dialogs.provider;

import com.dravera.ie.pascal.library.ui.models.dialogs.Manufacturer;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Label of a library in the manufacturer dialog: library name and version.
 */
public class LibraryTreeLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		// Elements must be Manufacturer objects. Example: library "Sensors" at version "1.2" shows
		// as "Sensors 1.2".
		Manufacturer manufacturer = (Manufacturer) element;
		return manufacturer.getDbFileName() + " " + manufacturer.getVersion();
	}
}
