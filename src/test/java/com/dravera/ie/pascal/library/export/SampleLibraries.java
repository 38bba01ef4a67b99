/*
 * Builds, in memory only, the VDMA library that the import and export tests write, validate and
 * read back. library() creates the header with German and French as its languages. device() gives
 * each device one use case with fixed safety figures. text() fills every text in both languages.
 */
package com.dravera.ie.pascal.library.export;

import com.dravera.ie.pascal.library.Device;
import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.DeviceSet;
import com.dravera.ie.pascal.library.DeviceType;
import com.dravera.ie.pascal.library.Language;
import com.dravera.ie.pascal.library.LanguageDef;
import com.dravera.ie.pascal.library.LanguageText;
import com.dravera.ie.pascal.library.LibraryFactory;
import com.dravera.ie.pascal.library.Manufacturer;
import com.dravera.ie.pascal.library.PL;
import com.dravera.ie.pascal.library.Parameter;
import com.dravera.ie.pascal.library.SILCL;
import com.dravera.ie.pascal.library.UseCase;
import com.dravera.ie.pascal.library.UseCases;
import com.dravera.ie.pascal.library.ValidationType;
import com.dravera.ie.pascal.library.ui.TestLibraries;

/**
 * Libraries built with the model for the import and export tests.
 */
public final class SampleLibraries {

	private static final LibraryFactory F = LibraryFactory.eINSTANCE;

	private SampleLibraries() {
	}

	/**
	 * A changeable VDMA library "Acme / Sensors 1.0.0" in German and French with an input device
	 * ("d1") and an output device ("d2"), both valid under the VDMA rules.
	 */
	public static DeviceLibrary library() {
		DeviceLibrary library = F.createDeviceLibrary();
		Manufacturer header = F.createManufacturer();
		library.setManufacturer(header);
		header.setName("Acme");
		header.setDBFileName("Sensors");
		header.setVersion("1.0.0");
		header.setURL("http://www.example.com/sensors");
		header.setEditable(true);
		header.setValidationType(ValidationType.VDMA);
		Language language = F.createLanguage();
		language.setLanguageKeys(F.createLanguageKeys());
		// German comes before French, and text() fills the same two keys.
		for (String code : new String[] { "de", "fr" }) {
			LanguageDef languageDef = F.createLanguageDef();
			languageDef.setLanguageKey(code);
			language.getLanguageKeys().getLanguageDef().add(languageDef);
		}
		header.setLanguage(language);
		header.setInformation(F.createLanguageInformation());
		header.getInformation().getTexts().put("de", "Sensoren");
		header.getInformation().getTexts().put("fr", "Capteurs");
		DeviceSet devices = F.createDeviceSet();
		header.setDevices(devices);
		devices.getDevice().add(device("d1", "PN-1", "Schalter", "Interrupteur", true));
		// The French name carries XML markup characters and a CDATA end sequence, which a writer
		// has to escape to keep the file readable.
		devices.getDevice().add(device("d2", "PN-2", "Relais", "Relais <fr> ]]>", false));
		return library;
	}

	private static Device device(String id, String partNumber, String germanName, String frenchName, boolean input) {
		Device device = F.createDevice();
		device.setId(id);
		device.setPartNumber(partNumber);
		device.setName(text(germanName, frenchName));
		// The line break is another character a file writer must keep intact.
		device.setDescription(text("Beschreibung\nzweite Zeile", "Description"));
		UseCases useCases = F.createUseCases();
		UseCase useCase = F.createUseCase();
		useCase.setId(text("Anwendung", "Application"));
		TestLibraries.set(useCase, "internalArchitecture", 1);
		useCase.setInput(input);
		// Output is the negation of input, so d1 is input only and d2 output only.
		useCase.setOutput(!input);
		Parameter parameter = F.createParameter();
		DeviceType deviceType = F.createDeviceType();
		deviceType.setKind(1);
		deviceType.setPL(PL.PL_D);
		deviceType.setSILCL(SILCL.SIL_2);
		// These figures pass VdmaDeviceValidator: 2.5E-8 matches the rate format, and a mission
		// time of 20 has two integer digits.
		deviceType.setPFHD(2.5E-8);
		deviceType.setMissionTime(20.0);
		parameter.setDeviceType(deviceType);
		useCase.setParameter(parameter);
		useCases.getUseCase().add(useCase);
		device.setUseCases(useCases);
		return device;
	}

	private static LanguageText text(String german, String french) {
		LanguageText text = F.createLanguageText();
		text.getTexts().put("de", german);
		text.getTexts().put("fr", french);
		return text;
	}
}
