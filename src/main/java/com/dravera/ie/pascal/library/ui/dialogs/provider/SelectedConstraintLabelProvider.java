package com.dravera.ie.pascal.library.ui.dialogs.provider;

import com.dravera.ie.pascal.library.ui.models.dialogs.Constraint;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Label of a selected constraint: "L" and its level, followed by its text (or key); an empty
 * level slot (placeholder) shows the level only.
 */
public class SelectedConstraintLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		Constraint constraint = (Constraint) element;
		String label = "L" + constraint.getLevel();
		// A placeholder shows only its level, for example "L2".
		if (constraint.getKey() == null) {
			return label;
		}
		// Falls back to the key when no text was found. Example: key "k" at level 1 without text
		// gives "L1: k".
		return label + ": " + (constraint.getText() != null ? constraint.getText() : constraint.getKey());
	}
}
