package com.dravera.ie.pascal.common;

import com.dravera.ie.pascal.common.util.IPAScalConstants;
import com.dravera.ie.pascal.common.util.PAScalCommonUtil;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Default values of the common preference store (registered in plugin.xml).
 */
public class CommonPreferenceInitializer extends AbstractPreferenceInitializer {

	/**
	 * Runs the first time the default scope of the common node is read, not at bundle start.
	 */
	@Override
	public void initializeDefaultPreferences() {
		// Defaults are never persisted; a value the user stored in the instance scope overrides
		// them.
		IEclipsePreferences defaults = DefaultScope.INSTANCE.getNode(PilzCommonPlugin.PLUGIN_ID);
		// Deleting library elements asks for confirmation until the user ticks "do not show again".
		defaults.putBoolean("confirmLibraryDelete", true); //$NON-NLS-1$
		// Cleared by the library view once the libraries have been loaded the first time.
		defaults.putBoolean("isFirstStart", true); //$NON-NLS-1$
		defaults.put("libraryExportLastDirectory", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// Space-separated list of library URLs checked for online updates.
		defaults.put("online_update_urls", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// The shipped library folder, which always ends with a file separator, is the default
		// libraries path.
		defaults.put(PAScalCommonUtil.LIBRARIES_PATH_KEY, IPAScalConstants.LIBRARY_DEFAULT_DIRECTORY);
	}
}
