/*
 * Checks two LibraryManager services on sample libraries held in memory: the VDMA validity check,
 * which is evaluated again after a use case's data changes, and the building of a new library from
 * selected device sets. The manager is a singleton shared by all tests.
 */
package com.dravera.ie.pascal.library.ui.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravera.ie.pascal.library.Device;
import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.ValidationType;
import com.dravera.ie.pascal.library.export.SampleLibraries;
import com.dravera.ie.pascal.library.ui.models.view.DeviceSetElement;
import com.dravera.ie.pascal.library.ui.models.view.PartNumber;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The library-level rules of the export dialogs and of exporting device sets.
 */
public class LibraryManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final LibraryManager manager = LibraryManager.getInstance();

	@Test
	public void vdmaCheckFollowsChangesOfTheLibrary() {
		DeviceLibrary library = SampleLibraries.library();
		// Attaches the library to an XMI resource under the temporary folder; nothing is saved.
		new XMIResourceImpl(URI.createFileURI(new File(folder.getRoot(), "lib.xmi").getPath())).getContents()
				.add(library);
		assertTrue(manager.isValidLibraryType(library, ValidationType.VDMA));

		// Clearing the PFHD of the first use case of the first device makes the same library fail
		// the VDMA check.
		library.getManufacturer().getDevices().getDevice().get(0).getUseCases().getUseCase().get(0).getParameter()
				.getDeviceType().setPFHD(null);
		assertFalse(manager.isValidLibraryType(library, ValidationType.VDMA));
	}

	@Test
	public void deviceSetsGiveTheirDevices() {
		DeviceLibrary library = SampleLibraries.library();
		// The part number carries the device id d2, and that id picks the device taken into the
		// new library.
		PartNumber partNumber = new PartNumber("PN-2", "Acme", "Sensors", "1.0.0", true);
		partNumber.setId("d2");
		DeviceSetElement deviceSet = new DeviceSetElement("Relais", "Acme", "Sensors", "1.0.0", true);
		deviceSet.getPartNumbers().add(partNumber);

		List<Device> devices = manager.getNewLibraryFromDeviceSetUsingCurrentLibInfomation(library,
				Collections.singletonList(deviceSet)).getManufacturer().getDevices().getDevice();
		assertEquals(1, devices.size());
		assertEquals("d2", devices.get(0).getId());
		// The sample library still holds both its devices, so the call builds a separate library
		// and does not remove devices from the source.
		assertEquals(2, library.getManufacturer().getDevices().getDevice().size());
	}
}
