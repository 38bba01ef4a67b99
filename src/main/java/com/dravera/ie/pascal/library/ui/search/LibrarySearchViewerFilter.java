package com.dravera.ie.pascal.library.ui.search;

import com.dravera.ie.pascal.common.filters.TreePathPatternFilter;
import com.dravera.ie.pascal.library.ui.models.view.LibraryElement;
import com.dravera.ie.pascal.library.ui.views.LibrarySearchResultView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree filter that shows only elements found by the last search, checking identity through equals
 * against the stored match list.
 */
public class LibrarySearchViewerFilter extends TreePathPatternFilter {

	private List<LibraryElement> matchedElements = new ArrayList<LibraryElement>();

	/**
	 * Both arguments are ignored by this filter.
	 */
	public LibrarySearchViewerFilter(LibrarySearchResultView resultView, boolean showEmptyContents) {
		super();
	}

	/**
	 * Check the element for filter pattern
	 * 
	 * @param viewer
	 * @param element
	 * @return
	 */
	@Override
	protected boolean isLeafMatch(final Viewer viewer, final Object element) {

		// get the name of the element, if available
		// return string doesn't matter whether its match or not.
		// but the content is needed for matching the viewer filter
		Object newElement = element;

		// Tree paths are reduced to their last segment so they compare equal to the stored
		// LibraryElements.
		if (newElement instanceof TreePath) {
			newElement = ((TreePath) newElement).getLastSegment();
		}

		// Assumes the viewer is a StructuredViewer with an ILabelProvider; any other viewer throws
		// ClassCastException.
		final String labelText = ((ILabelProvider) ((StructuredViewer) viewer).getLabelProvider())
				.getText(newElement);

		if (labelText == null) {
			// elements without a label never match
			return false;
		}

		// take matched elements, for display the elements that are searched for
		// the model
		return isInMatches(newElement);
	}

	/**
	 * Elements to filter
	 * 
	 * @param filterElements
	 */
	public void setFilterElements(List<LibraryElement> filterElements) {
		if (filterElements != null) {
			// The list is kept by reference, so later additions by the search job show up on the
			// next refresh. A null argument keeps the previous matches.
			matchedElements = filterElements;
		}
	}

	/**
	 * filter if element matches one of the matchedElements
	 * 
	 * @param element
	 * @return
	 */
	public boolean isInMatches(Object element) {

		// Linear scan for each element, so filtering costs elements times matches.
		for (LibraryElement matchedElement : matchedElements) {
			if (element.equals(matchedElement)) {
				return true;
			}
		}
		return false;
	}
}
