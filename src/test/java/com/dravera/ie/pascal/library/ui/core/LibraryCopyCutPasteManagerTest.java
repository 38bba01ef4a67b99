/*
 * Exercises the copy, cut and paste manager against libraries that are written as XMI files into a
 * temporary folder and loaded into the view store before each test. Each test pastes through the
 * manager and then reloads the folder, so its assertions check the saved files. The paste manager
 * and the view store are both singletons shared by all tests, which is why setup reloads the store
 * from this test's own folder. A refused paste shows up as a LibraryUIException from the manager.
 */
package com.dravera.ie.pascal.library.ui.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.dravera.ie.pascal.library.Device;
import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.LanguageText;
import com.dravera.ie.pascal.library.Manufacturer;
import com.dravera.ie.pascal.library.UseCase;
import com.dravera.ie.pascal.library.exception.LibraryException;
import com.dravera.ie.pascal.library.ui.TestLibraries;
import com.dravera.ie.pascal.library.ui.exception.LibraryUIException;
import com.dravera.ie.pascal.library.ui.models.view.DeviceSetElement;
import com.dravera.ie.pascal.library.ui.models.view.Group;
import com.dravera.ie.pascal.library.ui.models.view.LibraryInformation;
import com.dravera.ie.pascal.library.ui.models.view.ManufacturerElement;
import com.dravera.ie.pascal.library.ui.models.view.PartNumber;
import com.dravera.ie.pascal.library.ui.models.view.UseCaseElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Paste rules of the library view on two stored libraries: Acme/Sensors 1.0.0 with the devices d1
 * (Switch, group Input, use case UC1) and d2 (Relay, group Output, UC2), and Beta/Logic 2.0.0 with
 * d3 (Motor, group Drives, UC3).
 */
public class LibraryCopyCutPasteManagerTest {


	/**
	 * Gives each test its own empty folder, deleted afterwards, so libraries written by one test
	 * never reach the files another test loads.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Obtained as a singleton, so the same instance serves every test in the run.
	 */
	private final LibraryCopyCutPasteManager manager = LibraryCopyCutPasteManager.getInstance();

	/**
	 * The store whose libraries are loaded and looked up. Being a singleton, it is shared across
	 * tests, so every test must first reload it from its own folder.
	 */
	private final LibraryViewManager store = LibraryViewManager.getInstance();

	@Before
	public void storeTwoLibraries() throws Exception {
		// The null argument is each device's function type and the last argument names its single
		// use case; Sensors gets d1 and d2 in different groups.
		write(TestLibraries.library("Acme", "Sensors", "1.0.0", TestLibraries.device("d1", "Switch", "Input", null, "UC1"), TestLibraries.device("d2", "Relay", "Output", null, "UC2")));
		write(TestLibraries.library("Beta", "Logic", "2.0.0", TestLibraries.device("d3", "Motor", "Drives", null, "UC3")));
		// Loading must come after both writes, because the store reads whatever files the folder
		// holds at this moment.
		store.loadLibraries(folder.getRoot().getPath());
	}

