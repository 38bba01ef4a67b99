package com.dravera.ie.pascal.library.util;

import com.dravera.ie.pascal.library.Language;
import com.dravera.ie.pascal.library.LanguageDef;
import com.dravera.ie.pascal.library.LanguageText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Language keys of the program and of libraries, and the choice of a text's language.
 */
public final class LanguageModelUtil {

	private LanguageModelUtil() {
	}

	/** The language key of the program: the language code of the default locale, e.g. "de". */
	public static String getPAScalLanguageKey() {
		// Only the language part is used: a default locale of de_AT gives "de", so region-specific
		// text keys never match.
		return Locale.getDefault().getLanguage();
	}

	/** The keys of all languages of a library, built-in and imported, the primary one first. */
	public static List<String> getLanguageKeysOfLibrary(Language language) {
		List<String> keys = new ArrayList<String>();
		// The keys keep the stored order, so index 0 is the primary language that getText falls
		// back to.
		for (LanguageDef languageDef : language.getLanguageKeys().getLanguageDef()) {
			keys.add(languageDef.getLanguageKey());
		}
		return keys;
	}

	/**
	 * The text in the program language if it has one, else in the primary language of the library;
	 * null if neither (or no text) is there.
	 */
	public static String getText(Language language, LanguageText text) {
		if (text == null) {
			return null;
		}
		String value = text.getTexts().get(getPAScalLanguageKey());
		if (value == null) {
			// The primary language is the first LanguageDef. With no LanguageDef this get(0)
			// throws, but only when the program language has no text.
			value = text.getTexts().get(language.getLanguageKeys().getLanguageDef().get(0).getLanguageKey());
		}
		return value;
	}
}
