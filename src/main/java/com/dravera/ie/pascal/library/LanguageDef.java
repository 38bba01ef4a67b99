package com.dravera.ie.pascal.library;

import org.eclipse.emf.ecore.EObject;

/**
 * One language of a library.
 */
public interface LanguageDef extends EObject {

	/** The stored language key (built-in or imported language). */
	String getLanguageKey();

	void setLanguageKey(String value);
}
