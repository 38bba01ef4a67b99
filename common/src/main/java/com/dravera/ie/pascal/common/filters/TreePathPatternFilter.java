package com.dravera.ie.pascal.common.filters;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * A pattern filter that judges tree elements by their {@link TreePath}: each child is tested as
 * the parent's path plus the child, so an element shown under two parents is filtered once per
 * path. {@link #isLeafMatch} and {@link #isParentMatch} receive these paths (a plain element when
 * called from outside the filter). A parent is shown when one of its descendants matches.
 */
public class TreePathPatternFilter extends PatternFilter {

	/**
	 * Lets filter return the elements unchanged, without testing any path, when no pattern is set.
	 */
	private boolean patternSet;

	@Override
	public void setPattern(String patternString) {
		super.setPattern(patternString);
		// Both null and the empty string mean that nothing is filtered.
		patternSet = patternString != null && !patternString.isEmpty();
	}

	/**
	 * Keeps the elements whose path (parent path + element) is visible. The parent is the path
	 * handed over by {@link TreePathTreeViewer}; a plain parent element counts as the empty path.
	 * Without a pattern nothing is filtered.
	 */
	@Override
	public Object[] filter(Viewer viewer, Object parent, Object[] elements) {
		if (!patternSet) {
			return elements;
		}
		// A parent that is not a path starts at the empty path, so its children are tested as
		// one-segment paths.
		TreePath parentPath = parent instanceof TreePath ? (TreePath) parent : TreePath.EMPTY;
		List<Object> visible = new ArrayList<Object>();
		for (Object element : elements) {
			// Each child is judged on its full path, so the same element can be kept under one
			// parent and dropped under another.
			if (isElementVisible(viewer, parentPath.createChildPath(element))) {
				visible.add(element);
			}
		}
		return visible.toArray();
	}

	/**
	 * True when a child path of the element (or path) is visible.
	 */
	@Override
	protected boolean isParentMatch(Viewer viewer, Object element) {
		// Without a tree viewer and a tree content provider there are no children, so nothing
		// counts as a parent match.
		if (!(viewer instanceof AbstractTreeViewer)) {
			return false;
		}
		IContentProvider contentProvider = ((AbstractTreeViewer) viewer).getContentProvider();
		if (!(contentProvider instanceof ITreeContentProvider)) {
			return false;
		}
		TreePath path = toPath(element);
		// Children come from the last segment, but each one is tested as an extension of this
		// path, so the recursion follows one branch of the tree.
		Object[] children = ((ITreeContentProvider) contentProvider).getChildren(path.getLastSegment());
		if (children != null) {
			for (Object child : children) {
				if (isElementVisible(viewer, path.createChildPath(child))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Matches the label of the last segment against the pattern.
	 */
	@Override
	protected boolean isLeafMatch(Viewer viewer, Object element) {
		Object last = toPath(element).getLastSegment();
		// Requires a ContentViewer whose label provider is an ILabelProvider; any other viewer
		// throws a ClassCastException.
		String labelText = ((ILabelProvider) ((ContentViewer) viewer).getLabelProvider()).getText(last);
		// wordMatches never matches a null label.
		return wordMatches(labelText);
	}

	private static TreePath toPath(Object elementOrPath) {
		if (elementOrPath instanceof TreePath) {
			return (TreePath) elementOrPath;
		}
		// A plain element becomes a one-segment path.
		return new TreePath(new Object[] { elementOrPath });
	}
}
