package com.dravera.ie.pascal.common.util;

import com.dravera.ie.pascal.common.PilzCommonPlugin;

/**
 * The libraries folder in use, kept in the common plug-in's preference store.
 */
public final class PAScalCommonUtil {

	/** Preference key of the libraries folder; its default is LIBRARY_DEFAULT_DIRECTORY. */
	public static final String LIBRARIES_PATH_KEY = "librariesPath"; //$NON-NLS-1$

	private PAScalCommonUtil() {
	}

	/**
	 * Returns the folder set last, or exactly {@link IPAScalConstants#LIBRARY_DEFAULT_DIRECTORY}
	 * while none has been set.
	 */
	public static String getLibrariesPath() {
		// getString gives "" when the key has neither a stored value nor a default in the store.
		return PilzCommonPlugin.getDefault().getPreferenceStore().getString(LIBRARIES_PATH_KEY);
	}

	/**
	 * Remembers the libraries folder (also across restarts).
	 */
	public static void setLibrariesPath(String librariesPath) {
		// Writes the common plug-in's store, so every later getLibrariesPath call returns this
		// folder.
		PilzCommonPlugin.getDefault().getPreferenceStore().setValue(LIBRARIES_PATH_KEY, librariesPath);
	}
}
