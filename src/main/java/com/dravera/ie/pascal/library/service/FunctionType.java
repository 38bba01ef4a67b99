package com.dravera.ie.pascal.library.service;

/**
 * The subsystem function of a device.
 */
public enum FunctionType {
	/**
	 * Mirrors the input, logic and output flags a use case carries.
	 */
	INPUT, LOGIC, OUTPUT
}
