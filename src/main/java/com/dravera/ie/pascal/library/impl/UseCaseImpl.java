/*
 * Typed access to a use case of a device, each accessor reading or writing an EMF feature by name
 * through LibraryObjectImpl. The id is a LanguageText, so a use case has one id per language, and
 * getId(Language) picks the one to show or compare.
 */
package com.dravera.ie.pascal.library.impl;

import com.dravera.ie.pascal.library.Language;
import com.dravera.ie.pascal.library.LanguageText;
import com.dravera.ie.pascal.library.Parameter;
import com.dravera.ie.pascal.library.UseCase;
import com.dravera.ie.pascal.library.util.LanguageModelUtil;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/**
 * The model class of {@link UseCase}.
 */
public class UseCaseImpl extends LibraryObjectImpl implements UseCase {

	public UseCaseImpl(EClass eClass) {
		super(eClass);
	}

	@Override
	public LanguageText getId() {
		return get("id");
	}

	@Override
	public void setId(LanguageText value) {
		set("id", value);
	}

	@Override
	public String getId(Language language) {
		// Delegates to LanguageModelUtil.getText with the stored id text; paste uses this string
		// to find use cases and to reject a second use case of the same id on one device.
		return LanguageModelUtil.getText(language, getId());
	}

	@Override
	public int getInternalArchitecture() {
		// Only a getter exists; the stored Integer is unboxed to int.
		return get("internalArchitecture");
	}

	@Override
	public boolean isInput() {
		return get("input");
	}

	@Override
	public void setInput(boolean value) {
		set("input", value);
	}

	@Override
	public boolean isLogic() {
		return get("logic");
	}

	@Override
	public void setLogic(boolean value) {
		set("logic", value);
	}

	@Override
	public boolean isOutput() {
		return get("output");
	}

	@Override
	public void setOutput(boolean value) {
		set("output", value);
	}

	@Override
	public String getCategory() {
		return get("category");
	}

	@Override
	public void setCategory(String value) {
		set("category", value);
	}

	@Override
	public LanguageText getDescription() {
		return get("description");
	}

	@Override
	public void setDescription(LanguageText value) {
		set("description", value);
	}

	@Override
	public EList<String> getConstraints() {
		// Constraints are a live list of strings, changed in place since there is no setter.
		return get("constraints");
	}

	@Override
	public Parameter getParameter() {
		return get("parameter");
	}

	@Override
	public void setParameter(Parameter value) {
		set("parameter", value);
	}}
