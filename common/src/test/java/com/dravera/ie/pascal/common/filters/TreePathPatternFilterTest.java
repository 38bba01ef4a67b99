/*
 * Checks that TreePathPatternFilter shows a child only when it matches and keeps that child's
 * parent. Each test fills a TreePathTreeViewer from a fixed map, expands it and reads back the
 * label path of every shown item. Every test gets a fresh shell, built before it and disposed
 * after it.
 */
package com.dravera.ie.pascal.common.filters;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The tree filter judges children by their tree path and keeps the parents of matches. Needs a
 * display (run under xvfb-run on a machine without one).
 */
public class TreePathPatternFilterTest {

	/** root: A (x, shared), B (y, shared) */
	private static final Map<Object, Object[]> CHILDREN = new HashMap<Object, Object[]>();
	static {
		// The leaf shared sits under both A and B, so only its path tells the two places apart.
		CHILDREN.put("root", new Object[] { "A", "B" });
		CHILDREN.put("A", new Object[] { "x", "shared" });
		CHILDREN.put("B", new Object[] { "y", "shared" });
	}

	private Shell shell;

	@Before
	public void openShell() {
		shell = new Shell(Display.getDefault());
	}

	@After
	public void closeShell() {
		shell.dispose();
	}

	@Test
	public void labelOfAChildMatchesAndKeepsItsParent() {
		TreePathPatternFilter filter = new TreePathPatternFilter();
		filter.setPattern("y");
		// With pattern y, A and its children x and shared are hidden, B stays as the parent of y,
		// and B/shared is hidden because its label lacks y.
		assertEquals(Arrays.asList("B", "B/y"), shownPaths(filter));
	}

	@Test
	public void elementUnderTwoParentsIsFilteredPerPath() {
		// The override accepts only the path B/shared, so A/shared must vanish although its label
		// matches shared too.
		TreePathPatternFilter filter = new TreePathPatternFilter() {
			@Override
			protected boolean isLeafMatch(Viewer viewer, Object element) {
				return element instanceof TreePath
						&& new TreePath(new Object[] { "B", "shared" }).equals(element);
			}
		};
		filter.setPattern("shared");
		assertEquals(Arrays.asList("B", "B/shared"), shownPaths(filter));
	}

	private List<String> shownPaths(TreePathPatternFilter filter) {
		TreePathTreeViewer viewer = new TreePathTreeViewer(shell, SWT.NONE);
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return getChildren(input);
			}

			@Override
			public Object[] getChildren(Object parent) {
				Object[] children = CHILDREN.get(parent);
				return children == null ? new Object[0] : children;
			}

			@Override
			public Object getParent(Object element) {
				// The element shared has two parents, so no single parent can be named; null is
				// returned for every element.
				return null;
			}

			@Override
			public boolean hasChildren(Object element) {
				return CHILDREN.containsKey(element);
			}
		});
		viewer.setLabelProvider(new LabelProvider());
		viewer.addFilter(filter);
		viewer.setInput("root");
		// Expanding first makes the viewer create the child items that collect walks.
		viewer.expandAll();
		List<String> paths = new ArrayList<String>();
		collect(viewer.getTree().getItems(), "", paths);
		return paths;
	}

	/**
	 * Walks the items depth first, parents before children, joining labels with a slash, so B
	 * followed by its child y gives B and then B/y.
	 */
	private static void collect(TreeItem[] items, String prefix, List<String> paths) {
		for (TreeItem item : items) {
			String path = prefix + item.getText();
			paths.add(path);
			collect(item.getItems(), path + "/", paths);
		}
	}
}
