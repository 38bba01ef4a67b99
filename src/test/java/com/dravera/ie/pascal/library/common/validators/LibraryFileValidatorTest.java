/*
 * Writes libraries and language files into a temporary folder, then feeds them to file validators
 * and to LibraryManager.importLibrary. Validator tests read the reason from getErrorType, and
 * import tests read the first result message. The checksum case first shows that the written file
 * passes, then edits it on disk. The extension cases go through both import dialog validators and
 * a zip holding no acceptable file.
 */
package com.dravera.ie.pascal.library.common.validators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.common.util.LanguageXmlFile;
import com.dravera.ie.pascal.library.common.util.LibraryXmlFile;
import com.dravera.ie.pascal.library.export.ExportObject;
import com.dravera.ie.pascal.library.export.IResponse;
import com.dravera.ie.pascal.library.export.LibraryFileWriter;
import com.dravera.ie.pascal.library.export.MessageType;
import com.dravera.ie.pascal.library.export.SampleLibraries;
import com.dravera.ie.pascal.library.service.ImportObject;
import com.dravera.ie.pascal.library.ui.core.LibraryManager;
import com.dravera.ie.pascal.library.ui.dialogs.validation.ImportLanguageLibraryDialogValidator;
import com.dravera.ie.pascal.library.ui.dialogs.validation.ImportLibraryDialogValidator;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.osgi.util.NLS;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Files the import refuses (J27, J28): a changed file (CRC), a file not of its format (schema), a
 * language file with empty header values, and files of a wrong extension.
 */
public class LibraryFileValidatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String dir;

	@Before
	public void setUp() throws Exception {
		// The trailing separator lets every test build its paths by plain concatenation.
		dir = folder.getRoot().getPath() + File.separator;
	}

	@Test
	public void changedContentIsRefusedByItsChecksum() throws Exception {
		LibraryFileWriter.writeLibraryFile(new ExportObject(dir, "lib.pclx", "de", true, SampleLibraries.library()),
				LibraryFileType.PAScalPCLXFile);
		File file = new File(dir + "lib.pclx");
		// The untouched export passes, so the later failure can come only from the edit.
		assertTrue(new PascalPclxFileValidator(LibraryFileType.PAScalPCLXFile).validate(file.getPath()));
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// Changing d2's part number keeps the XML well formed, so only the checksum can detect the
		// change.
		Files.write(file.toPath(), text.replace("PN-2", "PN-3").getBytes(StandardCharsets.UTF_8));

		// A new validator is used, held through VdmaLibraryFileValidator so that getErrorType can
		// be read.
		VdmaLibraryFileValidator validator = new PascalPclxFileValidator(LibraryFileType.PAScalPCLXFile);
		assertFalse(validator.validate(file.getPath()));
		assertEquals(ValidationErrorType.CRC_ERROR, validator.getErrorType());
		// The import of the same file reports the CRC error as its first message, bound with the
		// file path.
		IResponse response = LibraryManager.getInstance().importLibrary(null,
				new ImportObject(file.getPath(), "Acme", false, true), "PAScalPCLXFile");
		assertEquals(NLS.bind(LibraryMessages.Import_VDMALibrary_CRCValidationError, file.getPath()),
				response.getResultMessages().iterator().next().getText());
	}

	@Test
	public void fileOfAnotherFormatIsASchemaError() throws Exception {
		LibraryFileWriter.writeLibraryFile(new ExportObject(dir, "lib.xml", "de", false, SampleLibraries.library()),
				LibraryFileType.PAScalPCLXFile);
		// An export written with the PCLX type is checked as a VDMA library file, and the test
		// expects the schema check to refuse it.
		VdmaLibraryFileValidator validator = new VdmaLibraryFileValidator(LibraryFileType.VdmaLibFile);
		assertFalse(validator.validate(dir + "lib.xml"));
		assertEquals(ValidationErrorType.SCHEMA_ERROR, validator.getErrorType());
	}

	@Test
	public void languageFileWithoutLanguageNameIsRefused() throws Exception {
		File file = new File(dir + "lang.xml");
		// The fourth header value is a single space, which the test expects to count as an empty
		// tag.
		new LanguageXmlFile("Acme", "Sensors", "1.0.0", " ", "1.0.0", "-",
				Collections.singletonMap("fr", Collections.singletonMap("@manufacturer/@information", "Capteurs")))
						.write(file);
		VdmaLibraryFileValidator validator = new VdmaLibraryFileValidator(LibraryFileType.LanguageFile);
		assertFalse(validator.validate(file.getPath()));
		assertEquals(ValidationErrorType.EMPTY_OR_MISSING_TAG_ERROR, validator.getErrorType());
	}

	@Test
	public void wrongExtensionsAreRefused() throws Exception {
		File pcl = new File(dir + "lib.pcl");
		// The .pcl extension is one that neither import dialog accepts.
		new LibraryXmlFile("Acme", "Sensors", "1.0.0", null, "true", null, null, null, null, "x").write(pcl, "pclLibrary");
		ImportLibraryDialogValidator libraryValidator = new ImportLibraryDialogValidator();
		assertFalse(libraryValidator.isValidFile(pcl.getPath()));
		assertEquals(LibraryMessages.ImportLibraryDialog_SupportedFiles, libraryValidator.getErrorMessages());

		ImportLanguageLibraryDialogValidator languageValidator = new ImportLanguageLibraryDialogValidator();
		// Clearing first leaves only this check's message for the assertion.
		languageValidator.clearErrorMessages();
		assertFalse(languageValidator.isValidFile(pcl.getPath(), LibraryFileType.LanguageFile));
		assertEquals(LibraryMessages.Import_Language_Library_Files, languageValidator.getErrorMessages());

		File zip = new File(dir + "lib.zip");
		// The zip holds the library under a .txt name, so the archive contains no library file,
		// and the import answers with an error naming the zip path.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("lib.txt"));
			out.write(Files.readAllBytes(pcl.toPath()));
		}
		IResponse response = LibraryManager.getInstance().importLibrary(null,
				new ImportObject(zip.getPath(), "Acme", false, true), "PAScalPCLFile");
		assertEquals(MessageType.error, response.getResultMessages().iterator().next().getType());
		assertEquals(NLS.bind(LibraryMessages.Import_Library_NoValidLibraryFile, zip.getPath()),
				response.getResultMessages().iterator().next().getText());
	}
}
