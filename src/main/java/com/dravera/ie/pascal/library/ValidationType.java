package com.dravera.ie.pascal.library;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The rule set a library is validated against.
 */
public enum ValidationType implements Enumerator {
	/**
	 * getValue returns the ordinal, so the order of these constants fixes their values.
	 */
	PASCAL, VDMA;

	@Override
	public int getValue() {
		return ordinal();
	}

	@Override
	public String getName() {
		return name();
	}

	@Override
	public String getLiteral() {
		return name();
	}
}
