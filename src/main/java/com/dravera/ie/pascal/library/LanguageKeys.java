package com.dravera.ie.pascal.library;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The languages of a library, the primary one first.
 */
public interface LanguageKeys extends EObject {

	/**
	 * Containment list; inserting at index 0 changes the primary language.
	 */
	EList<LanguageDef> getLanguageDef();
}
