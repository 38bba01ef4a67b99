/*
 * Tests the EMF library model built by library(). A library is written to an XMI file and read
 * back into an equal tree with restored containment, and a device is deep-copied with its values
 * intact. The test also pins the DeviceType and Device feature IDs that the search uses by number,
 * and checks that text lookup follows the default locale and falls back to the first library
 * language.
 */
package com.dravera.ie.pascal.library;

import static com.dravera.ie.pascal.library.ui.TestLibraries.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dravera.ie.pascal.library.util.DeviceModelUtil;

import java.io.File;
import java.util.Locale;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The library model: XMI storage, copies, the feature IDs of the search and the text language.
 */
public class LibraryModelTest {

	private static final LibraryFactory F = LibraryFactory.eINSTANCE;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void libraryIsSavedAndLoadedEqual() throws Exception {
		DeviceLibrary library = library();
		File file = new File(folder.getRoot(), "lib.xmi");
		// save(null) writes the XMI to the temporary folder with default options, and the folder
		// rule deletes the file after the test.
		Resource out = new XMIResourceImpl(URI.createFileURI(file.getPath()));
		out.getContents().add(library);
		out.save(null);

		// A second resource on the same URI loads the file, so the loaded tree shares no objects
		// with the one saved.
		Resource in = new XMIResourceImpl(URI.createFileURI(file.getPath()));
		in.load(null);
		DeviceLibrary loaded = (DeviceLibrary) in.getContents().get(0);

		// EcoreUtil.equals compares both trees feature by feature, including contained children,
		// not by identity.
		assertTrue(EcoreUtil.equals(library, loaded));
		assertEquals(file.getPath(), loaded.eResource().getURI().toFileString());
		Manufacturer manufacturer = loaded.getManufacturer();
		// Loading restores containment, so the device set's container is the manufacturer itself.
		assertSame(manufacturer, manufacturer.getDevices().eContainer());
		assertEquals(2, manufacturer.getDevices().getDevice().size());
		// Index 1 is the relay, whose first use case "Stop" holds PL_D and PFHD 2.5E-8 from
		// library().
		DeviceType type = manufacturer.getDevices().getDevice().get(1).getUseCases().getUseCase().get(0)
				.getParameter().getDeviceType();
		assertSame(PL.PL_D, type.getPL());
		assertEquals(Double.valueOf(2.5E-8), type.getPFHD());
		assertSame(ValidationType.VDMA, manufacturer.getValidationType());
		assertEquals("K1", manufacturer.getConstraints().get(0).getKey());
	}

	@Test
	public void copyOfDeviceKeepsValues() {
		Device device = library().getManufacturer().getDevices().getDevice().get(0);
		// EcoreUtil.copy copies the device together with its contained name, use cases and
		// parameters.
		Device copy = EcoreUtil.copy(device);
		assertNotSame(device, copy);
		assertTrue(EcoreUtil.equals(device, copy));
		assertEquals("4711 1", copy.getId());
		assertEquals("Sensor", copy.getName().getTexts().get("en"));
		// Use case constraints hold plain keys that refer to the manufacturer's ConstraintDef, so
		// the list prints as "[K1]".
		assertEquals("[K1]", copy.getUseCases().getUseCase().get(0).getConstraints().toString());
	}

	@Test
	public void searchFeatureIds() {
		EClass device = F.createDevice().eClass();
		assertEquals(0, device.getEStructuralFeature("id").getFeatureID());
		assertEquals(3, device.getEStructuralFeature("partNumber").getFeatureID());

		EClass type = F.createDeviceType().eClass();
		// Position equals the DeviceType feature ID. A null leaves that ID's name unchecked, but
		// it must still exist; for example, ID 2 must be "pfhd" while ID 3 may be any attribute.
		String[] searched = { "pl", "silcl", "pfhd", null, "mttfd", null, "lambdaD", null, "mttf", null, "mtbf", null,
				"b10d", null, "b10", null, "rdf", "missionTime" };
		for (int id = 0; id < searched.length; id++) {
			EStructuralFeature feature = type.getEStructuralFeature(id);
			// Every ID from 0 to 17 must be an attribute, not a reference, including the unnamed
			// ones.
			assertTrue(type.getEAllAttributes().contains(feature));
			if (searched[id] != null) {
				assertEquals(searched[id], feature.getName());
			}
		}
		// An EMF enum's toString gives its literal, which differs from the constant's name.
		assertEquals("PL_na", PL.PL_NA.toString());
		assertEquals("SIL_3", SILCL.SIL_3.getLiteral());
	}

