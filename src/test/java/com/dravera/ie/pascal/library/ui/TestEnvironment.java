package com.dravera.ie.pascal.library.ui;

import com.dravera.ie.pascal.common.PilzCommonPlugin;
import com.dravera.ie.pascal.common.util.PAScalCommonUtil;
import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * Lets the plug-ins' code run in a plain JUnit test: a common plug-in whose preference store lives
 * in memory (with the defaults of the running program), and a libraries folder of the test's own.
 */
public final class TestEnvironment {

	private static final PreferenceStore STORE = new PreferenceStore();

	private TestEnvironment() {
	}

	/**
	 * Installs the common plug-in once and resets its preferences to the defaults.
	 *
	 * @return the preference store of the common plug-in
	 */
	public static IPreferenceStore install() throws ReflectiveOperationException {
		// The plug-in is put into the private static field "plugin" only once; later calls only
		// reset the store. The field name must match the one in PilzCommonPlugin.
		if (PilzCommonPlugin.getDefault() == null) {
			Field plugin = PilzCommonPlugin.class.getDeclaredField("plugin");
			plugin.setAccessible(true);
			plugin.set(null, new PilzCommonPlugin() {

				@Override
				public IPreferenceStore getPreferenceStore() {
					return STORE;
				}
			});
		}
		// Values a previous test stored go back to their defaults, so tests do not see one
		// another's preferences.
		for (String name : STORE.preferenceNames()) {
			STORE.setToDefault(name);
		}
		// These defaults make delete ask for confirmation and skip the first-start handling.
		STORE.setDefault("confirmLibraryDelete", true);
		STORE.setDefault("isFirstStart", false);
		return STORE;
	}

	/**
	 * Writes the libraries into a new folder, makes it the libraries path and loads it.
	 *
	 * @return the folder
	 */
	public static Path libraries(DeviceLibrary... libraries) throws Exception {
		install();
		// Each call makes a new folder, so only these libraries are loaded; those of earlier calls
		// are not.
		Path folder = Files.createTempDirectory("libraries");
		for (DeviceLibrary library : libraries) {
			// The file name is the DB file name, "_", the version and the extension, e.g.
			// "Sensors_1.0.0" and the extension.
			write(library, folder.resolve(library.getManufacturer().getDBFileName() + "_"
					+ library.getManufacturer().getVersion() + LibraryViewManager.LIBRARY_FILE_EXTENSION));
		}
		// The path ends with a separator; the tests compare getLibrariesPath with the folder plus
		// separator.
		PAScalCommonUtil.setLibrariesPath(folder.toString() + java.io.File.separator);
		LibraryViewManager.getInstance().loadLibraries(PAScalCommonUtil.getLibrariesPath());
		return folder;
	}

	private static void write(DeviceLibrary library, Path file) throws IOException {
		Resource resource = new XMIResourceImpl(URI.createFileURI(file.toString()));
		resource.getContents().add(library);
		resource.save(null);
	}
}
