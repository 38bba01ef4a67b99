package com.dravera.ie.pascal.library.ui.views;

import com.dravera.ie.pascal.common.filters.TreePathTreeViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.progress.WorkbenchJob;

/**
 * The filter text field is disabled and its clear button and toolbar are hidden. The pattern is
 * set through refreshTree.
 */
public class CustomFilteredSearchTree extends FilteredTree {

	public CustomFilteredSearchTree(Composite parent, int treeStyle,
			PatternFilter filter, boolean useNewLook) {
            super(parent, treeStyle, filter, useNewLook);
            setFilterControlVisibility(false);
	}
    
    private void setFilterControlVisibility(boolean flag)
    {
        getFilterControl().setEnabled(false);
    }
	
	/**
	 * The doCreateTreeViewer method instantiates a specific TreeViewer. This
	 * implementation creates an instance of TreePathTreeViewer.
	 * 
	 * @param parent
	 *            Composite
	 * @param style
	 *            int
	 * @return the instance of the TreeViewer
	 */
	protected TreeViewer doCreateTreeViewer(Composite parent, int style) {
		return new TreePathTreeViewer(parent, style);
	}

	
	/**
	 * Builds one path per element by appending it to the parent's segments. Parent [A,B] with
	 * {C,D} gives [A,B,C] and [A,B,D]. A null parent gives one-segment paths, and no elements
	 * gives an empty list.
	 */
	public static List<TreePath> getPathsForElements(TreePath parentPath, Object[] elements) {
		List<TreePath> paths = new ArrayList<TreePath>();
		List<Object> parentSegments = new ArrayList<Object>(); // reuse this list
		// add elements from the parent path to the list
		if (parentPath != null) {
			for (int i = 0; i < parentPath.getSegmentCount(); i++) {
				parentSegments.add(parentPath.getSegment(i));
			}
		}
		for (Object element : elements) {
			TreePath path;
			if (parentPath == null) {
				path = new TreePath(new Object[] { element });
			} else {
				parentSegments.add(element);
				// toArray copies the segments, so removing the child afterwards does not alter the
				// path just built.
				path = new TreePath(parentSegments.toArray());
				/*
				 * remove the child segment, but leave room for the next
				 * iteration
				 */
				parentSegments.remove(parentSegments.size() - 1);
			}
			paths.add(path);
		}
		return paths;
	}

	int crt = 1;
	/**
	 * Once this many milliseconds pass, expansion stops at the first item past the visible rows.
	 */
	private static final long SOFT_MAX_EXPAND_TIME = 200;
	
    public void refreshTree(String startsWith) {
    	 // Clearing first makes the next call a real text change, even when startsWith equals the
    	 // current filter.
    	 setFilterText(""); //$NON-NLS-1$
         setFilterText(startsWith);
         super.textChanged();
    }

    /**
     * Hides both controls whatever visible says.
     */
    protected void updateToolbar(boolean visible) {
        if (clearButtonControl != null) {
            clearButtonControl.setVisible(false);
        }
        if (filterToolBar != null) {
            filterToolBar.getControl().setVisible(false);
        }
    }	
    
    /* (non-Javadoc)
	 * @see org.eclipse.ui.dialogs.FilteredTree#doCreateRefreshJob()
	 */
	protected WorkbenchJob doCreateRefreshJob() {
		return new WorkbenchJob("Refresh Filter") {//$NON-NLS-1$
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				if (treeViewer.getControl().isDisposed()) {
					return Status.CANCEL_STATUS;
				}

				String text = getFilterString();
				if (text == null) {
					return Status.OK_STATUS;
				}

				// Text equal to the initial hint means no filter, so the pattern is cleared.
				boolean initial = initialText != null
						&& initialText.equals(text);
				if (initial) {
					getPatternFilter().setPattern(null);
				} else if (text != null) {
					getPatternFilter().setPattern(text);
				}
				Control redrawFalseControl = treeComposite != null ? treeComposite
						: treeViewer.getControl();
				try {
					// don't want the user to see updates that will be made to
					// the tree
					// we are setting redraw(false) on the composite to avoid
					// dancing scrollbar
					redrawFalseControl.setRedraw(false);
					treeViewer.refresh(true);
					if (text.length() > 0 && !initial) {
						/*
						 * Expand elements one at a time. After each pass, check
						 * to see if the filter text has been changed. If it has
						 * immediately stop and give up.
						 */
						TreeItem[] items = getViewer().getTree().getItems();
						int treeHeight = getViewer().getTree().getBounds().height;
						// Items that fit on screen expand regardless of time. For example, a 400
						// px tree with 20 px rows always expands 21 items.
						int numVisibleItems = treeHeight
								/ getViewer().getTree().getItemHeight();
						long stopTime = SOFT_MAX_EXPAND_TIME
								+ System.currentTimeMillis();
						boolean cancelled = false;
						if (items.length > 0) {
							if (recursiveExpand(items, monitor, stopTime,
									new int[] { numVisibleItems })) {
								cancelled = true;
							}
						}
						updateToolbar(true);
						// Redraw is still restored by the finally block.
						if (cancelled) {
							/*
							 * The user has started new input. Refresh with the
							 * new input.
							 */
							return Status.CANCEL_STATUS;
						}
					} else {
						updateToolbar(false);
					}
				} finally {
					// Scrolls back to the top unless something is selected.
					TreeItem items[] = getViewer().getTree().getItems();
					if (items.length > 0
							&& getViewer().getTree().getSelectionCount() == 0) {
						treeViewer.getTree().setTopItem(items[0]);
					}
					redrawFalseControl.setRedraw(true);
				}

				return Status.OK_STATUS;
			}

			private boolean recursiveExpand(TreeItem[] items,
					IProgressMonitor monitor, long cancelTime,
					int[] numItemsLeft) {
				boolean canceled = false;
				for (int i = 0; !canceled && i < items.length; i++) {
					TreeItem item = items[i];
					// The counter sits in a one-element array, so all recursion levels share and
					// decrement it.
					boolean visible = numItemsLeft[0]-- >= 0;
					if (monitor.isCanceled()
							|| (!visible && System.currentTimeMillis() > cancelTime)) {
						canceled = true;
					} else {
						Object itemData = item.getData();
						if (itemData != null) {
							if (!item.getExpanded()) {
								treeViewer.setExpandedState(itemData, true);
							}
							TreeItem[] children = item.getItems();
							if (items.length > 0) {
								canceled = recursiveExpand(children, monitor,
										cancelTime, numItemsLeft);
							}
						}
					}
				}
				return canceled;
			}
		};
	}
}
