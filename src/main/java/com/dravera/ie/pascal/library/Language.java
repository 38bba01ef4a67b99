package com.dravera.ie.pascal.library;

import org.eclipse.emf.ecore.EObject;

/**
 * The language settings of a library.
 */
public interface Language extends EObject {

	/**
	 * A single optional child; null when the library defines no languages.
	 */
	LanguageKeys getLanguageKeys();

	void setLanguageKeys(LanguageKeys value);
}
