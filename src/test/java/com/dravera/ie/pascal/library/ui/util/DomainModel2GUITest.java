/*
 * Builds a complete stored library through the EMF factory, converts it to the dialog models and
 * back, and compares the two with EcoreUtil.equals. Any attribute dropped in either direction
 * therefore fails the round trip. Another test loads just one named device set. The update test
 * loads a set, then removes, renames, recategorizes and duplicates devices before writing it back
 * with updateDomainModel. It checks that device order, object identity, stored-only values,
 * other-language texts and other sets' devices come through as expected. Every text the helpers
 * build sits under the program's language key.
 */
package com.dravera.ie.pascal.library.ui.util;

import static com.dravera.ie.pascal.library.ui.TestLibraries.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dravera.ie.pascal.library.ConstraintDef;
import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.LanguageDef;
import com.dravera.ie.pascal.library.LanguageText;
import com.dravera.ie.pascal.library.LibraryFactory;
import com.dravera.ie.pascal.library.PL;
import com.dravera.ie.pascal.library.Parameter;
import com.dravera.ie.pascal.library.SILCL;
import com.dravera.ie.pascal.library.ValidationType;
import com.dravera.ie.pascal.library.ui.models.dialogs.Device;
import com.dravera.ie.pascal.library.ui.models.dialogs.DeviceSet;
import com.dravera.ie.pascal.library.ui.models.dialogs.DeviceType;
import com.dravera.ie.pascal.library.ui.models.dialogs.Manufacturer;
import com.dravera.ie.pascal.library.ui.models.dialogs.UseCase;
import com.dravera.ie.pascal.library.util.LanguageModelUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.Test;

/**
 * Conversion of a stored library to the dialog models and back.
 */
public class DomainModel2GUITest {

	/**
	 * Shorthand for the EMF factory that creates every stored object below.
	 */
	private static final LibraryFactory F = LibraryFactory.eINSTANCE;

	/**
	 * The key under which text() stores every text; the "zz" entries in the update test are the
	 * other-language case.
	 */
	private static final String KEY = LanguageModelUtil.getPAScalLanguageKey();

	@Test
	public void storedToUiToStoredKeepsEveryValue() {
		DeviceLibrary library = library();
		Manufacturer manufacturer = DomainModel2GUI.getManufacturerUIModel(library, true);

		// Loading the whole library leaves the set name null; getDeviceSetUIModel below is what
		// sets one.
		assertNull(manufacturer.getDeviceSet().getDeviceName());
		assertEquals(Manufacturer.ValidationType.VDMA, manufacturer.getValidationType());
		UseCase useCase = manufacturer.getDeviceSet().getDevices().get(0).getUseCases().get(0);
		// There are three entries although the use case references only c1 and c3: one per header
		// constraint, with the unreferenced c2 at index 1 and no key.
		assertEquals(3, useCase.getConstraints().size());
		assertNull(useCase.getConstraints().get(1).getKey());
		// The id joins the texts of the referenced constraints, "Door" for c1 and "Stop" for c3,
		// with ", ".
		assertEquals("Door, Stop", useCase.getId());
		// The stored PL_D comes through as the plain level "d".
		assertEquals("d", useCase.getDeviceType().getPl());
		UseCase mttf = manufacturer.getDeviceSet().getDevices().get(0).getUseCases().get(1);
		// The MTTF use case's choice value is its lambdaD of 1.0E-7, written out in plain decimal
		// as "0.0000001" rather than in exponent form.
		assertEquals("0.0000001", DeviceType.getChoiceValue(mttf.getDeviceType()));

		// EcoreUtil.equals compares attributes, references and contained objects structurally, so
		// the rebuilt library must match the input in every value.
		assertTrue(EcoreUtil.equals(library, DomainModel2GUI.createDomainModel(manufacturer)));
	}

	@Test
	public void getDeviceSetUIModelTakesOnlyTheNamedSet() {
		DeviceLibrary library = library();
		Manufacturer manufacturer = new Manufacturer(false);
		// The last argument is false here and the loaded device reports not editable; the update
		// test passes true.
		DeviceSet deviceSet = DomainModel2GUI.getDeviceSetUIModel(library.getManufacturer().getLanguage(), "Relay",
				manufacturer, library.getManufacturer().getDevices().getDevice(), false);

		assertEquals("Relay", deviceSet.getDeviceName());
		assertSame(manufacturer, deviceSet.getManufacturer());
		assertEquals(1, deviceSet.getDevices().size());
		// PN-3 has no revision, so its identifier is the bare part number.
		assertEquals("PN-3", deviceSet.getDevices().get(0).getIdentifier());
		assertFalse(deviceSet.getDevices().get(0).isEditable());
		assertEquals(Arrays.asList("PN-3"), deviceSet.getStoredIds());
	}

