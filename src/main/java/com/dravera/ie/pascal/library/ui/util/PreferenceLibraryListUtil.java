package com.dravera.ie.pascal.library.ui.util;

import com.dravera.ie.pascal.common.PilzCommonPlugin;
import com.dravera.ie.pascal.library.ui.models.view.LibraryInformation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * Persists which libraries the library view hides and which it shows. A library is stored as its
 * manufacturer, library name and version, one library a line.
 */
public class PreferenceLibraryListUtil {

	private static final String HIDDEN_KEY = "libraryViewHiddenLibraries";

	private static final String SHOWN_KEY = "libraryViewShownLibraries";

	private static final String FIELD_SEPARATOR = "\t";

	private static final String LINE_SEPARATOR = "\n";

	private static PreferenceLibraryListUtil instance;

	private final IPreferenceStore store;

	private PreferenceLibraryListUtil(IPreferenceStore store) {
		this.store = store;
	}

	/**
	 * Outside a running platform (no common plug-in) the lists live in memory only.
	 */
	public static synchronized PreferenceLibraryListUtil getInstance() {
		if (instance == null) {
			PilzCommonPlugin plugin = PilzCommonPlugin.getDefault();
			instance = new PreferenceLibraryListUtil(plugin != null ? plugin.getPreferenceStore() : new PreferenceStore());
		}
		return instance;
	}

	/**
	 * Replaces the stored hidden (or shown) libraries with the given ones.
	 */
	public void saveToPreferenceStore(List<LibraryInformation> libraries, boolean hidden) {
		StringBuilder value = new StringBuilder();
		for (LibraryInformation library : libraries) {
			// A null field is written as the text "null". A tab or newline inside a name changes
			// the field count, and getHiddenLibraries then drops that line.
			value.append(library.getManufacturerName()).append(FIELD_SEPARATOR).append(library.getLibraryName())
					.append(FIELD_SEPARATOR).append(library.getLibraryVersion()).append(LINE_SEPARATOR);
		}
		// Overwrites the whole list. An empty list stores an empty string.
		store.setValue(hidden ? HIDDEN_KEY : SHOWN_KEY, value.toString());
	}

	/**
	 * @return the stored hidden libraries, as read-only library nodes without children
	 */
	public List<LibraryInformation> getHiddenLibraries() {
		List<LibraryInformation> libraries = new ArrayList<LibraryInformation>();
		// A missing key reads as "". That splits into one empty line with one field, which is
		// skipped, so the result is empty. split also drops the trailing empty line.
		for (String line : store.getString(HIDDEN_KEY).split(LINE_SEPARATOR)) {
			String[] fields = line.split(FIELD_SEPARATOR);
			if (fields.length == 3) {
				// Stored order is manufacturer, name, version. The constructor gets name,
				// manufacturer, version.
				libraries.add(new LibraryInformation(fields[1], fields[0], fields[2], false));
			}
		}
		return libraries;
	}
}
