package com.dravera.ie.pascal.library.ui.util;

import com.dravera.ie.pascal.common.PilzCommonPlugin;
import com.dravera.ie.pascal.common.resources.CommonMessages;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * The persisted library-tree filters: the names of the {@link LibraryElementType}s shown in the
 * library view. The default shows every type except use cases. Safe to read off the UI thread.
 */
public class FilterUtil {

	private static final String FILTERS_KEY = "libraryViewFilters";

	private static final String SEPARATOR = ",";

	/** What the filter dialog's "Defaults" button ticks. */
	private static final Set<LibraryElementType> DEFAULT_FILTERS = EnumSet.complementOf(EnumSet.of(LibraryElementType.UseCase));

	private static FilterUtil instance;

	private final IPreferenceStore store;

	FilterUtil(IPreferenceStore store) {
		this.store = store;
		// setDefault only applies while nothing is stored under the key. The value is every type
		// name but UseCase, joined by commas, e.g.
		// "ManufacturerElement,LibraryInformation,...,PartNumber,ShowArchive".
		store.setDefault(FILTERS_KEY, DEFAULT_FILTERS.stream().map(Enum::name).collect(Collectors.joining(SEPARATOR)));
	}

	/**
	 * Outside a running platform (no common plug-in) the filters live in memory only.
	 */
	public static synchronized FilterUtil getInstance() {
		if (instance == null) {
			PilzCommonPlugin plugin = PilzCommonPlugin.getDefault();
			// Without the plug-in, a PreferenceStore with no file behind it keeps the filters for
			// this run only.
			instance = new FilterUtil(plugin != null ? plugin.getPreferenceStore() : new PreferenceStore());
		}
		return instance;
	}

	/**
	 * @param key
	 *            a {@link LibraryElementType} name
	 * @return whether nodes of that type are shown
	 */
	public boolean isEnabled(String key) {
		return getEnabledFilters().contains(key);
	}

	/**
	 * @return true when the tree hides something the default shows
	 */
	public boolean isLibraryTreeFiltered() {
		List<String> enabled = getEnabledFilters();
		for (LibraryElementType type : DEFAULT_FILTERS) {
			// Matches by toString(), so this relies on toString() staying name().
			if (!enabled.contains(type.toString())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the state of the filters ("filter applied" or the dialog title) and the labels of the
	 *         shown types, one a line
	 */
	public String getAppliedFiltersToolTip() {
		StringBuilder toolTip = new StringBuilder(isLibraryTreeFiltered() ? CommonMessages.FilterApplied
				: LibraryMessages.FilterDialog_Title);
		for (LibraryElementType type : LibraryElementType.values()) {
			// Each isEnabled call reads and splits the stored string again.
			if (isEnabled(type.toString())) {
				toolTip.append('\n').append(getLabel(type));
			}
		}
		return toolTip.toString();
	}

	/**
	 * Stores the names of the shown types.
	 */
	public void savePreferenceFilters(String[] keys) {
		// A key holding a comma would come back as two keys.
		store.setValue(FILTERS_KEY, String.join(SEPARATOR, keys));
	}

	private List<String> getEnabledFilters() {
		// A stored empty string splits into one empty element, so every type is then hidden.
		return Arrays.asList(store.getString(FILTERS_KEY).split(SEPARATOR));
	}

	/**
	 * @return the label of the filter dialog's check box of that type
	 */
	private static String getLabel(LibraryElementType type) {
		switch (type) {
		case ManufacturerElement:
			return LibraryMessages.Manufacturer;
		case LibraryInformation:
			return LibraryMessages.Library;
		case FunctionElement:
			return LibraryMessages.Functions;
		case Group:
			return LibraryMessages.Group;
		case DeviceSetElement:
			return LibraryMessages.DeviceSet;
		case PartNumber:
			return LibraryMessages.PartNumber;
		case ShowArchive:
			return LibraryMessages.FilterDialog_ShowArchived;
		default:
			// Also covers UseCase and any constant added later.
			return LibraryMessages.FilterDialog_ShowUseCase;
		}
	}
}