	@Test
	public void updateWritesTheLoadedSetAndLeavesOtherDevicesAndLanguages() {
		DeviceLibrary library = library();
		com.dravera.ie.pascal.library.Manufacturer header = library.getManufacturer();
		// A second language key, so that texts under it can be checked after an update that edits
		// only the program language.
		header.getLanguage().getLanguageKeys().getLanguageDef().add(languageDef("zz"));
		com.dravera.ie.pascal.library.Device first = header.getDevices().getDevice().get(0);
		first.getName().getTexts().put("zz", "Capteur");
		set(first.getUseCases().getUseCase().get(0), "internalArchitecture", 2);
		// This other-language id text is expected to come through the update unchanged.
		first.getUseCases().getUseCase().get(0).getId().getTexts().put("zz", "Porte, Arret");
		com.dravera.ie.pascal.library.Device relay = header.getDevices().getDevice().get(2);
		// A deep copy taken before any edit, compared with the live relay device at the end to
		// show the Relay set was not touched.
		com.dravera.ie.pascal.library.Device relayBefore = EcoreUtil.copy(relay);
		Manufacturer manufacturer = DomainModel2GUI.getManufacturerUIModel(library, true);
		// Swaps in the "Sensor" set loaded editable, so only PN-1 A and PN-2 are edited.
		manufacturer.setDeviceSet(DomainModel2GUI.getDeviceSetUIModel(header.getLanguage(), "Sensor", manufacturer,
				header.getDevices().getDevice(), true));

		List<Device> devices = manufacturer.getDeviceSet().getDevices();
		// Drops PN-2, the second device of the set.
		devices.remove(1);
		devices.get(0).getName().setText("Sensor X");
		devices.get(0).getUseCases().get(0).setCategory(UseCase.Category.C4);
		// The copy keeps revision A from PN-1 A, so with part number PN-8 its id becomes "PN-8 A".
		Device duplicate = new Device(devices.get(0));
		duplicate.setPartNumber("PN-8");
		devices.add(duplicate);
		DomainModel2GUI.updateDomainModel(manufacturer, library);

		List<String> ids = new ArrayList<String>();
		for (com.dravera.ie.pascal.library.Device device : header.getDevices().getDevice()) {
			ids.add(device.getId());
		}
		// The edited device stays first, the other set's PN-3 keeps its place, the new device is
		// appended and PN-2 is gone.
		assertEquals(Arrays.asList("PN-1 A", "PN-3", "PN-8 A"), ids);
		// The same stored object is updated in place rather than replaced.
		assertSame(first, header.getDevices().getDevice().get(0));
		assertEquals("Sensor X", first.getName().getTexts().get(KEY));
		assertEquals("Capteur", first.getName().getTexts().get("zz"));
		com.dravera.ie.pascal.library.UseCase useCase = first.getUseCases().getUseCase().get(0);
		// Category C4 is stored as "4"; the stored value before the update was "3".
		assertEquals("4", useCase.getCategory());
		// A value set only on the stored use case survives, because the update writes onto the
		// existing object.
		assertEquals(2, useCase.getInternalArchitecture());
		assertEquals("Porte, Arret", useCase.getId().getTexts().get("zz"));
		assertTrue(EcoreUtil.equals(relayBefore, relay));
	}

