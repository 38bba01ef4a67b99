package com.dravera.ie.pascal.library.ui.dialogs.provider;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Constraints offered for a use case; input the list of ConstraintList.getConvertedConstraints().
 */
public class ConstraintContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		// The input must be a List; anything else throws a ClassCastException.
		return ((List<?>) inputElement).toArray();
	}
}
