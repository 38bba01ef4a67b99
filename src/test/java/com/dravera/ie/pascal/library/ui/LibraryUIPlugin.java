package com.dravera.ie.pascal.library.ui;

import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Test stand-in of the plug-in class (test classes come first on the test class path): the same
 * members, but outside the platform an image is read from the bundle's icons on the class path.
 * The device and constraint dialogs create their images when their class loads, so without this
 * they cannot be opened in a test.
 */
public class LibraryUIPlugin extends AbstractUIPlugin {

	public static final String LIBRARY_UI_PLUGIN_ID = "com.dravera.ie.pascal.library.ui"; //$NON-NLS-1$

	private static LibraryUIPlugin plugin;

	public String getString(String key) {
		ResourceBundle resourceBundle = Platform.getResourceBundle(getBundle());
		return resourceBundle.getString(key);
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// The instance is cleared before the bundle stops, so getDefault gives null while
		// stopping.
		plugin = null;
		super.stop(context);
	}

	public static LibraryUIPlugin getDefault() {
		return plugin;
	}

	/**
	 * The image of the bundle's path; outside the platform the one on the class path.
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		if (path == null) {
			return null;
		}
		ImageDescriptor descriptor = imageDescriptorFromPlugin(LIBRARY_UI_PLUGIN_ID, path);
		// Outside the platform no bundle is found and the descriptor is null, so the path is then
		// read from the class path root: "icons/a.gif" is looked up as "/icons/a.gif".
		return descriptor != null ? descriptor : ImageDescriptor.createFromURL(LibraryUIPlugin.class.getResource("/" + path));
	}
}