	/**
	 * "Acme / Sensors 1.0.0" in the program language: set "Sensor" with PN-1 A (PL/SIL and MTTF
	 * use cases) and PN-2 (B10 and fault exclusion), set "Relay" with PN-3.
	 */
	private static DeviceLibrary library() {
		DeviceLibrary library = F.createDeviceLibrary();
		com.dravera.ie.pascal.library.Manufacturer header = F.createManufacturer();
		library.setManufacturer(header);
		header.setName("Acme");
		header.setDBFileName("Sensors");
		header.setVersion("1.0.0");
		header.setURL("http://www.example.com");
		header.setIconFileName("acme.png");
		header.setEditable(true);
		header.setValidationType(ValidationType.VDMA);
		header.setInformation(F.createLanguageInformation());
		header.getInformation().getTexts().put(KEY, "Sensors of Acme");
		header.setLanguage(F.createLanguage());
		header.getLanguage().setLanguageKeys(F.createLanguageKeys());
		header.getLanguage().getLanguageKeys().getLanguageDef().add(languageDef(KEY));
		// Header constraints c1 to c3 with levels 1 to 3; the use cases below reference them by
		// key.
		header.getConstraints().add(constraint("c1", 1, "Door"));
		header.getConstraints().add(constraint("c2", 2, "Lock"));
		header.getConstraints().add(constraint("c3", 3, "Stop"));
		header.setDevices(F.createDeviceSet());

		com.dravera.ie.pascal.library.Device first = device("PN-1", "A", "Sensor");
		com.dravera.ie.pascal.library.DeviceType plSil = useCase(first, "Door, Stop", "c1", "c3");
		plSil.setKind(1);
		plSil.setPL(PL.PL_D);
		plSil.setSILCL(SILCL.SIL_2);
		plSil.setPFHD(2.5E-8);
		plSil.setMissionTime(20.0);
		com.dravera.ie.pascal.library.DeviceType mttf = useCase(first, "Lock", "c2");
		mttf.setKind(2);
		mttf.setChoice("\u03bbD");
		set(mttf, "lambdaD", 1.0E-7);
		set(mttf, "mttfd", 150.0);
		mttf.setRDF("50");
		// A null revision makes device() use the bare part number "PN-2" as the id.
		com.dravera.ie.pascal.library.Device second = device("PN-2", null, "Sensor");
		// The archive flag is set only on PN-2, so the round trip shows that it is carried.
		second.setArchive(true);
		com.dravera.ie.pascal.library.DeviceType b10 = useCase(second, "Door", "c1");
		b10.setKind(3);
		b10.setChoice("B10");
		set(b10, "b10", 1000000.0);
		// PN-2's second use case gets only a kind and no choice or values.
		useCase(second, "Lock", "c2").setKind(4);
		com.dravera.ie.pascal.library.Device relay = device("PN-3", null, "Relay");
		useCase(relay, "Stop", "c3").setKind(1);
		header.getDevices().getDevice().addAll(Arrays.asList(first, second, relay));
		return library;
	}

	private static com.dravera.ie.pascal.library.Device device(String partNumber, String revision, String name) {
		com.dravera.ie.pascal.library.Device device = F.createDevice();
		// The id is the part number and revision joined by a space, or the part number alone when
		// the revision is null: ("PN-1", "A") gives "PN-1 A".
		device.setId(revision == null ? partNumber : partNumber + " " + revision);
		device.setPartNumber(partNumber);
		device.setRevision(revision);
		device.setIconFileName(partNumber + ".png");
		device.setName(text(name));
		device.setDescription(text("Description of " + partNumber));
		device.setGroup(text("Group"));
		device.setDocument(text(partNumber + ".pdf"));
		device.setUseCases(F.createUseCases());
		return device;
	}

	private static com.dravera.ie.pascal.library.DeviceType useCase(com.dravera.ie.pascal.library.Device device,
			String name, String... constraints) {
		com.dravera.ie.pascal.library.UseCase useCase = F.createUseCase();
		useCase.setId(text(name));
		useCase.setDescription(text("Use of " + name));
		useCase.setInput(true);
		// Output is true only with more than one constraint, so "Door, Stop" is both input and
		// output while every other use case is input only.
		useCase.setOutput(constraints.length > 1);
		useCase.setCategory("3");
		// Constraint references are key strings and must match the header keys c1 to c3 to
		// resolve.
		useCase.getConstraints().addAll(Arrays.asList(constraints));
		Parameter parameter = F.createParameter();
		parameter.setDeviceType(F.createDeviceType());
		useCase.setParameter(parameter);
		device.getUseCases().getUseCase().add(useCase);
		// Returns the device type rather than the use case so callers can set kind, PL and values
		// directly; the use case is already attached to the device.
		return parameter.getDeviceType();
	}

	private static ConstraintDef constraint(String key, int level, String text) {
		ConstraintDef constraint = F.createConstraintDef();
		constraint.setKey(key);
		constraint.setLevel(level);
		constraint.setText(text(text));
		return constraint;
	}

	private static LanguageDef languageDef(String key) {
		LanguageDef languageDef = F.createLanguageDef();
		languageDef.setLanguageKey(key);
		return languageDef;
	}

	private static LanguageText text(String value) {
		LanguageText text = F.createLanguageText();
		// Each text holds only the program-language entry until a test adds another.
		text.getTexts().put(KEY, value);
		return text;
	}
}
