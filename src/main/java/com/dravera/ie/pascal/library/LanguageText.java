package com.dravera.ie.pascal.library;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;

/**
 * A multilingual text: one text per language key.
 */
public interface LanguageText extends EObject {

	/** The texts keyed by language key. */
	EMap<String, String> getTexts();
}
