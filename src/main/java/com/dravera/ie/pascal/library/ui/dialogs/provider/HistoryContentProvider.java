package com.dravera.ie.pascal.library.ui.dialogs.provider;

import com.dravera.ie.pascal.common.PilzCommonPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Earlier search strings of one search field, newest first, kept in the common preference store
 * under "&lt;historyKey&gt;.history".
 */
public class HistoryContentProvider {

	/**
	 * Each call adds one entry, so the list can be at most one entry over this limit before it is
	 * trimmed.
	 */
	private static final int MAX_ENTRIES = 10;

	/**
	 * String.split drops trailing empty strings, and an entry that contains a newline comes back
	 * as several entries on the next load.
	 */
	private static final String SEPARATOR = "\n";

	private final String preferenceKey;

	private final List<String> history = new ArrayList<>();

	public HistoryContentProvider(String historyKey) {
		this.preferenceKey = historyKey + ".history";
		String stored = getPreferenceStore().getString(preferenceKey);
		if (!stored.isEmpty()) {
			history.addAll(Arrays.asList(stored.split(SEPARATOR)));
		}
	}

	/**
	 * Returns the entries, newest first.
	 */
	public Object getHistory() {
		return history.toArray();
	}

	/**
	 * Puts the string at the top (moving it there if it is already listed), keeps the newest
	 * entries up to the limit and stores the list.
	 */
	public void addStringToHistory(String text) {
		// Removing first moves a repeated string to the top instead of listing it twice.
		history.remove(text);
		history.add(0, text);
		if (history.size() > MAX_ENTRIES) {
			// Drops the oldest entry: the eleventh, at index 10.
			history.remove(MAX_ENTRIES);
		}
		getPreferenceStore().setValue(preferenceKey, String.join(SEPARATOR, history));
	}

	/**
	 * Returns the string added last, or "" when the history is empty.
	 */
	public String getLastHistoryEntry() {
		return history.isEmpty() ? "" : history.get(0);
	}

	private static IPreferenceStore getPreferenceStore() {
		return PilzCommonPlugin.getDefault().getPreferenceStore();
	}
}
