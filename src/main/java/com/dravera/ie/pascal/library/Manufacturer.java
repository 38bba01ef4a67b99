/*
 * Describes a library header as an EMF object: its identifying texts, information text, editable
 * flag, validation rule set, language, constraint definitions and the device set it contains, each
 * read and written through a getter and setter.
 */
package com.dravera.ie.pascal.library;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The header of a library and the container of its devices.
 */
public interface Manufacturer extends EObject {

	/** The manufacturer name. */
	String getName();

	void setName(String value);

	/** The library name. */
	String getDBFileName();

	void setDBFileName(String value);

	String getVersion();

	void setVersion(String value);

	String getURL();

	void setURL(String value);

	String getIconFileName();

	void setIconFileName(String value);

	LanguageInformation getInformation();

	void setInformation(LanguageInformation value);

	boolean isEditable();

	void setEditable(boolean value);

	ValidationType getValidationType();

	void setValidationType(ValidationType value);

	Language getLanguage();

	void setLanguage(Language value);

	/**
	 * No setter, so the constraint definitions are changed through the returned list.
	 */
	EList<ConstraintDef> getConstraints();

	DeviceSet getDevices();

	void setDevices(DeviceSet value);
}
