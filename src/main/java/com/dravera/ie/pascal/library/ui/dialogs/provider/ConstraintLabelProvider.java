package com.dravera.ie.pascal.library.ui.dialogs.provider;

import com.dravera.ie.pascal.library.ui.models.dialogs.Constraint;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Label of an offered constraint: its text, or its key when it has no text.
 */
public class ConstraintLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		Constraint constraint = (Constraint) element;
		// Only a null text falls back to the key; an empty text is shown as empty.
		return constraint.getText() != null ? constraint.getText() : constraint.getKey();
	}
}
