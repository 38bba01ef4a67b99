package com.dravera.ie.pascal.library.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Base of the model classes: the values live in EMF's reflective storage and the typed accessors
 * reach them by feature name.
 */
public abstract class LibraryObjectImpl extends DynamicEObjectImpl {

	protected LibraryObjectImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	protected <T> T get(String feature) {
		// Resolves proxies and returns the core value. The unchecked cast means a wrong target
		// type fails only at the caller, and an unknown feature name fails here.
		return (T) eGet(eClass().getEStructuralFeature(feature), true, true);
	}

	protected void set(String feature, Object value) {
		// The feature name must exist in the EClass; primitive values arrive boxed.
		eSet(eClass().getEStructuralFeature(feature), value);
	}
}
