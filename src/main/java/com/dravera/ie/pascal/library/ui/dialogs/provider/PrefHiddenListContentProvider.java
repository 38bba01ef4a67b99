/*
 * Structured-viewer content provider for the dialog's hidden-library pane.
 */
package com.dravera.ie.pascal.library.ui.dialogs.provider;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Hidden libraries of a {@link PreferenceLibraryListProvider} input.
 */
public class PrefHiddenListContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object input) {
		// Copies the live list on each call; any other input type throws ClassCastException.
		return ((PreferenceLibraryListProvider) input).getHiddenList().toArray();
	}
}
