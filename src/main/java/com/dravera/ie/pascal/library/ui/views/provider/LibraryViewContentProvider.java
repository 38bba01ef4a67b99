package com.dravera.ie.pascal.library.ui.views.provider;

import com.dravera.ie.pascal.library.ui.models.view.LibraryElement;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Content of the library trees: the input is the collection of root nodes, below them the shown
 * children of each {@link LibraryElement}.
 */
public class LibraryViewContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object input) {
		// Null or any non-Collection input gives an empty tree.
		if (input instanceof Collection<?>) {
			return ((Collection<?>) input).toArray();
		}
		return new Object[0];
	}

	@Override
	public Object[] getChildren(Object element) {
		// Every element must be a LibraryElement, or these casts throw ClassCastException.
		return ((LibraryElement) element).getChildren().toArray();
	}

	@Override
	public Object getParent(Object element) {
		return ((LibraryElement) element).getParent();
	}

	@Override
	public boolean hasChildren(Object element) {
		return ((LibraryElement) element).hasChildren();
	}
}