	@Test
	public void copiesArePastedIntoEachTargetKindAndSaved() throws Exception {
		// Copies Sensors to the manufacturer of Logic; the library then exists under both
		// manufacturers, as the first assertion after the reload shows.
		manager.copyLibraryToManufacturer(new ManufacturerElement("Beta"), new LibraryInformation("Sensors", "Acme", "1.0.0", true));
		manager.copyDeviceSetToLibrary(new LibraryInformation("Logic", "Beta", "2.0.0", true), set("Switch", "Acme", "Sensors", "1.0.0"));
		manager.copyDeviceSetToGroup(new Group("Drives", "Beta", "Logic", "2.0.0", true), set("Relay", "Acme", "Sensors", "1.0.0"));
		// Pastes Logic's d3 into the Switch set of Sensors: the copy in Sensors takes the name
		// Switch, while Logic's own d3 stays Motor.
		manager.copyDeviceToDeviceSet(set("Switch", "Acme", "Sensors", "1.0.0"), partNumber("d3", "Beta", "Logic", "2.0.0"));
		// Adds UC3, taken from d3 in Logic, to d1 in Sensors, which then lists UC1 and UC3 in that
		// order.
		manager.copyUseCaseToPartNumber(partNumber("d1", "Acme", "Sensors", "1.0.0"), useCase("UC3", "d3", "Beta", "Logic", "2.0.0"));

		// Reading back from disk proves each of the five pastes was saved and not only changed in
		// memory.
		reload();
		assertNotNull(store.findLibrary("Beta", "Sensors", "1.0.0"));
		DeviceLibrary sensors = store.findLibrary("Acme", "Sensors", "1.0.0");
		DeviceLibrary logic = store.findLibrary("Beta", "Logic", "2.0.0");
		assertEquals("Switch", en(device(logic, "d1").getName()));
		// The Relay set pasted into the group Drives keeps its device id d2 but takes the target
		// group.
		assertEquals("Drives", en(device(logic, "d2").getGroup()));
		assertEquals("Switch", en(device(sensors, "d3").getName()));
		assertEquals("Motor", en(device(logic, "d3").getName()));
		assertEquals(Arrays.asList("UC1", "UC3"), useCaseIds(device(sensors, "d1")));
	}

	@Test
	public void impossibleCopiesAreRefusedAndChangeNothing() throws Exception {
		// Pasting a device set into the library it comes from is refused.
		assertRefused(() -> manager.copyDeviceSetToLibrary(new LibraryInformation("Sensors", "Acme", "1.0.0", true),
				set("Switch", "Acme", "Sensors", "1.0.0")));
		// Copying a library onto the manufacturer that already holds it is refused.
		assertRefused(() -> manager.copyLibraryToManufacturer(new ManufacturerElement("Acme"),
				new LibraryInformation("Sensors", "Acme", "1.0.0", true)));
		// A use case already on the part number cannot be pasted onto it again.
		assertRefused(() -> manager.copyUseCaseToPartNumber(partNumber("d1", "Acme", "Sensors", "1.0.0"),
				useCase("UC1", "d1", "Acme", "Sensors", "1.0.0")));
		// Makes the loaded Logic library read-only, and the target element below is also built
		// with editable false, so this paste into Logic is refused.
		store.findLibrary("Beta", "Logic", "2.0.0").getManufacturer().setEditable(false);
		assertRefused(() -> manager.copyDeviceSetToLibrary(new LibraryInformation("Logic", "Beta", "2.0.0", false),
				set("Switch", "Acme", "Sensors", "1.0.0")));

		// After the reload the counts match the setup (two devices, one device, d1 with one use
		// case), so none of the refused pastes wrote anything.
		reload();
		assertEquals(2, devices("Acme", "Sensors", "1.0.0"));
		assertEquals(1, devices("Beta", "Logic", "2.0.0"));
		assertEquals(1, useCaseIds(device(store.findLibrary("Acme", "Sensors", "1.0.0"), "d1")).size());
	}

