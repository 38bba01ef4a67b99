/*
 * Wraps one feature, a DeviceType holding safety values, which is read and written by name through
 * LibraryObjectImpl.
 */
package com.dravera.ie.pascal.library.impl;

import com.dravera.ie.pascal.library.DeviceType;
import com.dravera.ie.pascal.library.Parameter;

import org.eclipse.emf.ecore.EClass;

/**
 * The model class of {@link Parameter}.
 */
public class ParameterImpl extends LibraryObjectImpl implements Parameter {

	public ParameterImpl(EClass eClass) {
		super(eClass);
	}

	@Override
	public DeviceType getDeviceType() {
		return get("deviceType");
	}

	@Override
	public void setDeviceType(DeviceType value) {
		set("deviceType", value);
	}}
