package com.dravera.ie.pascal.library.common.util;

import java.util.Locale;

/**
 * A stored language key of a library, taken apart. A base language of the library is stored as
 * its bare language code ("de"); a language added from a language file as
 * "&lt;code&gt;_imported_&lt;language version&gt;" ("fr_imported_1.2.0"). Texts are always
 * keyed by the bare code.
 */
public class LanguageKeyData {

	private static final String IMPORTED = "_imported_";

	private final String languageKey;
	private final boolean importedLanguage;
	private final String languageVersion;

	public LanguageKeyData(String rawKey) {
		// The first "_imported_" splits the key, so "fr_imported_1.2" gives "fr" and "1.2".
		int index = rawKey.indexOf(IMPORTED);
		importedLanguage = index >= 0;
		languageKey = importedLanguage ? rawKey.substring(0, index) : rawKey;
		// A base key gets "", so getLanguageVersion is never null.
		languageVersion = importedLanguage ? rawKey.substring(index + IMPORTED.length()) : "";
	}

	/**
	 * @return the stored key of a language imported in the given version
	 */
	public static String getImportedKey(String languageCode, String languageVersion) {
		return languageCode + IMPORTED + languageVersion;
	}

	/**
	 * @return the language code
	 */
	public String getLanguageKey() {
		return languageKey;
	}

	public boolean isImportedLanguage() {
		return importedLanguage;
	}

	/**
	 * @return the version of an imported language, "" for a base language
	 */
	public String getLanguageVersion() {
		return languageVersion;
	}

	/**
	 * @return the combo text, e.g. "German (de)", or "French 1.2.0 (fr)" for an imported language;
	 *         the code in brackets is what {@code LibraryCommonUtil.getLanguageLocaleCode} reads
	 */
	public String getDisplayLanagugeKey() {
		String name = getLanguageName(languageKey);
		// The code must stay last and in brackets, because getLanguageLocaleCode reads the text
		// after the last "(".
		return importedLanguage ? name + " " + languageVersion + " (" + languageKey + ")" : name + " (" + languageKey + ")";
	}

	/**
	 * @return the name of the language of a code in the program language, e.g. "German" for "de"
	 */
	public static String getLanguageName(String languageCode) {
		// The name is given in the default locale of the program, not in the language itself.
		return new Locale(languageCode).getDisplayLanguage();
	}
}
