package com.dravera.ie.pascal.library.ui.models.view;

import com.dravera.ie.pascal.library.ui.util.LibraryElementType;

import java.util.ArrayList;
import java.util.List;

/**
 * Root node of one manufacturer. Its libraries are kept apart from the shown children, so they are
 * known even when the library level is filtered out of the tree.
 */
public class ManufacturerElement extends LibraryElement {

	/**
	 * The builder fills this list; it does not depend on getChildren.
	 */
	private final List<LibraryInformation> libraryInfoList = new ArrayList<LibraryInformation>();

	public ManufacturerElement(String manufacturerName) {
		// Library name and version are null and the node is never editable. Two manufacturer roots
		// are equal when their names match.
		super(manufacturerName, manufacturerName, null, null, false);
	}

	/**
	 * @return all libraries of this manufacturer (the builder adds them here)
	 */
	public List<LibraryInformation> getLibraryInfoList() {
		return libraryInfoList;
	}

	@Override
	public LibraryElementType getElementType() {
		return LibraryElementType.ManufacturerElement;
	}
}
