/*
 * Structured-viewer content provider for the dialog's shown-library pane.
 */
package com.dravera.ie.pascal.library.ui.dialogs.provider;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Shown libraries of a {@link PreferenceLibraryListProvider} input.
 */
public class PrefSelectedListContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object input) {
		// Copies the live list on each call; any other input type throws ClassCastException.
		return ((PreferenceLibraryListProvider) input).getSelectedList().toArray();
	}
}
