/*
 * Hands search results to the result view: finished, called by the search job on the display
 * thread with code 0, passes the list of matched elements to applyFilterContents, and
 * updateProgress does the same for any list. Job change events are received through
 * JobChangeAdapter, but done ignores them.
 */
package com.dravera.ie.pascal.library.ui.search;

import com.dravera.ie.pascal.library.ui.models.view.LibraryElement;
import com.dravera.ie.pascal.library.ui.views.LibrarySearchResultView;

import java.util.List;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * Class that listens to how the search job is doing
 * 
 */
public class LibrarySearchJobListener extends JobChangeAdapter implements IJobListener {

	private LibrarySearchResultView searchView;

	public LibrarySearchJobListener(LibrarySearchResultView searchView) {
		this.searchView = searchView;
	}

	public void updateProgress(Object progressValue) {

		if (progressValue instanceof List<?>) {
			List<LibraryElement> filterElements = (List<LibraryElement>) progressValue;
			searchView.applyFilterContents(filterElements);
		}
	}

	public void finished(int statusCode, Object resultValue) {

		// Any other status code, or a result that is not a list, leaves the view unchanged.
		if (statusCode == 0) {
			if (resultValue instanceof List<?>) {
				List<LibraryElement> filterElements = (List<LibraryElement>) resultValue;

				searchView.applyFilterContents(filterElements);
			}
		}

	}

	@Override
	public void done(IJobChangeEvent event) {
		// Nothing to do here
	}

}
