package com.dravera.ie.pascal.library;

import org.eclipse.emf.ecore.EObject;

/**
 * The root of one library, stored as one XMI file.
 */
public interface DeviceLibrary extends EObject {

	/**
	 * A single optional containment child; null when the library has no manufacturer.
	 */
	Manufacturer getManufacturer();

	void setManufacturer(Manufacturer value);
}
