package com.dravera.ie.pascal.library;

import org.eclipse.emf.common.util.Enumerator;

/**
 * SIL claim limit of a device type. The literal texts are the search terms of the library search
 * ("SIL_" + the offered value, "SIL_na" for no correspondence).
 */
public enum SILCL implements Enumerator {
	/**
	 * getValue returns the ordinal, so the declaration order fixes the values. Inserting or
	 * reordering constants changes them.
	 */
	SIL_NA("SIL_na"), SIL_1("SIL_1"), SIL_2("SIL_2"), SIL_3("SIL_3");

	private final String literal;

	SILCL(String literal) {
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
