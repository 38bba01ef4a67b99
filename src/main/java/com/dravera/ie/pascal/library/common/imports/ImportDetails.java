/*
 * Holds what ImportContentProviderFactory reads from one file to import and hands it out through
 * IImportDetails. The factory creates one instance per file and fills it with the package-private
 * setters; only setManufactureName is public, because the interface declares it. Fields start at
 * the values the interface promises for data a format lacks, and most setters map a null input
 * back to that same default through valueOr.
 */
package com.dravera.ie.pascal.library.common.imports;

import java.util.ArrayList;
import java.util.List;

/**
 * The details of a file to import, filled by {@link ImportContentProviderFactory}.
 */
public class ImportDetails implements IImportDetails {

	/**
	 * Marker for a missing value in the fields the interface documents with "-": manufacturer,
	 * library version, format version and checksum.
	 */
	private static final String NO_VALUE = "-"; //$NON-NLS-1$

	private String libraryFileName = ""; //$NON-NLS-1$
	private String manufactureName = NO_VALUE;
	private String libraryVersion = NO_VALUE;
	/**
	 * Starts false; the factory never calls setEditable for a language file, so those details
	 * report not editable.
	 */
	private boolean editable;
	/**
	 * A language file never sets this, so it keeps "-"; for a .slb file it equals the library
	 * version, since both come from the format version.
	 */
	private String vdmaVersion = NO_VALUE;
	private String information = ""; //$NON-NLS-1$
	private boolean libraryCRCModified;
	private String iconFileName = ""; //$NON-NLS-1$
	private String crc32 = NO_VALUE;
	private String url = ""; //$NON-NLS-1$
	private String languageName = ""; //$NON-NLS-1$
	private String languageVersion = ""; //$NON-NLS-1$
	/**
	 * setLanguageValues stores the given list itself, and the getter hands out this same list, so
	 * a caller that changes it changes these details.
	 */
	private List<String> languageValues = new ArrayList<String>();

	/**
	 * @return the value, or the default for a null value
	 */
	private static String valueOr(String value, String defaultValue) {
		return value == null ? defaultValue : value;
	}

	@Override
	public String getLibraryFileName() {
		return libraryFileName;
	}

	/**
	 * Stored as given, without the null default; the factory passes the library name, a dot and
	 * the extension of the file type.
	 */
	void setLibraryFileName(String libraryFileName) {
		this.libraryFileName = libraryFileName;
	}

	@Override
	public String getManufactureName() {
		return manufactureName;
	}

	@Override
	public void setManufactureName(String manufactureName) {
		this.manufactureName = valueOr(manufactureName, NO_VALUE);
	}

	@Override
	public String getLibraryVersion() {
		return libraryVersion;
	}

	void setLibraryVersion(String libraryVersion) {
		this.libraryVersion = valueOr(libraryVersion, NO_VALUE);
	}

	@Override
	public boolean isEditable() {
		return editable;
	}

	void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public String getVDMAVersion() {
		return vdmaVersion;
	}

	void setVDMAVersion(String vdmaVersion) {
		this.vdmaVersion = valueOr(vdmaVersion, NO_VALUE);
	}

	@Override
	public String getInformation() {
		return information;
	}

	void setInformation(String information) {
		this.information = valueOr(information, ""); //$NON-NLS-1$
	}

	@Override
	public boolean isLibraryCRCModified() {
		return libraryCRCModified;
	}

	void setLibraryCRCModified(boolean libraryCRCModified) {
		this.libraryCRCModified = libraryCRCModified;
	}

	@Override
	public String getIconFileName() {
		return iconFileName;
	}

	void setIconFileName(String iconFileName) {
		this.iconFileName = valueOr(iconFileName, ""); //$NON-NLS-1$
	}

	@Override
	public String getCRC32() {
		return crc32;
	}

	void setCRC32(String crc32) {
		this.crc32 = valueOr(crc32, NO_VALUE);
	}

	@Override
	public String getURL() {
		return url;
	}

	void setURL(String url) {
		this.url = valueOr(url, ""); //$NON-NLS-1$
	}

	@Override
	public String getLanguageName() {
		return languageName;
	}

	void setLanguageName(String languageName) {
		this.languageName = valueOr(languageName, ""); //$NON-NLS-1$
	}

	@Override
	public String getLanguageVersion() {
		return languageVersion;
	}

	void setLanguageVersion(String languageVersion) {
		this.languageVersion = valueOr(languageVersion, ""); //$NON-NLS-1$
	}

	@Override
	public List<String> getLanguageValues() {
		return languageValues;
	}

	void setLanguageValues(List<String> languageValues) {
		this.languageValues = languageValues;
	}
}
