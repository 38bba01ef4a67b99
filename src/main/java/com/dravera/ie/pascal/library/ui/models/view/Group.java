/*
 * Tree node for a named group of device sets; it only reports its kind, so equality and order come
 * from its name and library.
 */
package com.dravera.ie.pascal.library.ui.models.view;

import com.dravera.ie.pascal.library.ui.util.LibraryElementType;

/**
 * Named group of device sets in one library.
 */
public class Group extends LibraryElement {

	public Group(String name, String manufacturerName, String libraryName, String libraryVersion, boolean editable) {
		super(name, manufacturerName, libraryName, libraryVersion, editable);
	}

	@Override
	public LibraryElementType getElementType() {
		// The kind also goes into the hash code, so a group and another kind of node with the same
		// name hash apart.
		return LibraryElementType.Group;
	}
}
