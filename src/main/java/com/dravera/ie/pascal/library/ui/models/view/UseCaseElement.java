package com.dravera.ie.pascal.library.ui.models.view;

import com.dravera.ie.pascal.library.ui.util.LibraryElementType;

import java.util.Arrays;

/**
 * Node of one use case of a device, named by the use-case id in the library language. Use cases
 * of different devices may share a name, so the device id is part of the identity.
 */
public class UseCaseElement extends LibraryElement {

	private String deviceId;
	private String deviceName;

	public UseCaseElement(String name, String manufacturerName, String libraryName, String libraryVersion,
			boolean editable) {
		super(name, manufacturerName, libraryName, libraryVersion, editable);
	}

	/**
	 * @return the identifier of the device this use case belongs to
	 */
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	@Override
	protected Object getKey() {
		// Example: use case "Stop" of devices "D1" and "D2" gives keys [D1, Stop] and [D2, Stop],
		// so the two are not equal. Set deviceId before the node goes into a hash set or map,
		// because the hash changes with it.
		return Arrays.asList(deviceId, getName());
	}

	@Override
	public LibraryElementType getElementType() {
		return LibraryElementType.UseCase;
	}
}
