/*
 * Builds a new Constraint bean for each constraint definition of a library header, carrying its
 * key, level and one Language bean per stored text.
 */
package com.dravera.ie.pascal.library.util;

import com.dravera.ie.pascal.library.ConstraintDef;
import com.dravera.ie.pascal.library.Manufacturer;
import com.dravera.ie.pascal.library.constraints.model.Constraint;
import com.dravera.ie.pascal.library.constraints.model.Language;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The constraint definitions of a library as beans.
 */
public final class ConstraintsModelUtil {

	private ConstraintsModelUtil() {
	}

	/** New beans of the constraint definitions stored with the library, with all their texts. */
	public static List<Constraint> getLibraryConstraints(Manufacturer manufacturer) {
		// The beans keep the order of the manufacturer's definitions, and the list is empty when
		// there are none.
		List<Constraint> constraints = new ArrayList<Constraint>();
		for (ConstraintDef definition : manufacturer.getConstraints()) {
			Constraint constraint = new Constraint();
			constraint.setKey(definition.getKey());
			constraint.setLevel(definition.getLevel());
			// Each text entry becomes one Language bean: the entry key is its language key and the
			// entry value its text. A definition without texts gets no languages.
			for (Map.Entry<String, String> text : definition.getText().getTexts()) {
				Language language = new Language();
				language.setKey(text.getKey());
				language.setValue(text.getValue());
				constraint.getLanguages().add(language);
			}
			constraints.add(constraint);
		}
		return constraints;
	}
}
