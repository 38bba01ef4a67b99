package com.dravera.ie.pascal.library.util;

import com.dravera.ie.pascal.library.DeviceSet;
import com.dravera.ie.pascal.library.Language;
import com.dravera.ie.pascal.library.LanguageInformation;
import com.dravera.ie.pascal.library.LibraryFactory;
import com.dravera.ie.pascal.library.Manufacturer;

import org.eclipse.emf.ecore.EObject;

/**
 * Creation and texts of the library header ({@link Manufacturer}).
 */
public final class ManufacturerModelUtil {

	private ManufacturerModelUtil() {
	}

	/** The library description in the program language, else in the primary language; may be null. */
	public static String getInformation(Language language, LanguageInformation information) {
		// A null information gives null.
		return LanguageModelUtil.getText(language, information);
	}

	/** A new, empty {@link Manufacturer}. */
	public static EObject createManufacturer() {
		// Returned as EObject. The setters below cast it back and throw ClassCastException for any
		// other EObject.
		return LibraryFactory.eINSTANCE.createManufacturer();
	}

	/** Sets the library name of a {@link Manufacturer}. */
	public static void setDbFileName(EObject manufacturer, String dbFileName) {
		((Manufacturer) manufacturer).setDBFileName(dbFileName);
	}

	/**
	 * The version is stored as given. Its x.y.z form is checked only by
	 * LibraryValidator.validateVersion.
	 */
	public static void setVersion(EObject manufacturer, String version) {
		((Manufacturer) manufacturer).setVersion(version);
	}

	public static void setManufacturerName(EObject manufacturer, String name) {
		((Manufacturer) manufacturer).setName(name);
	}

	public static void setLanguage(EObject manufacturer, Language language) {
		((Manufacturer) manufacturer).setLanguage(language);
	}

	/** Makes the device set the contained device set of the {@link Manufacturer}. */
	public static void setDevices(EObject manufacturer, DeviceSet devices) {
		((Manufacturer) manufacturer).setDevices(devices);
	}
}
