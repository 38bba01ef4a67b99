/*
 * Root object of a library whose only feature is its manufacturer; the manufacturer owns the
 * devices, language and constraints, and its editable flag decides whether paste may change the
 * library.
 */
package com.dravera.ie.pascal.library.impl;

import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.Manufacturer;

import org.eclipse.emf.ecore.EClass;

/**
 * The model class of {@link DeviceLibrary}.
 */
public class DeviceLibraryImpl extends LibraryObjectImpl implements DeviceLibrary {

	public DeviceLibraryImpl(EClass eClass) {
		super(eClass);
	}

	@Override
	public Manufacturer getManufacturer() {
		return get("manufacturer");
	}

	@Override
	public void setManufacturer(Manufacturer value) {
		set("manufacturer", value);
	}}
