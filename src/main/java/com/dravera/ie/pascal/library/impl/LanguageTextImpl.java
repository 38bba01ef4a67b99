/*
 * Holds one text per language as a map from string to string.
 */
package com.dravera.ie.pascal.library.impl;

import com.dravera.ie.pascal.library.LanguageText;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;

/**
 * The model class of {@link LanguageText}.
 */
public class LanguageTextImpl extends LibraryObjectImpl implements LanguageText {

	public LanguageTextImpl(EClass eClass) {
		super(eClass);
	}

	@Override
	public EMap<String, String> getTexts() {
		// Because get asks eGet for the core type, a map feature comes back as the EMap itself,
		// not as a java.util.Map view.
		return get("texts");
	}}
