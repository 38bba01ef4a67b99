package com.dravera.ie.pascal.library.export;

import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.service.FunctionType;

import java.util.List;

/**
 * One export request: where to write, which language, whether the written library stays
 * changeable, the library, and for .slb files the functions to write.
 */
public class ExportObject {

	/**
	 * The writer joins directory and file name by plain concatenation, which is why the directory
	 * needs its trailing separator.
	 */
	private final String directory;
	private final String fileName;
	private final String language;
	private final boolean changeable;
	private final DeviceLibrary library;
	/**
	 * Null unless the .slb constructor was used, and writeSistemaFiles iterates it. The list is
	 * kept as given.
	 */
	private List<FunctionType> functions;
	/**
	 * The writer applies version only when versionUpdateRequired is true. The version constructor
	 * sets both.
	 */
	private String version;
	private boolean versionUpdateRequired;

	/**
	 * @param directory
	 *            the target folder, ending with a separator
	 * @param fileName
	 *            the file name, written as given (for .slb files the base of the names)
	 * @param language
	 *            a language code or language key, or the "all languages" option text
	 * @param changeable
	 *            whether the written library may be changed after its import
	 */
	public ExportObject(String directory, String fileName, String language, boolean changeable, DeviceLibrary library) {
		this.directory = directory;
		this.fileName = fileName;
		this.language = language;
		this.changeable = changeable;
		this.library = library;
	}

	/**
	 * Export with the library version raised to the given one.
	 */
	public ExportObject(String directory, String fileName, String language, boolean changeable, DeviceLibrary library,
			String newVersion) {
		this(directory, fileName, language, changeable, library);
		setVersion(newVersion);
		setVersionUpdateRequired(true);
	}

	/**
	 * Export of .slb files, one for each function.
	 */
	public ExportObject(String directory, String fileName, String language, boolean changeable, DeviceLibrary library,
			List<FunctionType> functions) {
		this(directory, fileName, language, changeable, library);
		this.functions = functions;
	}

	public String getDirectory() {
		return directory;
	}

	public String getFileName() {
		return fileName;
	}

	public String getLanguage() {
		return language;
	}

	public boolean isChangeable() {
		return changeable;
	}

	public DeviceLibrary getLibrary() {
		return library;
	}

	public List<FunctionType> getFunctions() {
		return functions;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isVersionUpdateRequired() {
		return versionUpdateRequired;
	}

	public void setVersionUpdateRequired(boolean versionUpdateRequired) {
		this.versionUpdateRequired = versionUpdateRequired;
	}
}
