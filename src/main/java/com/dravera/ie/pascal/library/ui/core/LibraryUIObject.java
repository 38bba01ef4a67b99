package com.dravera.ie.pascal.library.ui.core;

import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.exception.LibraryException;
import com.dravera.ie.pascal.library.ui.models.view.FunctionElement;

import java.util.List;

/**
 * One library as tree nodes grouped by function, for the check-box tree of the export.
 */
public class LibraryUIObject {

	/**
	 * The library is held, not copied. Each call derives the function nodes from it through
	 * LibraryViewManager.
	 */
	private final DeviceLibrary library;

	public LibraryUIObject(DeviceLibrary library) {
		this.library = library;
	}

	/**
	 * @return the function nodes (input, logic, output) that hold device sets, with the device
	 *         sets as their children
	 */
	public List<FunctionElement> getFunctionElements() throws LibraryException {
		return LibraryViewManager.getFunctionElements(library);
	}
}
