package com.dravera.ie.pascal.library;

import org.eclipse.emf.ecore.EObject;

/**
 * The parameters of a use case.
 */
public interface Parameter extends EObject {

	/**
	 * The device type that the parameters of the use case refer to.
	 */
	DeviceType getDeviceType();

	void setDeviceType(DeviceType value);
}
