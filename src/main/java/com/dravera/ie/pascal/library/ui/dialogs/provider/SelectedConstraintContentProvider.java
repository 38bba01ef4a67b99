package com.dravera.ie.pascal.library.ui.dialogs.provider;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Constraints selected for a use case; input the use case's constraint list.
 */
public class SelectedConstraintContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		// The input must be a List; any other input throws ClassCastException.
		return ((List<?>) inputElement).toArray();
	}
}
