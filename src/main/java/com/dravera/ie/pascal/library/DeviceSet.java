package com.dravera.ie.pascal.library;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The devices of a library.
 */
public interface DeviceSet extends EObject {

	/**
	 * Containment list: adding a device to another set removes it from this one.
	 */
	EList<Device> getDevice();
}
