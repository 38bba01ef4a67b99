package com.dravera.ie.pascal.library.ui.models.view;

import com.dravera.ie.pascal.library.ui.util.LibraryElementType;

/**
 * Node of one library (one version of it). Its name is the library name.
 */
public class LibraryInformation extends LibraryElement {

	public LibraryInformation(String libraryName, String manufacturerName, String version, boolean editable) {
		// The library name is both the node name and the library name. Within one manufacturer and
		// version, the node is therefore identified by the library name.
		super(libraryName, manufacturerName, libraryName, version, editable);
	}

	@Override
	public LibraryElementType getElementType() {
		return LibraryElementType.LibraryInformation;
	}
}
