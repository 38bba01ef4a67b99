package com.dravera.ie.pascal.common.filters;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Widget;

/**
 * A tree viewer that hands its filters the tree path of the parent (the empty path for the
 * input) instead of the parent element, for filters such as {@link TreePathPatternFilter}.
 */
public class TreePathTreeViewer extends TreeViewer {

	public TreePathTreeViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected Object[] getFilteredChildren(Object parentElementOrTreePath) {
		// The viewer's own filtering loop is replaced here so that each filter receives the
		// parent's path.
		Object[] result = getRawChildren(parentElementOrTreePath);
		// Declared as Object so that filter(Viewer, Object, Object[]) is called; the TreePath
		// overload would test each child through select, without its path.
		Object parentPath = getParentPath(parentElementOrTreePath);
		// Filters run in order, each on the output of the one before.
		for (ViewerFilter filter : getFilters()) {
			result = filter.filter(this, parentPath, result);
		}
		return result;
	}

	/**
	 * The path of the parent: the input is the empty path; an element is looked up by its tree
	 * item (the first one, should it be shown more than once).
	 */
	private TreePath getParentPath(Object parentElementOrTreePath) {
		if (parentElementOrTreePath instanceof TreePath) {
			return (TreePath) parentElementOrTreePath;
		}
		// Every path starts below the input, so the input's children are tested with the empty
		// path.
		if (equals(parentElementOrTreePath, getRoot())) {
			return TreePath.EMPTY;
		}
		// findItem returns a single item, so an element shown more than once takes the path of
		// that one item.
		Widget item = findItem(parentElementOrTreePath);
		if (item instanceof Item) {
			return getTreePathFromItem((Item) item);
		}
		// An element without an item is treated as a path of itself alone.
		return new TreePath(new Object[] { parentElementOrTreePath });
	}
}
