package com.dravera.ie.pascal.library.common.imports;

import com.dravera.ie.pascal.library.common.util.LanguageXmlFile;
import com.dravera.ie.pascal.library.common.util.LibraryXmlFile;
import com.dravera.ie.pascal.library.common.util.SistemaLibraryFile;
import com.dravera.ie.pascal.library.common.validators.LibraryFileType;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Reads the details of a file to import, by its type.
 */
public final class ImportContentProviderFactory {

	private ImportContentProviderFactory() {
	}

	/**
	 * @return the details; never null
	 * @throws UncheckedIOException
	 *             if the file cannot be read as a file of that type
	 */
	public static IImportDetails getImportDetails(LibraryFileType fileType, File file) {
		// Both kinds of read failure leave as UncheckedIOException, so callers catch one type. The
		// SQL error is first wrapped in an IOException.
		try {
			switch (fileType) {
			case SistemaLibFile:
				return getSistemaDetails(file);
			case LanguageFile:
				return getLanguageDetails(file);
			default:
				// Every other type is read as an XML library: .xml, .pclx or .pcl.
				return getLibraryDetails(fileType, file);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (SQLException e) {
			throw new UncheckedIOException(new IOException(e));
		}
	}

	/**
	 * Details of a .xml, .pclx or .pcl library file. An .xml file without checksum counts as
	 * changeable.
	 */
	private static IImportDetails getLibraryDetails(LibraryFileType fileType, File file) throws IOException {
		LibraryXmlFile libraryFile = LibraryXmlFile.read(file);
		ImportDetails details = new ImportDetails();
		// The name carries the extension of the given type, not of the file on disk. For example,
		// "Sensors" with extension "xml" gives "Sensors.xml".
		details.setLibraryFileName(libraryFile.libraryName() + "." + fileType.getExtension()); //$NON-NLS-1$
		details.setManufactureName(libraryFile.manufacturer());
		details.setLibraryVersion(libraryFile.libraryVersion());
		details.setVDMAVersion(libraryFile.formatVersion());
		details.setInformation(libraryFile.information());
		details.setIconFileName(libraryFile.iconFileName());
		details.setURL(libraryFile.url());
		details.setCRC32(libraryFile.crc32());
		details.setLibraryCRCModified(libraryFile.isCrcModified());
		// The checksum is read back from details after setCRC32 has replaced null by its default.
		// && binds tighter than ||, so the file's editable flag alone is enough.
		details.setEditable(Boolean.parseBoolean(libraryFile.editable())
				|| fileType == LibraryFileType.VdmaLibFile && LibraryXmlFile.NO_VALUE.equals(details.getCRC32()));
		return details;
	}

	/**
	 * Details of a .slb file; its library version is the version of the .slb format, which the
	 * import dialog checks against the supported ones.
	 */
	private static IImportDetails getSistemaDetails(File file) throws IOException, SQLException {
		SistemaLibraryFile libraryFile = SistemaLibraryFile.read(file.getPath());
		ImportDetails details = new ImportDetails();
		details.setLibraryFileName(libraryFile.libraryName() + "." + LibraryFileType.SistemaLibFile.getExtension()); //$NON-NLS-1$
		details.setManufactureName(libraryFile.manufacturer());
		// The format version fills both fields. The import dialog compares the library version
		// with the supported .slb versions.
		details.setLibraryVersion(libraryFile.formatVersion());
		details.setVDMAVersion(libraryFile.formatVersion());
		details.setEditable(libraryFile.editable());
		details.setInformation(libraryFile.information());
		details.setIconFileName(libraryFile.iconFileName());
		details.setURL(libraryFile.url());
		details.setCRC32(libraryFile.crc32());
		details.setLibraryCRCModified(libraryFile.isCrcModified());
		return details;
	}

	/**
	 * Details of a language file: the library it belongs to and its languages.
	 */
	private static IImportDetails getLanguageDetails(File file) throws IOException {
		LanguageXmlFile languageFile = LanguageXmlFile.read(file);
		ImportDetails details = new ImportDetails();
		details.setLibraryFileName(languageFile.libraryName() + "." + LibraryFileType.LanguageFile.getExtension()); //$NON-NLS-1$
		details.setManufactureName(languageFile.manufacturer());
		details.setLibraryVersion(languageFile.libraryVersion());
		details.setLanguageName(languageFile.languageName());
		details.setLanguageVersion(languageFile.languageVersion());
		// A copy of the codes in file order, as read fills a LinkedHashMap.
		details.setLanguageValues(new ArrayList<String>(languageFile.texts().keySet()));
		details.setCRC32(languageFile.crc32());
		details.setLibraryCRCModified(languageFile.isCrcModified());
		// Editable, information, icon and address keep their defaults for a language file.
		return details;
	}
}
