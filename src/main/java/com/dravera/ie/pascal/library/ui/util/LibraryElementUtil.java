package com.dravera.ie.pascal.library.ui.util;

import com.dravera.ie.pascal.library.ui.models.view.LibraryElement;

import java.util.Objects;

/**
 * Helpers over library tree nodes.
 */
public final class LibraryElementUtil {

	private LibraryElementUtil() {
	}

	/**
	 * @return whether both nodes belong to the same library (manufacturer, library name, version)
	 */
	public static boolean isSameLibrary(LibraryElement first, LibraryElement second) {
		// Objects.equals counts two nulls as equal. Both nodes must be non-null.
		return Objects.equals(first.getManufacturerName(), second.getManufacturerName())
				&& Objects.equals(first.getLibraryName(), second.getLibraryName())
				&& Objects.equals(first.getLibraryVersion(), second.getLibraryVersion());
	}
}
