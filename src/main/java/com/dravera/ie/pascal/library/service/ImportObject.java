package com.dravera.ie.pascal.library.service;

/**
 * One import request: the file to import and, for a library, the manufacturer and version to use.
 */
public class ImportObject {

	private final String filePath;
	private final String manufacturerName;
	private final boolean manufacturerChanged;
	private final boolean editable;
	/**
	 * Not final, unlike the other fields: it is null until setLibraryVersion is called.
	 */
	private String libraryVersion;

	/** A language file import. */
	public ImportObject(String filePath) {
		// A language import has no manufacturer: the name is null and both flags are false.
		this(filePath, null, false, false);
	}

	/**
	 * A library import.
	 *
	 * @param isManufacturerChanged whether the user may have renamed the manufacturer
	 * @param isEditable whether the imported library is editable
	 */
	public ImportObject(String filePath, String manufacturerName, boolean isManufacturerChanged, boolean isEditable) {
		this.filePath = filePath;
		this.manufacturerName = manufacturerName;
		this.manufacturerChanged = isManufacturerChanged;
		this.editable = isEditable;
	}

	public String getFilepath() {
		return filePath;
	}

	public String getManufacturerName() {
		return manufacturerName;
	}

	public boolean isManufacturerChanged() {
		return manufacturerChanged;
	}

	public boolean isEditable() {
		return editable;
	}

	public String getLibraryVersion() {
		return libraryVersion;
	}

	/**
	 * The only way to give the version, since both constructors leave it null.
	 */
	public void setLibraryVersion(String libraryVersion) {
		this.libraryVersion = libraryVersion;
	}
}
