/*
 * Holds the device list of a manufacturer; getDevice returns the feature's live EList, so there is
 * no setter and callers add to that list in place.
 */
package com.dravera.ie.pascal.library.impl;

import com.dravera.ie.pascal.library.Device;
import com.dravera.ie.pascal.library.DeviceSet;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/**
 * The model class of {@link DeviceSet}.
 */
public class DeviceSetImpl extends LibraryObjectImpl implements DeviceSet {

	public DeviceSetImpl(EClass eClass) {
		super(eClass);
	}

	@Override
	public EList<Device> getDevice() {
		return get("device");
	}}
