/*
 * Holds the list of language definitions; getLanguageDef returns the feature's live EList, which
 * callers change in place since no setter exists.
 */
package com.dravera.ie.pascal.library.impl;

import com.dravera.ie.pascal.library.LanguageDef;
import com.dravera.ie.pascal.library.LanguageKeys;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/**
 * The model class of {@link LanguageKeys}.
 */
public class LanguageKeysImpl extends LibraryObjectImpl implements LanguageKeys {

	public LanguageKeysImpl(EClass eClass) {
		super(eClass);
	}

	@Override
	public EList<LanguageDef> getLanguageDef() {
		return get("languageDef");
	}}
