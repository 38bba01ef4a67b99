/*
 * Holds a manufacturer's language settings as one LanguageKeys object; paste code passes a
 * Language to LanguageModelUtil.getText and UseCase.getId to pick texts out of LanguageText
 * values.
 */
package com.dravera.ie.pascal.library.impl;

import com.dravera.ie.pascal.library.Language;
import com.dravera.ie.pascal.library.LanguageKeys;

import org.eclipse.emf.ecore.EClass;

/**
 * The model class of {@link Language}.
 */
public class LanguageImpl extends LibraryObjectImpl implements Language {

	public LanguageImpl(EClass eClass) {
		super(eClass);
	}

	@Override
	public LanguageKeys getLanguageKeys() {
		return get("languageKeys");
	}

	@Override
	public void setLanguageKeys(LanguageKeys value) {
		set("languageKeys", value);
	}}
