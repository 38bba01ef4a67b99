package com.dravera.ie.pascal.library;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A use case (operating mode) of a device.
 */
public interface UseCase extends EObject {

	/** The use-case name per language. */
	LanguageText getId();

	void setId(LanguageText value);

	/**
	 * The use-case name in the program language if the library has it, else in the library's
	 * primary language.
	 */
	String getId(Language language);

	/** 1 = single, 2 = dual channel. */
	int getInternalArchitecture();

	/**
	 * Input, logic and output are separate flags, and each can be set on its own.
	 */
	boolean isInput();

	void setInput(boolean value);

	boolean isLogic();

	void setLogic(boolean value);

	boolean isOutput();

	void setOutput(boolean value);

	String getCategory();

	void setCategory(String value);

	LanguageText getDescription();

	void setDescription(LanguageText value);

	/** The keys of the selected library constraints. */
	EList<String> getConstraints();

	/**
	 * The parameters of this use case, among them its device type.
	 */
	Parameter getParameter();

	void setParameter(Parameter value);
}
