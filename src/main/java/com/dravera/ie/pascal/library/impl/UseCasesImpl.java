/*
 * Holds the use cases of a device as the feature's live EList; paste appends copied use cases to
 * this list and then saves the library.
 */
package com.dravera.ie.pascal.library.impl;

import com.dravera.ie.pascal.library.UseCase;
import com.dravera.ie.pascal.library.UseCases;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/**
 * The model class of {@link UseCases}.
 */
public class UseCasesImpl extends LibraryObjectImpl implements UseCases {

	public UseCasesImpl(EClass eClass) {
		super(eClass);
	}

	@Override
	public EList<UseCase> getUseCase() {
		return get("useCase");
	}}
