/*
 * Plugin activator for the library UI bundle. The framework calls start and stop, which set and
 * clear the static instance that getDefault returns, so getDefault gives null before start and
 * after stop. getString reads keys from this bundle's resource bundle, and getImageDescriptor
 * loads images from the bundle by path.
 */
package com.dravera.ie.pascal.library.ui;

import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin class for the com.dravera.ie.pascal.library.ui bundle 
 */
public class LibraryUIPlugin extends AbstractUIPlugin {

	/*
	 * bundle id
	 */
	public static final String LIBRARY_UI_PLUGIN_ID = "com.dravera.ie.pascal.library.ui"; //$NON-NLS-1$
	
	private static LibraryUIPlugin plugin;

	/**
	 * Gets resource strings.
	 * 
	 * @param key
	 * @return String
	 */	
	public String getString(String key) {
		ResourceBundle resourceBundle = Platform.getResourceBundle(getBundle());
		return resourceBundle.getString(key);
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Assigned only after super.start has finished, so getDefault never hands out a
		// half-started plugin.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}
	
	 /**
	 * @return LibraryUIPlugin
	 */
	public static LibraryUIPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Gets image descriptor.
	 * 
	 * @param path
	 * @return ImageDescriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// A null path returns null instead of being passed on to imageDescriptorFromPlugin.
		if (path == null) {
			return null;
		} else {
			return imageDescriptorFromPlugin(LIBRARY_UI_PLUGIN_ID, path);
		}
	}
	
	

}
