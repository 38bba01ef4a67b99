/*
 * Checks that the refresh command, given a folder through its path parameter, makes that folder
 * the libraries path and loads only the libraries found there, and that an empty folder leaves no
 * libraries. Each run catches the error the last step raises without a workbench.
 */
package com.dravera.ie.pascal.library.ui.commands;

import static com.dravera.ie.pascal.library.ui.TestLibraries.device;
import static com.dravera.ie.pascal.library.ui.TestLibraries.library;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravera.ie.pascal.common.util.PAScalCommonUtil;
import com.dravera.ie.pascal.library.service.FunctionType;
import com.dravera.ie.pascal.library.ui.TestEnvironment;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.eclipse.core.commands.ExecutionEvent;
import org.junit.Test;

/**
 * Another plug-in reloads the libraries of a path (J4).
 */
public class RefreshLibraryViewCommandTest {

	/**
	 * The command reads the folder from this parameter of the event.
	 */
	private static final String PATH_PARAMETER = "com.dravera.ie.pascal.library.ui.commands.refreshLibraryView.libraryPath";

	private final LibraryViewManager manager = LibraryViewManager.getInstance();

	@Test
	public void loadsTheLibrariesOfThePathAndIgnoresLoadErrors() throws Exception {
		Path other = TestEnvironment.libraries(library("Beta", "Logic", "2.0.0", device("d3", "Motor", "", FunctionType.OUTPUT, "UC3")));
		// A second folder becomes current, so the command has to switch the path back to the first
		// one.
		TestEnvironment.libraries(library("Acme", "Sensors", "1.0.0", device("d1", "Switch", "", FunctionType.INPUT, "UC1")));

		execute(other.toString());
		// The stored path ends with a separator, as TestEnvironment also sets it.
		assertEquals(other + File.separator, PAScalCommonUtil.getLibrariesPath());
		assertNotNull(manager.findLibrary("Beta", "Logic", "2.0.0"));
		// Only the libraries of the new path are loaded; those of the previous one are gone.
		assertNull(manager.findLibrary("Acme", "Sensors", "1.0.0"));

		Path empty = Files.createTempDirectory("libraries");
		// An empty folder still becomes the libraries path and leaves no libraries loaded.
		execute(empty.toString());
		assertEquals(empty + File.separator, PAScalCommonUtil.getLibrariesPath());
		assertTrue(manager.getLibraries().isEmpty());
	}

	private static void execute(String path) throws Exception {
		try {
			// The event has no application context; only the path parameter is passed.
			new RefreshLibraryViewCommand().execute(new ExecutionEvent(null, Collections.singletonMap(PATH_PARAMETER, path), null, null));
		} catch (IllegalStateException noWorkbench) {
			// refreshing the open library view is the last step and needs the workbench
		}
	}
}
