package com.dravera.ie.pascal.library.common.validators;

/**
 * Checks a .pclx library file before import: its schema (which requires version, changeable flag
 * and checksum) and its CRC32.
 */
public class PascalPclxFileValidator extends VdmaLibraryFileValidator {

	/**
	 * @param fileType
	 *            {@link LibraryFileType#PAScalPCLXFile}
	 */
	public PascalPclxFileValidator(LibraryFileType fileType) {
		// Every check is inherited. Only the schema, chosen by the file type, differs from an .xml
		// file.
		super(fileType);
	}
}
