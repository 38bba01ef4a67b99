package com.dravera.ie.pascal.library.common.imports;

import java.util.List;

/**
 * What a file to import says about itself. No text is null: a value the format does not have is
 * "" or, where noted, "-".
 */
public interface IImportDetails {

	/**
	 * @return the library name with the extension of the file, e.g. "Sensors.xml"
	 */
	String getLibraryFileName();

	/**
	 * @return the manufacturer, "-" if unknown
	 */
	String getManufactureName();

	/**
	 * This is the only setter the interface offers. The other values are filled by
	 * ImportContentProviderFactory.
	 */
	void setManufactureName(String manufacturerName);

	/**
	 * @return the library version, "-" if the file has none; for a .slb file the version of its
	 *         format
	 */
	String getLibraryVersion();

	/**
	 * True if the library may be changed after import. An .xml library without a checksum counts
	 * as changeable.
	 */
	boolean isEditable();

	/**
	 * @return the version of the file format, "-" if the file has none
	 */
	String getVDMAVersion();

	String getInformation();

	/**
	 * @return true if the stored checksum does not match the content
	 */
	boolean isLibraryCRCModified();

	String getIconFileName();

	/**
	 * @return the stored checksum, "-" if the file has none
	 */
	String getCRC32();

	String getURL();

	/**
	 * @return the names of the languages of a language file
	 */
	String getLanguageName();

	/**
	 * The version a language file gives its languages, "" if it has none.
	 */
	String getLanguageVersion();

	/**
	 * @return the language codes of a language file
	 */
	List<String> getLanguageValues();
}
