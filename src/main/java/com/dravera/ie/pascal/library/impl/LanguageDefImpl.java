/*
 * Holds one language definition whose single feature, its language key, is read and written as a
 * string through LibraryObjectImpl's by-name access.
 */
package com.dravera.ie.pascal.library.impl;

import com.dravera.ie.pascal.library.LanguageDef;

import org.eclipse.emf.ecore.EClass;

/**
 * The model class of {@link LanguageDef}.
 */
public class LanguageDefImpl extends LibraryObjectImpl implements LanguageDef {

	public LanguageDefImpl(EClass eClass) {
		super(eClass);
	}

	@Override
	public String getLanguageKey() {
		return get("languageKey");
	}

	@Override
	public void setLanguageKey(String value) {
		set("languageKey", value);
	}}
