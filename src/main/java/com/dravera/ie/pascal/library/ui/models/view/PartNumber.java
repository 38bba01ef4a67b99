package com.dravera.ie.pascal.library.ui.models.view;

import com.dravera.ie.pascal.library.ui.util.LibraryElementType;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of one device, named by its part number (the device identifier). Its use cases are kept
 * apart from the shown children, so they are known even when use cases are filtered out of the
 * tree.
 */
public class PartNumber extends LibraryElement {

	/**
	 * The builder fills this list separately from getChildren. The Use cases tab reads this very
	 * list.
	 */
	private final List<UseCaseElement> useCases = new ArrayList<UseCaseElement>();
	/**
	 * id, deviceName and archived play no part in equals. Two part numbers with the same name in
	 * one library version are equal even when their ids differ.
	 */
	private String id;
	private String deviceName;
	private boolean archived;

	/**
	 * @param name
	 *            the part number, i.e. the device identifier
	 */
	public PartNumber(String name, String manufacturerName, String libraryName, String libraryVersion, boolean editable) {
		super(name, manufacturerName, libraryName, libraryVersion, editable);
	}

	/**
	 * @return the key of the device in its library
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public boolean isArchived() {
		return archived;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	/**
	 * @return all use cases of this device (the builder adds them here)
	 */
	public List<UseCaseElement> getUseCases() {
		return useCases;
	}

	@Override
	public LibraryElementType getElementType() {
		return LibraryElementType.PartNumber;
	}
}
