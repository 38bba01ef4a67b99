package com.dravera.ie.pascal.common.languages;

/**
 * Languages of the user interface that need their own handling (for example wider dialogs).
 */
public enum Language {

	ITALIAN("it"); //$NON-NLS-1$

	private final String languageCode;

	Language(String languageCode) {
		this.languageCode = languageCode;
	}

	/**
	 * Returns the language of a locale key such as "it" or "it_IT" (the part before the first
	 * underscore, ignoring case), or null for any other language.
	 */
	public static Language getLanguageByLanguageKey(String languageKey) {
		// A key without an underscore is used whole: "it_IT" and "IT" both give ITALIAN, "de_DE"
		// gives null. A null key throws a NullPointerException.
		String code = languageKey.split("_", 2)[0]; //$NON-NLS-1$
		for (Language language : values()) {
			if (language.languageCode.equalsIgnoreCase(code)) {
				return language;
			}
		}
		return null;
	}
}
