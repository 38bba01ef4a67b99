package com.dravera.ie.pascal.common.resources;

/**
 * Binds values into message texts.
 */
public final class NLS {

	private NLS() {
	}

	/**
	 * Replaces {0}, {1}, ... in the message with the bindings, as org.eclipse.osgi.util.NLS does
	 * (a single apostrophe starts quoted text; write two for one).
	 */
	public static String bind(String message, Object[] bindings) {
		// For example, bind("{0} of {1}", new Object[] { 3, 7 }) gives "3 of 7".
		return org.eclipse.osgi.util.NLS.bind(message, bindings);
	}
}
