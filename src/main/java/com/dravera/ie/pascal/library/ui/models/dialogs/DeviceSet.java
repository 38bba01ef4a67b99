package com.dravera.ie.pascal.library.ui.models.dialogs;

import java.util.ArrayList;
import java.util.List;

/**
 * Editable model of a device set: its name, its devices and the library it belongs to.
 */
public class DeviceSet {

	/** Null unless the dialog edits one named set (device properties). */
	private String deviceName;

	/**
	 * Returns the live list; callers add and remove devices directly.
	 */
	private final List<Device> devices = new ArrayList<>();

	private Manufacturer manufacturer;

	/**
	 * Compared with the devices' stored ids, this list shows which stored devices were deleted.
	 */
	private final List<String> storedIds = new ArrayList<>();

	public List<Device> getDevices() {
		return devices;
	}

	/**
	 * Returns the ids of the stored devices the set was loaded with; a stored device among them
	 * that is no longer in the set was deleted.
	 */
	public List<String> getStoredIds() {
		return storedIds;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public Manufacturer getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(Manufacturer manufacturer) {
		this.manufacturer = manufacturer;
	}
}
