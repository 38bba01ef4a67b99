/*
 * Holds the results of a text search over the library tree and steps through them by selecting
 * each match. performTextsearchInTree stores the viewer and refills the result list from
 * FindAndSearchHelper. selectFirstMatch and selectNextMatch then show the library view, focus the
 * tree and select and reveal the element at the current index. clearResult empties the list and
 * restores the tree's default expansion.
 */
package com.dravera.ie.pascal.library.ui.search;

import com.dravera.ie.pascal.library.ui.models.view.LibraryElement;
import com.dravera.ie.pascal.library.ui.views.provider.LibraryViewContentProvider;

import java.util.ArrayList;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * This class provide search on library view tree
 * 
 */
public class QuickFind {

    /**
     * This is the only tree type handled. Any other treeType makes performTextsearchInTree do
     * nothing, and _activeResultsType is never assigned, so it keeps its default of 0, which
     * equals LIBRARY.
     */
    public static final int LIBRARY = 0;

    private int _activeResultsType;

    // keeps track of selected index in search result
    private int _textSearchResultsIndex;

    /**
     * Holds the matches in the order the helper returns them. It is cleared and refilled on each
     * search, so it never mixes results from two queries.
     */
    private final ArrayList<Object> _librarySearchResults = new ArrayList<Object>();

    private TreeViewer _libraryTreeViewer;

    private StructuredSelection _selection;

    public QuickFind() {
    }

    /**
     * Resets the index even when there are no results. It returns false only for an empty list,
     * and still returns true if showView throws PartInitException and nothing is selected.
     */
    public boolean selectFirstMatch() {
        _textSearchResultsIndex = 0;

        if (_librarySearchResults.isEmpty()) {
            return false;
        }

        if (_activeResultsType == LIBRARY) {

            try {
                // find selected active view/Show View in case of not found.
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.dravera.ie.pascal.library.ui.views.LibraryView");
                _libraryTreeViewer.getTree().forceFocus();

                LibraryElement searchedElement = (LibraryElement) _librarySearchResults.get(0);

                _selection = new StructuredSelection(searchedElement);
                _libraryTreeViewer.setSelection(_selection, true);
                // selection is deliberately applied a second time
                _libraryTreeViewer.setSelection(_selection, true);
            } catch (PartInitException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    public void selectNextMatch() {
        // With three results, index 2 becomes 3, which equals the size, so it wraps to 0. With no
        // results the index becomes 1 and does not wrap, but the size check below skips any
        // selection.
        _textSearchResultsIndex++;
        if (_activeResultsType == LIBRARY) {
            if (_textSearchResultsIndex == _librarySearchResults.size()) {
                _textSearchResultsIndex = 0;
            }
        }

        if (_activeResultsType == LIBRARY && _librarySearchResults.size() > 0) {

            try {
                // find selected active view/Show View in case of not found.
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.dravera.ie.pascal.library.ui.views.LibraryView");
                _libraryTreeViewer.getTree().forceFocus();

                LibraryElement searchedElement = (LibraryElement) _librarySearchResults.get(_textSearchResultsIndex);
                _selection = new StructuredSelection(searchedElement);
                _libraryTreeViewer.setSelection(_selection, true);
            } catch (PartInitException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Selects without the reveal flag, unlike the match-stepping methods, so the tree may not
     * scroll to the selection.
     */
    public void selectMatchInTree(Viewer targetViewer, StructuredSelection selection) {
        targetViewer.setSelection(selection);
    }

    public int getNumberOfResults() {
        return _librarySearchResults.size();
    }

    public void performTextsearchInTree(TreeViewer treeViewer, int treeType, String stringToMatch) {
        if (treeType == LIBRARY) {
            _libraryTreeViewer = treeViewer;
            // The query is lowercased before the helper sees it.
            performLibraryTextSearch(stringToMatch.toLowerCase());
        }
    }

    private void performLibraryTextSearch(String stringToMatch) {
        // Without a viewer the previous results are left untouched rather than cleared.
        if (_libraryTreeViewer == null)
            return;

        LibraryViewContentProvider contentProvider = (LibraryViewContentProvider) _libraryTreeViewer.getContentProvider();
        // Only the top-level elements of the current input are handed to the helper.
        Object[] elements = contentProvider.getElements(_libraryTreeViewer.getInput());

        _librarySearchResults.clear();
        FindAndSearchHelper searchHelper = new FindAndSearchHelper();
        _librarySearchResults.addAll(searchHelper.getSearchedElements(elements, stringToMatch));
    }

    public void clearResult(TreeViewer treeViewer) {
        if (treeViewer != null)
            resetExpansionOfTree(treeViewer);
        _librarySearchResults.clear();
    }

    /**
     * Redraw is off while the tree collapses and re-expands to its auto-expand level, so the user
     * doesn't see the intermediate fully collapsed state.
     */
    public void resetExpansionOfTree(TreeViewer treeViewer) {
        treeViewer.getTree().setRedraw(false);
        treeViewer.collapseAll();
        treeViewer.expandToLevel(treeViewer.getAutoExpandLevel());
        treeViewer.getTree().setRedraw(true);
    }
}
