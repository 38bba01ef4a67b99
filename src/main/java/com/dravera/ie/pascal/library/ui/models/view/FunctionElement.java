package com.dravera.ie.pascal.library.ui.models.view;

import com.dravera.ie.pascal.library.service.FunctionType;
import com.dravera.ie.pascal.library.ui.util.LibraryElementType;

/**
 * Node grouping the device sets of one library by function (input, logic, output). Function nodes
 * of one library are told apart by their type and ordered INPUT, LOGIC, OUTPUT.
 */
public class FunctionElement extends LibraryElement {

	private final FunctionType type;

	public FunctionElement(String name, FunctionType type, String manufacturerName, String libraryName,
			String libraryVersion, boolean editable) {
		super(name, manufacturerName, libraryName, libraryVersion, editable);
		this.type = type;
	}

	public FunctionType getType() {
		return type;
	}

	/**
	 * Identity is the function type, not the name. Two function nodes of one library with the same
	 * type are equal whatever their names are.
	 */
	@Override
	protected Object getKey() {
		return type;
	}

	@Override
	public int compareTo(LibraryElement other) {
		// Function nodes are ordered by the declaration order of FunctionType. A node of any other
		// kind falls back to ordering by name.
		if (other instanceof FunctionElement) {
			return type.compareTo(((FunctionElement) other).type);
		}
		return super.compareTo(other);
	}

	@Override
	public LibraryElementType getElementType() {
		return LibraryElementType.FunctionElement;
	}
}
