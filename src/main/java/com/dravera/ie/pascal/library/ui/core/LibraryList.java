package com.dravera.ie.pascal.library.ui.core;

import com.dravera.ie.pascal.library.ui.models.view.LibraryInformation;
import com.dravera.ie.pascal.library.ui.util.PreferenceLibraryListUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Which libraries the library view hides. Starts from the stored hidden libraries; every other
 * library is shown. Libraries are matched by manufacturer, library name and version.
 */
public class LibraryList {

	/**
	 * Created on first use and kept for the whole run, so every caller shares one set of hidden
	 * libraries.
	 */
	private static LibraryList instance;

	private final Set<LibraryInformation> hiddenLibraries = new HashSet<LibraryInformation>();

	private LibraryList() {
		// The stored hidden libraries are read once, here. Changes made through this class stay in
		// memory and are never written back by it.
		hiddenLibraries.addAll(PreferenceLibraryListUtil.getInstance().getHiddenLibraries());
	}

	public static synchronized LibraryList getInstance() {
		if (instance == null) {
			instance = new LibraryList();
		}
		return instance;
	}

	/**
	 * Marks the libraries hidden (true) or shown (false).
	 */
	public synchronized void addAllToList(List<LibraryInformation> libraries, boolean hidden) {
		if (hidden) {
			hiddenLibraries.addAll(libraries);
		} else {
			// Showing a library that is not hidden does nothing.
			hiddenLibraries.removeAll(libraries);
		}
	}

	/**
	 * @return whether the library view hides that library
	 */
	public synchronized boolean isHidden(LibraryInformation library) {
		return hiddenLibraries.contains(library);
	}
}
