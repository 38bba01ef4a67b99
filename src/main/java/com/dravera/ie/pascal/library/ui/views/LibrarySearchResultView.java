/*
 * An Eclipse view that shows library search results in a filtered tree. createPartControl builds
 * the tree around a LibrarySearchViewerFilter. applyFilterContents hands the matched elements to
 * that filter, reports the match count, and schedules a UI-thread reload that sets the full
 * library contents as input and re-applies the stored search value. Double-clicking a result
 * selects the same elements in the main library view and activates that view.
 */
package com.dravera.ie.pascal.library.ui.views;

import com.dravera.ie.pascal.common.PAScalDisplay;
import com.dravera.ie.pascal.common.resources.CommonMessages;
import com.dravera.ie.pascal.help.PAScalHelpHandler;
import com.dravera.ie.pascal.library.exception.LibraryException;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.ui.errorhandler.LibraryErrorHandler;
import com.dravera.ie.pascal.library.ui.models.view.LibraryElement;
import com.dravera.ie.pascal.library.ui.search.LibrarySearchViewerFilter;
import com.dravera.ie.pascal.library.ui.views.provider.LibraryViewContentProvider;
import com.dravera.ie.pascal.library.ui.views.provider.LibraryViewLabelProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.ViewPart;

public class LibrarySearchResultView extends ViewPart{
	public static final String ID = "com.dravera.ie.pascal.Library.search.resultView";

	private LibrarySearchViewerFilter viewerFilter;
	private CustomFilteredSearchTree customFilteredTree;
	private TreeViewer treeViewer;
	/**
	 * Kept only so setFocus can pass focus to the parent composite.
	 */
	private Composite _parent;
	private String searchValue;

	public LibrarySearchResultView() {
		super();
	}

	@Override
	public void createPartControl(Composite parent) {
		this._parent=parent;
		// This "running" text stays until applyFilterContents replaces it with the match count.
		setContentDescription(CommonMessages.LibrarySearch_Running);
		createTable(parent);
		parent.addHelpListener(new HelpListener() {
	  		public void helpRequested(HelpEvent e) {
	  			PAScalHelpHandler.getInstance().launchContextSensitiveHelp("DIA_LIBRARY_SEARCH_RESULT_VIEW");//$NON-NLS-1$
	  		}
	  	});
	}

	@Override
	public void setContentDescription(String description) {
        super.setContentDescription(description);
	}

	public void updateToolTipAndText(String parameter, String value) {
		// Stores the value that the deferred refresh later passes to the tree. The tooltip shows
		// the parameter and the value on two lines.
		this.setSearchValue(value);
		// Update the tool tip text
		String tooltip = CommonMessages.LibrarySearch_Parameter + " " + parameter + "\n"  + CommonMessages.LibrarySearch_Search_value + " " + value; //$NON-NLS-1$ //$NON-NLS-2$;
		super.setTitleToolTip(tooltip);

	}

	@Override
	public void setFocus() {
		if(_parent!=null){
			_parent.setFocus();
		}
	}

	@Override
	public void dispose(){
		super.dispose();
	}

  protected void createTable(Composite client) {
      // The tree allows single selection only.
      viewerFilter = new LibrarySearchViewerFilter(this,false);
        customFilteredTree = new CustomFilteredSearchTree(client, SWT.SINGLE
              | SWT.V_SCROLL, viewerFilter,true);
      treeViewer = customFilteredTree.getViewer();
      treeViewer.setContentProvider(new LibraryViewContentProvider());
      treeViewer.setLabelProvider(new LibraryViewLabelProvider());
      treeViewer.addDoubleClickListener(new IDoubleClickListener() {

		@Override
		public void doubleClick(DoubleClickEvent event) {
			// When the main library view is not open on this page, double-click does nothing.
			IViewPart libView = getViewSite().getPage().findView(
					"com.dravera.ie.pascal.library.ui.views.LibraryView");
			if (libView != null) {
				LibraryView libraryView = (LibraryView) libView;
				ISelection selection = event.getSelection();
				// The search tree's selection is applied to the library tree, which highlights
				// only elements it can match among its own items.
				selectMatchInTree(libraryView.getTreeViewer(),
						(StructuredSelection) selection);
				getViewSite().getPage().activate(libView);
			}
		}
	});
        // Shift with '+' expands and with '-' collapses the whole tree
        treeViewer.getTree().addKeyListener(new KeyAdapter() {
          @Override
          public void keyReleased(KeyEvent e) {
            if ((e.character == '+') && ((e.stateMask & SWT.SHIFT) != 0)) {
                treeViewer.expandAll();
              } else if ((e.character == '-') && ((e.stateMask & SWT.SHIFT) != 0)) {
                treeViewer.collapseAll();
              }
          }
        });
        // Runs at creation, before any input is set.
        treeViewer.expandAll();

  }


  public void selectMatchInTree(Viewer viewer, StructuredSelection selection) {
  	viewer.setSelection(selection);
  }

  public void setSearchStatus(int matches) {
  	// A negative count matches no branch and leaves the description unchanged. A count of 3 gives
  	// "3 " followed by the plural message.
  	if (matches == 0) {
  		setContentDescription(CommonMessages.LibrarySearch_No_match_found);
  	} else if (matches == 1) {
  		setContentDescription(matches+" "+CommonMessages.LibrarySearch_Match_found); //$NON-NLS-1$
  	} else if(matches>1) {
  		setContentDescription(matches+" "+CommonMessages.LibrarySearch_Matches_found); //$NON-NLS-1$
  	}
  }
  public CustomFilteredSearchTree getCustomFilter(){
  	return customFilteredTree;
  }
  public TreeViewer getTreeViewer() {
    return treeViewer;
  }
public void applyFilterContents(List<LibraryElement> filterElements) {
	// A null list, or a call before createPartControl has built the filter, does nothing, and the
	// status is not updated either.
	if (filterElements != null && viewerFilter != null) {
		viewerFilter.setFilterElements(filterElements);
		refreshTreeContent();
		// The refresh is only scheduled, so this status is shown before the tree is actually
		// reloaded.
		setSearchStatus(filterElements.size());
	}
}
private void refreshTreeContent() {
	// asyncExec queues the reload on the display thread and returns at once.
	PAScalDisplay.getDisplay().asyncExec(new Runnable() {
	    @Override
	    public void run() {
	      if (treeViewer!=null) {
	      List<Object> libraryContents = new ArrayList<Object>();
	      try {
				// The input is the whole library, and the viewer filter narrows it to the matches.
				libraryContents = LibraryViewManager.getInstance().getLibraryContents();
			} catch (LibraryException exception) {
				// What did load is shown, as in the library view.
				libraryContents = LibraryViewManager.getInstance().getLoadedLibraryContents();
				new LibraryErrorHandler().handleErrors(exception);
			}
	      treeViewer.setInput(libraryContents);
	      treeViewer.refresh();
	    // After the input is reset, the stored search value is applied to the tree again.
	    getCustomFilter().refreshTree(searchValue);
	      }
	    }
	  });
}
public void setSearchValue(String searchValue) {
	this.searchValue=searchValue;

}
}