	@Test
	public void textInProgramLanguageElsePrimaryLanguage() {
		// The default locale is global to the JVM, so it is restored in finally, even after a
		// failed assertion.
		Locale locale = Locale.getDefault();
		try {
			DeviceLibrary library = library();
			Language language = library.getManufacturer().getLanguage();
			Device device = library.getManufacturer().getDevices().getDevice().get(0);
			Locale.setDefault(Locale.GERMAN);
			assertEquals("Sensor de", DeviceModelUtil.getDeviceName(language, device.getName()));
			// The description has only an English text, which is used under German because English
			// is the first library language.
			assertEquals("Safety sensor", DeviceModelUtil.getDescription(language, device.getDescription()));
			assertEquals("Türschutz", device.getUseCases().getUseCase().get(0).getId(language));
			Locale.setDefault(Locale.FRENCH);
			// French is no library language, so the English name is used.
			assertEquals("Sensor", DeviceModelUtil.getDeviceName(language, device.getName()));
			assertNull(DeviceModelUtil.getDescription(language, null));
		} finally {
			Locale.setDefault(locale);
		}
	}

	/** A library in English and German with two devices of one and two use cases. */
	private static DeviceLibrary library() {
		// English is added first, which makes it the language the locale test falls back to.
		Language language = F.createLanguage();
		language.setLanguageKeys(F.createLanguageKeys());
		language.getLanguageKeys().getLanguageDef().add(languageDef("en"));
		language.getLanguageKeys().getLanguageDef().add(languageDef("de"));

		Manufacturer manufacturer = F.createManufacturer();
		manufacturer.setName("Maker");
		manufacturer.setDBFileName("Lib");
		manufacturer.setVersion("1.0.0");
		manufacturer.setURL("http://example.com");
		manufacturer.setIconFileName("lib.png");
		manufacturer.setEditable(true);
		manufacturer.setValidationType(ValidationType.VDMA);
		manufacturer.setLanguage(language);
		LanguageInformation information = F.createLanguageInformation();
		information.getTexts().put("en", "A library");
		manufacturer.setInformation(information);
		ConstraintDef constraint = F.createConstraintDef();
		constraint.setKey("K1");
		constraint.setLevel(2);
		constraint.setText(text("en", "Only with guard"));
		manufacturer.getConstraints().add(constraint);
		manufacturer.setDevices(F.createDeviceSet());

		Device sensor = device("4711", "Sensor");
		sensor.getName().getTexts().put("de", "Sensor de");
		sensor.setDescription(text("en", "Safety sensor"));
		sensor.setGroup(text("en", "Sensors"));
		sensor.setDocument(text("en", "sensor.pdf"));
		sensor.setIconFileName("sensor.png");
		UseCase guard = useCase("Guard", 1);
		guard.getId().getTexts().put("de", "Türschutz");
		guard.setInput(true);
		guard.setCategory("B");
		guard.setDescription(text("en", "Guard door"));
		guard.getConstraints().add("K1");
		guard.getParameter().getDeviceType().setKind(2);
		// Kind 2 with choice MTTFd, whose mttfd is set to 150.0 through TestLibraries.set.
		guard.getParameter().getDeviceType().setChoice("MTTFd");
		set(guard.getParameter().getDeviceType(), "mttfd", 150.0);
		guard.getParameter().getDeviceType().setMissionTime(20.0);
		sensor.getUseCases().getUseCase().add(guard);

		Device relay = device("0815", "Relay");
		relay.setArchive(true);
		UseCase stop = useCase("Stop", 2);
		stop.setLogic(true);
		stop.getParameter().getDeviceType().setKind(1);
		stop.getParameter().getDeviceType().setPL(PL.PL_D);
		stop.getParameter().getDeviceType().setSILCL(SILCL.SIL_2);
		stop.getParameter().getDeviceType().setPFHD(2.5E-8);
		// RDF is held as text, so a range like this survives the save and load in the equality
		// check.
		stop.getParameter().getDeviceType().setRDF("80-90%");
		relay.getUseCases().getUseCase().add(stop);
		// "Reset" gets only the empty device type from useCase(), giving the relay two use cases.
		relay.getUseCases().getUseCase().add(useCase("Reset", 1));

		manufacturer.getDevices().getDevice().add(sensor);
		manufacturer.getDevices().getDevice().add(relay);
		DeviceLibrary library = F.createDeviceLibrary();
		library.setManufacturer(manufacturer);
		return library;
	}

	private static Device device(String partNumber, String name) {
		Device device = F.createDevice();
		// The id is the part number plus " 1", for example "4711 1", which copyOfDeviceKeepsValues
		// checks.
		device.setId(partNumber + " 1");
		device.setPartNumber(partNumber);
		device.setRevision("1");
		device.setName(text("en", name));
		device.setUseCases(F.createUseCases());
		return device;
	}

	private static UseCase useCase(String id, int architecture) {
		UseCase useCase = F.createUseCase();
		useCase.setId(text("en", id));
		set(useCase, "internalArchitecture", architecture);
		// Each use case gets its own parameter and empty device type, so callers can set values on
		// getParameter().getDeviceType() directly.
		useCase.setParameter(F.createParameter());
		useCase.getParameter().setDeviceType(F.createDeviceType());
		return useCase;
	}

	private static LanguageDef languageDef(String key) {
		LanguageDef languageDef = F.createLanguageDef();
		languageDef.setLanguageKey(key);
		return languageDef;
	}

	private static LanguageText text(String key, String value) {
		LanguageText text = F.createLanguageText();
		text.getTexts().put(key, value);
		return text;
	}
}
