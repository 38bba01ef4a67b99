package com.dravera.ie.pascal.library.ui;

import com.dravera.ie.pascal.library.Device;
import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.Language;
import com.dravera.ie.pascal.library.LanguageDef;
import com.dravera.ie.pascal.library.LanguageText;
import com.dravera.ie.pascal.library.LibraryFactory;
import com.dravera.ie.pascal.library.Manufacturer;
import com.dravera.ie.pascal.library.UseCase;
import com.dravera.ie.pascal.library.service.FunctionType;
import com.dravera.ie.pascal.library.ui.models.view.LibraryElement;
import com.dravera.ie.pascal.library.ui.util.LibraryElementType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * English libraries for the tests of the library view, and lookup of nodes of the view tree by
 * their names.
 */
public final class TestLibraries {

	private static final LibraryFactory F = LibraryFactory.eINSTANCE;

	private TestLibraries() {
	}

	/**
	 * @return an editable library in English
	 */
	public static DeviceLibrary library(String manufacturer, String name, String version, Device... devices) {
		DeviceLibrary library = F.createDeviceLibrary();
		Manufacturer header = F.createManufacturer();
		library.setManufacturer(header);
		header.setName(manufacturer);
		header.setDBFileName(name);
		header.setVersion(version);
		header.setEditable(true);
		Language language = F.createLanguage();
		language.setLanguageKeys(F.createLanguageKeys());
		LanguageDef english = F.createLanguageDef();
		// "en" is the library's only language, and text() stores every text under the same key.
		english.setLanguageKey("en");
		language.getLanguageKeys().getLanguageDef().add(english);
		header.setLanguage(language);
		header.setDevices(F.createDeviceSet());
		header.getDevices().getDevice().addAll(Arrays.asList(devices));
		return library;
	}

	/**
	 * @return a device of the device set "name" in the group, with use cases of the function
	 */
	public static Device device(String id, String name, String group, FunctionType function, String... useCaseIds) {
		Device device = F.createDevice();
		device.setId(id);
		// The part number is always the id.
		device.setPartNumber(id);
		device.setName(text(name));
		device.setGroup(text(group));
		device.setUseCases(F.createUseCases());
		for (String useCaseId : useCaseIds) {
			UseCase useCase = F.createUseCase();
			useCase.setId(text(useCaseId));
			// At most one of input, logic and output is true; any other function type leaves all
			// three false.
			useCase.setInput(function == FunctionType.INPUT);
			useCase.setLogic(function == FunctionType.LOGIC);
			useCase.setOutput(function == FunctionType.OUTPUT);
			device.getUseCases().getUseCase().add(useCase);
		}
		return device;
	}

	/**
	 * @return the device, archived
	 */
	public static Device archived(Device device) {
		device.setArchive(true);
		return device;
	}

	/**
	 * Sets a model feature that has no typed setter.
	 */
	public static void set(EObject object, String feature, Object value) {
		// The name must be a structural feature of the object's class.
		object.eSet(object.eClass().getEStructuralFeature(feature), value);
	}

	private static LanguageText text(String english) {
		LanguageText text = F.createLanguageText();
		text.getTexts().put("en", english);
		return text;
	}

	/**
	 * @return the filter names of every kind of node but the given ones; without arguments those
	 *         of every kind, archived part numbers and use cases included
	 */
	public static String[] allKindsBut(LibraryElementType... left) {
		List<String> names = new ArrayList<>();
		for (LibraryElementType type : LibraryElementType.values()) {
			// Types are compared as enum constants, and the names are their toString values.
			if (!Arrays.asList(left).contains(type)) {
				names.add(type.toString());
			}
		}
		return names.toArray(new String[0]);
	}

	/**
	 * @return the node reached from the roots through the shown children of those names, or null
	 */
	public static LibraryElement find(Collection<?> roots, String... names) {
		LibraryElement found = null;
		Collection<?> level = roots;
		for (String name : names) {
			// The result is reset for each name. Among siblings of the same name the last one
			// wins, and an unmatched name gives null.
			found = null;
			for (Object node : level) {
				// Every node must be a LibraryElement, or the cast fails.
				if (((LibraryElement) node).getName().equals(name)) {
					found = (LibraryElement) node;
				}
			}
			if (found == null) {
				return null;
			}
			level = found.getChildren();
		}
		return found;
	}
}
