package com.dravera.ie.pascal.library.ui.application;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The library perspective: the library view, the properties view below it and a place for the
 * search result view.
 */
public class LibraryPerspective implements IPerspectiveFactory {

	public static final String ID = "com.dravera.ie.pascal.library.ui.perspective"; //$NON-NLS-1$

	/** Id of the library view. */
	private static final String LIBRARY_VIEW_ID = "com.dravera.ie.pascal.library.ui.views.LibraryView"; //$NON-NLS-1$

	/** Id of the search result view. */
	private static final String SEARCH_RESULT_VIEW_ID = "com.dravera.ie.pascal.Library.search.resultView"; //$NON-NLS-1$

	@Override
	public void createInitialLayout(IPageLayout layout) {
		// No editors; the library view takes the place of the editor area.
		layout.setEditorAreaVisible(false);
		// Ratio 0.6: the library view gets 60 percent of the width.
		layout.addView(LIBRARY_VIEW_ID, IPageLayout.LEFT, 0.6f, layout.getEditorArea());
		// Properties go below the library view, which keeps 60 percent of the height.
		layout.addView(IPageLayout.ID_PROP_SHEET, IPageLayout.BOTTOM, 0.6f, LIBRARY_VIEW_ID);
		// Placeholder only: the search result view opens here on demand and takes half of the
		// library view's width.
		layout.addPlaceholder(SEARCH_RESULT_VIEW_ID, IPageLayout.RIGHT, 0.5f, LIBRARY_VIEW_ID);
	}
}
