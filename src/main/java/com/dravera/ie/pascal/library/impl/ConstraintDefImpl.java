/*
 * Typed accessors of a constraint definition, each reading or writing an EMF feature by name
 * through LibraryObjectImpl: key as a string, text as a LanguageText with one text per language,
 * level as a number.
 */
package com.dravera.ie.pascal.library.impl;

import com.dravera.ie.pascal.library.ConstraintDef;
import com.dravera.ie.pascal.library.LanguageText;

import org.eclipse.emf.ecore.EClass;

/**
 * The model class of {@link ConstraintDef}.
 */
public class ConstraintDefImpl extends LibraryObjectImpl implements ConstraintDef {

	public ConstraintDefImpl(EClass eClass) {
		super(eClass);
	}

	@Override
	public String getKey() {
		return get("key");
	}

	@Override
	public void setKey(String value) {
		set("key", value);
	}

	@Override
	public int getLevel() {
		// T of get is inferred as Integer here, and the stored value is unboxed to int.
		return get("level");
	}

	@Override
	public void setLevel(int value) {
		set("level", value);
	}

	@Override
	public LanguageText getText() {
		return get("text");
	}

	@Override
	public void setText(LanguageText value) {
		set("text", value);
	}}
