package com.dravera.ie.pascal.common.filters.ui;

import com.dravera.ie.pascal.common.filters.TreePathTreeViewer;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * A filtered tree (filter box above the tree) whose viewer is a {@link TreePathTreeViewer}.
 */
public class CustomFilteredTree extends FilteredTree {

	public CustomFilteredTree(Composite parent, int treeStyle, PatternFilter filter, boolean useNewLook) {
		// The last false leaves fast hash lookup off, so the viewer keeps its default element
		// lookup.
		super(parent, treeStyle, filter, useNewLook, false);
	}

	@Override
	protected TreeViewer doCreateTreeViewer(Composite parent, int style) {
		// FilteredTree calls this while building its controls, so the filter receives tree paths
		// from the first refresh.
		return new TreePathTreeViewer(parent, style);
	}
}
