/*
 * Tests the tree that the library view manager builds from stored libraries. It covers which
 * element kinds show under the active filters, how a broken file in the folder is reported while
 * the readable libraries stay loaded, and how a library in the old .pcl XML format is upgraded
 * into a stored library. Each test writes its library folder through TestEnvironment. Filters are
 * a setting of the singleton manager, so they are reset to the default after every test.
 */
package com.dravera.ie.pascal.library.ui.core;

import static com.dravera.ie.pascal.library.ui.TestLibraries.allKindsBut;
import static com.dravera.ie.pascal.library.ui.TestLibraries.archived;
import static com.dravera.ie.pascal.library.ui.TestLibraries.device;
import static com.dravera.ie.pascal.library.ui.TestLibraries.find;
import static com.dravera.ie.pascal.library.ui.TestLibraries.library;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dravera.ie.pascal.common.util.PAScalCommonUtil;
import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.common.util.ImportExportFileUtil;
import com.dravera.ie.pascal.library.common.util.LibraryXmlFile;
import com.dravera.ie.pascal.library.exception.LibraryErrorType;
import com.dravera.ie.pascal.library.exception.LibraryException;
import com.dravera.ie.pascal.library.service.FunctionType;
import com.dravera.ie.pascal.library.ui.TestEnvironment;
import com.dravera.ie.pascal.library.ui.models.view.LibraryElement;
import com.dravera.ie.pascal.library.ui.util.LibraryElementType;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.Test;

/**
 * The library view's tree built through the filters (J1, J5), a partial load (J2) and the upgrade
 * of libraries in the old format (J3), on the library Acme / Sensors 1.0.0: the device set Switch
 * (group Buttons, input) with d1 and the archived d2, and the device set Relay (no group, logic)
 * with d3.
 */
public class LibraryViewManagerTest {

	/**
	 * The tree labels function nodes with these localized texts, so find must use them to step
	 * through that level.
	 */
	private static final String INPUT = LibraryMessages.DeviceDialog_UseCase_Function_Input;

	private static final String LOGIC = LibraryMessages.DeviceDialog_UseCase_Function_Logic;

	private final LibraryViewManager manager = LibraryViewManager.getInstance();

	/**
	 * Writes the library and returns its folder: d1 and the archived d2 share the set Switch in
	 * group Buttons, and d3 forms set Relay with an empty group.
	 */
	private Path store() throws Exception {
		return TestEnvironment.libraries(library("Acme", "Sensors", "1.0.0",
				device("d1", "Switch", "Buttons", FunctionType.INPUT, "UC1"),
				archived(device("d2", "Switch", "Buttons", FunctionType.INPUT, "UC2")),
				device("d3", "Relay", "", FunctionType.LOGIC, "UC3")));
	}

	/**
	 * Restores the default filter, because a test that hides kinds would otherwise change the tree
	 * that later tests see from the shared manager.
	 */
	@After
	public void defaultFilters() {
		manager.applyFilters(allKindsBut(LibraryElementType.UseCase));
	}

	@Test
	public void defaultTreeShowsEveryKindButUseCases() throws Exception {
		store();
		manager.applyFilters(allKindsBut(LibraryElementType.UseCase));
		List<Object> roots = manager.getLibraryContents();

		// The path runs manufacturer, library, function, group, device set; the set lists d1 and
		// the archived d2 in that order.
		assertEquals(List.of("d1", "d2"), names(find(roots, "Acme", "Sensors", INPUT, "Buttons", "Switch")));
		// With use cases filtered out, the part number d1 is a leaf.
		assertFalse(find(roots, "Acme", "Sensors", INPUT, "Buttons", "Switch", "d1").hasChildren());
		// A set with an empty group hangs directly under its function node, with no group level in
		// the path.
		assertNotNull(find(roots, "Acme", "Sensors", LOGIC, "Relay", "d3"));
	}

	@Test
	public void hiddenKindsHangTheirChildrenOnTheNodeAbove() throws Exception {
		store();
		// Shows only manufacturers, device sets, part numbers and use cases; libraries, functions
		// and groups are hidden.
		manager.applyFilters(new String[] { LibraryElementType.ManufacturerElement.toString(),
				LibraryElementType.DeviceSetElement.toString(), LibraryElementType.PartNumber.toString(),
				LibraryElementType.UseCase.toString() });
		List<Object> roots = manager.getLibraryContents();

		// With the levels between them hidden, both device sets hang directly under the
		// manufacturer.
		assertEquals(List.of("Switch", "Relay"), names(find(roots, "Acme")));
		// Unlike in the default tree, the set Switch lists only d1 under this filter.
		assertEquals(List.of("d1"), names(find(roots, "Acme", "Switch")));
		assertNotNull(find(roots, "Acme", "Switch", "d1", "UC1"));
	}

	@Test
	public void partialLoadKeepsTheReadableLibraries() throws Exception {
		Path folder = store();
		// A file with the library extension whose content is not a library.
		Files.writeString(folder.resolve("broken" + LibraryViewManager.LIBRARY_FILE_EXTENSION), "no library");
		// Makes the next getLibraryContents read the folder again, so the broken file is met.
		manager.setRefreshLibraryContents(true);
		try {
			manager.getLibraryContents();
			fail("partial load not reported");
		} catch (LibraryException e) {
			assertEquals(LibraryErrorType.PartialLoad, e.getErrorType());
		}
		// Despite the exception, the libraries that could be read stay available through
		// getLoadedLibraryContents.
		assertNotNull(find(manager.getLoadedLibraryContents(), "Acme", "Sensors"));
	}

	@Test
	public void upgradeReplacesOldFormatFilesByStoredLibraries() throws Exception {
		Path folder = store();
		DeviceLibrary old = library("Beta", "Logic", "0.9.0", device("d9", "Motor", "Drives", FunctionType.OUTPUT, "UC9"));
		File file = folder.resolve("Logic.pcl").toFile();
		// Writes an old-format file holding the library's XMI, under the same manufacturer, name
		// and version, next to the stored libraries.
		new LibraryXmlFile("Beta", "Logic", "0.9.0", null, null, null, null, null, null, ImportExportFileUtil.toXmi(old))
				.write(file, "library");
		// The .pcl file makes both checks report that an upgrade is needed.
		assertTrue(manager.isUpgradeCheckRequired() && manager.isUpgradeOfLibrariesRequired());

		// The upgrade converts the old file and deletes it, after which no upgrade is pending.
		manager.upgradeLibraries(new NullProgressMonitor(), PAScalCommonUtil.getLibrariesPath());
		assertFalse(file.exists());
		assertFalse(manager.isUpgradeOfLibrariesRequired());
		// Reloading shows the converted library with its device d9 next to the library that was
		// already stored.
		manager.loadLibraries(PAScalCommonUtil.getLibrariesPath());
		assertEquals("d9", manager.findLibrary("Beta", "Logic", "0.9.0").getManufacturer().getDevices().getDevice().get(0).getId());
		assertNotNull(manager.findLibrary("Acme", "Sensors", "1.0.0"));
	}

	private static List<String> names(LibraryElement node) {
		List<String> names = new ArrayList<>();
		for (LibraryElement child : node.getChildren()) {
			names.add(child.getName());
		}
		return names;
	}
}
