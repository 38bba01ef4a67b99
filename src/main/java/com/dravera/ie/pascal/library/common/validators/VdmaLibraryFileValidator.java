package com.dravera.ie.pascal.library.common.validators;

import com.dravera.ie.pascal.library.common.util.LanguageXmlFile;
import com.dravera.ie.pascal.library.common.util.LibraryXmlFile;
import com.dravera.ie.pascal.library.common.util.XmlFileUtil;

import java.io.File;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Checks an XML library or language file before import: the schema of its type, for a language
 * file the header values that tie it to a library, then the CRC32 when the file has one. Use a
 * new instance for each file.
 */
public class VdmaLibraryFileValidator {

	private final LibraryFileType fileType;

	/**
	 * Set only when a check fails and never reset, hence a new instance for each file.
	 */
	private ValidationErrorType errorType;

	/**
	 * @param fileType
	 *            {@link LibraryFileType#VdmaLibFile}, {@link LibraryFileType#PAScalPCLXFile} or
	 *            {@link LibraryFileType#LanguageFile}
	 */
	public VdmaLibraryFileValidator(LibraryFileType fileType) {
		this.fileType = fileType;
	}

	/**
	 * @return true if the file passes; otherwise {@link #getErrorType()} tells why
	 * @throws IOException
	 *             if the file cannot be read
	 */
	public boolean validate(String filePath) throws IOException {
		Document document;
		try {
			// Ill-formed XML and a schema mismatch both end up as SCHEMA_ERROR. Read errors
			// propagate as IOException.
			document = XmlFileUtil.parse(new File(filePath), getSchema());
		} catch (SAXException e) {
			errorType = ValidationErrorType.SCHEMA_ERROR;
			return false;
		}
		boolean crcModified;
		// The header check runs before the CRC check, so a language file failing both reports
		// EMPTY_OR_MISSING_TAG_ERROR.
		if (fileType == LibraryFileType.LanguageFile) {
			LanguageXmlFile languageFile = LanguageXmlFile.read(document);
			if (languageFile.hasEmptyHeaderValue()) {
				errorType = ValidationErrorType.EMPTY_OR_MISSING_TAG_ERROR;
				return false;
			}
			crcModified = languageFile.isCrcModified();
		} else {
			// .xml and .pclx are both read as LibraryXmlFile. A file with no checksum passes.
			crcModified = LibraryXmlFile.read(document).isCrcModified();
		}
		if (crcModified) {
			errorType = ValidationErrorType.CRC_ERROR;
			return false;
		}
		return true;
	}

	/**
	 * @return why the last file was refused, null if it was not
	 */
	public ValidationErrorType getErrorType() {
		return errorType;
	}

	/**
	 * The schema is loaded anew on every call. A schema that fails to load is a setup error, so
	 * the exception is unchecked.
	 */
	private Schema getSchema() {
		try {
			return SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
					.newSchema(LibraryFileType.class.getResource(fileType.getSchema()));
		} catch (SAXException e) {
			throw new IllegalStateException(e);
		}
	}
}
