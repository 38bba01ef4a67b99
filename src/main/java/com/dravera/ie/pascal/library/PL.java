package com.dravera.ie.pascal.library;

import org.eclipse.emf.common.util.Enumerator;

/**
 * Performance level of a device type. The literal texts are the search terms of the library search
 * ("PL_" + the offered value, "PL_na" for no correspondence).
 */
public enum PL implements Enumerator {
	/**
	 * getValue returns the ordinal, so the declaration order fixes the values. Inserting or
	 * reordering constants changes them.
	 */
	PL_NA("PL_na"), PL_A("PL_a"), PL_B("PL_b"), PL_C("PL_c"), PL_D("PL_d"), PL_E("PL_e");

	private final String literal;

	PL(String literal) {
		this.literal = literal;
	}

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
		return literal;
	}

	@Override
	public String toString() {
		return literal;
	}
}