	@Test
	public void cutMovesAndSkipsWhatIsAlreadyInTheTarget() throws Exception {
		LibraryInformation logic = new LibraryInformation("Logic", "Beta", "2.0.0", true);
		// Relay is copied first, so the cut below finds it already in Logic.
		manager.copyDeviceSetToLibrary(logic, set("Relay", "Acme", "Sensors", "1.0.0"));

		// Switch (d1) moves out of Sensors, but Relay is already in Logic and is skipped. So d2
		// stays in Sensors, and Logic holds d3, d1 and d2: three devices.
		manager.cutDeviceSetToLibrary(logic, Arrays.asList(set("Switch", "Acme", "Sensors", "1.0.0"), set("Relay", "Acme", "Sensors", "1.0.0")));
		reload();
		DeviceLibrary sensors = store.findLibrary("Acme", "Sensors", "1.0.0");
		assertNull(device(sensors, "d1"));
		assertNotNull(device(sensors, "d2"));
		assertEquals(3, devices("Beta", "Logic", "2.0.0"));

		// Moving Sensors to Logic's manufacturer removes it from its old one; the moved library
		// has one device left, because d1 was cut earlier.
		manager.cutLibraryToManufacturer(new ManufacturerElement("Beta"), new LibraryInformation("Sensors", "Acme", "1.0.0", true));
		// Cutting Logic onto the manufacturer that already holds it leaves the library in place
		// with its three devices.
		manager.cutLibraryToManufacturer(new ManufacturerElement("Beta"), new LibraryInformation("Logic", "Beta", "2.0.0", true));
		reload();
		assertNull(store.findLibrary("Acme", "Sensors", "1.0.0"));
		assertEquals(1, devices("Beta", "Sensors", "1.0.0"));
		assertEquals(3, devices("Beta", "Logic", "2.0.0"));
	}

	/**
	 * Lets a lambda throw the checked LibraryUIException, which Runnable cannot.
	 */
	private interface Paste {
		void run() throws LibraryUIException;
	}

	/**
	 * Passes only when the paste throws LibraryUIException. The AssertionError from fail is not
	 * caught, and any other exception escapes and ends the test as an error.
	 */
	private static void assertRefused(Paste paste) {
		try {
			paste.run();
			fail("paste not refused");
		} catch (LibraryUIException e) {
			// refused
		}
	}

	private void reload() throws LibraryException {
		store.loadLibraries(folder.getRoot().getPath());
	}

	/**
	 * Counts the devices of a loaded library; a library that is not loaded makes findLibrary's
	 * result null and this throws NullPointerException.
	 */
	private int devices(String manufacturer, String library, String version) {
		return store.findLibrary(manufacturer, library, version).getManufacturer().getDevices().getDevice().size();
	}

	/**
	 * Linear search by device id that returns null when no device matches; the cut test relies on
	 * that null for removed devices.
	 */
	private static Device device(DeviceLibrary library, String id) {
		for (Device device : library.getManufacturer().getDevices().getDevice()) {
			if (device.getId().equals(id)) {
				return device;
			}
		}
		return null;
	}

	private static List<String> useCaseIds(Device device) {
		List<String> ids = new ArrayList<>();
		for (UseCase useCase : device.getUseCases().getUseCase()) {
			ids.add(en(useCase.getId()));
		}
		return ids;
	}

	/**
	 * English text of a language text, or null if it has no "en" entry.
	 */
	private static String en(LanguageText text) {
		return text.getTexts().get("en");
	}

	private static DeviceSetElement set(String name, String manufacturer, String library, String version) {
		return new DeviceSetElement(name, manufacturer, library, version, true);
	}

	/**
	 * The constructor's first argument is the displayed name, while setId sets the device id by
	 * which the manager finds the device; here both get the same value.
	 */
	private static PartNumber partNumber(String id, String manufacturer, String library, String version) {
		PartNumber partNumber = new PartNumber(id, manufacturer, library, version, true);
		partNumber.setId(id);
		return partNumber;
	}

	/**
	 * The device id tells which device of the library holds the use case being pasted.
	 */
	private static UseCaseElement useCase(String name, String deviceId, String manufacturer, String library, String version) {
		UseCaseElement useCase = new UseCaseElement(name, manufacturer, library, version, true);
		useCase.setDeviceId(deviceId);
		return useCase;
	}

	/**
	 * Stores the library as <folder>/<manufacturer name>/<DB file name>.xmi, the layout from which
	 * the store then loads it.
	 */
	private void write(DeviceLibrary library) throws Exception {
		Manufacturer header = library.getManufacturer();
		File file = new File(folder.getRoot(), header.getName() + "/" + header.getDBFileName() + ".xmi");
		Resource resource = new XMIResourceImpl(URI.createFileURI(file.getPath()));
		resource.getContents().add(library);
		resource.save(null);
	}


}
