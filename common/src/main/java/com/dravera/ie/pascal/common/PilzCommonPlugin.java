package com.dravera.ie.pascal.common;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the common bundle. Its preference store holds the settings shared by the plug-ins
 * of the program; the defaults come from {@link CommonPreferenceInitializer}.
 */
public class PilzCommonPlugin extends AbstractUIPlugin {

	/** Symbolic name of this bundle. */
	public static final String PLUGIN_ID = "com.dravera.ie.pascal.common"; //$NON-NLS-1$

	private static PilzCommonPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start, so getDefault never returns an instance whose start has not
		// finished.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so callers such as ApplicationLogger fall back as soon as
		// shutdown begins.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the running instance, or null while the bundle is not started.
	 */
	public static PilzCommonPlugin getDefault() {
		return plugin;
	}
}
