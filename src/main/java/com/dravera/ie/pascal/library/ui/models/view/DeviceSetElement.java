package com.dravera.ie.pascal.library.ui.models.view;

import com.dravera.ie.pascal.library.ui.util.LibraryElementType;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of one device set. Its part numbers are kept apart from the shown children, so they are
 * known even when part numbers are filtered out of the tree.
 */
public class DeviceSetElement extends LibraryElement {

	/**
	 * The builder fills this list separately from getChildren. The Devices tab reads this list, so
	 * devices still show there when the tree hides them.
	 */
	private final List<PartNumber> partNumbers = new ArrayList<PartNumber>();

	public DeviceSetElement(String name, String manufacturerName, String libraryName, String libraryVersion,
			boolean editable) {
		super(name, manufacturerName, libraryName, libraryVersion, editable);
	}

	/**
	 * @return all part numbers (devices) of this set (the builder adds them here)
	 */
	public List<PartNumber> getPartNumbers() {
		return partNumbers;
	}

	@Override
	public LibraryElementType getElementType() {
		return LibraryElementType.DeviceSetElement;
	}
}
