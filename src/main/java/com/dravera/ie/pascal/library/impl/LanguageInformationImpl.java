/*
 * Adds no features or behaviour; it inherits getTexts from LanguageTextImpl and differs only in
 * the EClass it is created with.
 */
package com.dravera.ie.pascal.library.impl;

import com.dravera.ie.pascal.library.LanguageInformation;

import org.eclipse.emf.ecore.EClass;

/**
 * The model class of {@link LanguageInformation}.
 */
public class LanguageInformationImpl extends LanguageTextImpl implements LanguageInformation {

	public LanguageInformationImpl(EClass eClass) {
		super(eClass);
	}
}
