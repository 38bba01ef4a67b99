package com.dravera.ie.pascal.library;

import org.eclipse.emf.ecore.EObject;

/**
 * A constraint definition of a library; use cases select constraints by key.
 */
public interface ConstraintDef extends EObject {

	/**
	 * Use cases refer to a constraint by this key in their many-valued constraints strings.
	 */
	String getKey();

	void setKey(String value);

	int getLevel();

	void setLevel(int value);

	LanguageText getText();

	void setText(LanguageText value);
}
