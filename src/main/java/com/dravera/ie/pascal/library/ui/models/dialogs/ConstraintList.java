package com.dravera.ie.pascal.library.ui.models.dialogs;

import com.dravera.ie.pascal.library.constraints.model.Language;
import com.dravera.ie.pascal.library.util.LanguageModelUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's constraint definitions as the list rows offered in the device dialog.
 */
public class ConstraintList {

	private final List<Constraint> convertedConstraints = new ArrayList<>();

	/**
	 * Converts each definition to a row with its key, level and its text under the language key
	 * edited in ManageConstraintsDialog (null if it has none).
	 */
	public ConstraintList(List<com.dravera.ie.pascal.library.constraints.model.Constraint> constraints) {
		for (com.dravera.ie.pascal.library.constraints.model.Constraint constraint : constraints) {
			String text = null;
			for (Language language : constraint.getLanguages()) {
				// If several languages carry the key, the last one wins. If none does, the text
				// stays null.
				if (language.getKey().equals(LanguageModelUtil.getPAScalLanguageKey())) {
					text = language.getValue();
				}
			}
			// One row per definition, in the order of the definitions.
			convertedConstraints.add(new Constraint(constraint.getKey(), text, constraint.getLevel()));
		}
	}

	public List<Constraint> getConvertedConstraints() {
		return convertedConstraints;
	}
}
