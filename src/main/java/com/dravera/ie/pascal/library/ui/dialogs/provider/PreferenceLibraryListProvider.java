/*
 * Builds the dialog's two library lists once, in the constructor, by walking the unfiltered
 * library tree and sorting each library by LibraryList's hidden flag. Later moves change only
 * these in-memory lists, which the two content providers read.
 */
package com.dravera.ie.pascal.library.ui.dialogs.provider;

import com.dravera.ie.application.log.ApplicationLogger;
import com.dravera.ie.pascal.library.exception.LibraryException;
import com.dravera.ie.pascal.library.ui.core.LibraryList;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.ui.models.view.LibraryInformation;
import com.dravera.ie.pascal.library.ui.models.view.ManufacturerElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Working copy of the library-selection dialog: the loaded libraries split into hidden and shown
 * ones, starting from {@link LibraryList}. Moving a library that is already in the target list
 * changes nothing.
 */
public class PreferenceLibraryListProvider {

	private final ApplicationLogger logger = ApplicationLogger.getLogger(PreferenceLibraryListProvider.class);

	private final List<LibraryInformation> hiddenList = new ArrayList<LibraryInformation>();

	private final List<LibraryInformation> selectedList = new ArrayList<LibraryInformation>();

	public PreferenceLibraryListProvider() {
		try {
			// Only ManufacturerElement roots carry libraries; other roots are skipped.
			for (Object root : LibraryViewManager.getInstance().getNonFilteredLibraryContents()) {
				if (root instanceof ManufacturerElement) {
					for (LibraryInformation library : ((ManufacturerElement) root).getLibraryInfoList()) {
						(LibraryList.getInstance().isHidden(library) ? hiddenList : selectedList).add(library);
					}
				}
			}
		} catch (LibraryException exception) {
			// The constructor still returns, with the lists holding whatever was sorted before the
			// failure, possibly nothing.
			logger.logError("Exception while reading the loaded libraries", exception);
		}
	}

	public List<LibraryInformation> getHiddenList() {
		// The live list is returned, not a copy, so callers see later moves and their own changes
		// reach this object.
		return hiddenList;
	}

	public List<LibraryInformation> getSelectedList() {
		// The live list is returned, not a copy, so callers see later moves and their own changes
		// reach this object.
		return selectedList;
	}

	public void addToSelectedLibrary(LibraryInformation library) {
		move(library, hiddenList, selectedList);
	}

	public void addToHiddenLibrary(LibraryInformation library) {
		move(library, selectedList, hiddenList);
	}

	/**
	 * Moves the libraries to the hidden (true) or shown (false) list.
	 */
	public void addAllToList(List<LibraryInformation> libraries, boolean hidden) {
		for (LibraryInformation library : libraries) {
			if (hidden) {
				addToHiddenLibrary(library);
			} else {
				addToSelectedLibrary(library);
			}
		}
	}

	private static void move(LibraryInformation library, List<LibraryInformation> from, List<LibraryInformation> to) {
		// Removing first means a library absent from the source is still added to the target, and
		// the contains check keeps a second copy out of it.
		from.remove(library);
		if (!to.contains(library)) {
			to.add(library);
		}
	}
}
