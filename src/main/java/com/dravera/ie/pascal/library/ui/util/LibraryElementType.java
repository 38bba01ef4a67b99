package com.dravera.ie.pascal.library.ui.util;

/**
 * Kinds of library tree nodes. The names double as the filter keys of {@link FilterUtil}, so
 * toString() stays name(). ShowArchive is a filter key only (archived part numbers shown).
 */
public enum LibraryElementType {
	/**
	 * The constant names are stored as filter keys, so renaming one drops it from saved filters.
	 */
	ManufacturerElement,
	LibraryInformation,
	FunctionElement,
	Group,
	DeviceSetElement,
	PartNumber,
	UseCase,
	ShowArchive
}
