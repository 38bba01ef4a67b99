package com.dravera.ie.pascal.license.manager;

/**
 * Answers which licence the program runs under.
 */
public final class LicenseManager {

	private static final LicenseManager INSTANCE = new LicenseManager();

	private LicenseManager() {
	}

	public static LicenseManager getInstance() {
		return INSTANCE;
	}

	/**
	 * There is no licence server or key for this program, so the answer is always
	 * {@link LicenseType#NONE}; nothing turns it into {@link LicenseType#FULL}.
	 */
	public LicenseType getLicense() {
		// Callers compare against FULL; changing this value changes every licence-checked handler
		// at once.
		return LicenseType.NONE;
	}
}
