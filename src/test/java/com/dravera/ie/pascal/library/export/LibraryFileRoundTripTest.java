package com.dravera.ie.pascal.library.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dravera.ie.pascal.library.Device;
import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.LanguageText;
import com.dravera.ie.pascal.library.Manufacturer;
import com.dravera.ie.pascal.library.common.LibraryCommonUtil;
import com.dravera.ie.pascal.library.common.imports.IImportDetails;
import com.dravera.ie.pascal.library.common.imports.ImportContentProviderFactory;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.common.util.ImportExportFileUtil;
import com.dravera.ie.pascal.library.common.util.LanguageKeyData;
import com.dravera.ie.pascal.library.common.util.LibraryXmlFile;
import com.dravera.ie.pascal.library.common.validators.LibraryFileType;
import com.dravera.ie.pascal.library.service.FunctionType;
import com.dravera.ie.pascal.library.service.ImportObject;
import com.dravera.ie.pascal.library.ui.core.LibraryManager;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.ui.dialogs.validation.ImportLibraryDialogValidator;
import com.dravera.ie.pascal.library.util.LanguageModelUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each export format read back by the import into the library store (J23-J28): the same devices,
 * the version, the changeable flag and the languages.
 */
public class LibraryFileRoundTripTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final LibraryManager manager = LibraryManager.getInstance();

	private LibraryViewManager store;

	private String dir;

	@Before
	public void setUp() throws Exception {
		store = SampleLibraries.emptyStore(folder.newFolder("libraries"));
		dir = folder.newFolder("out").getPath() + File.separator;
	}

	@Test
	public void xmlLibraryIsExportedNotChangeableWithNewVersionAndOneLanguage() throws Exception {
		DeviceLibrary library = SampleLibraries.library();
		assertNoMessages(manager.exportLibrary(null, new ExportObject(dir, "sensors.xml", "de", true, library, "1.1.0"),
				LibraryFileType.VdmaLibFile.toString()));
		assertEquals("1.0.0", library.getManufacturer().getVersion());

		IImportDetails details = importFile(dir + "sensors.xml", LibraryFileType.VdmaLibFile);
		assertFalse(details.isEditable());
		assertEquals(LibraryXmlFile.FORMAT_VERSION, details.getVDMAVersion());
		Manufacturer imported = store.findLibrary("Acme", "Sensors", "1.1.0").getManufacturer();
		assertFalse(imported.isEditable());
		assertEquals(Arrays.asList("de"), LanguageModelUtil.getLanguageKeysOfLibrary(imported.getLanguage()));
		Device device = imported.getDevices().getDevice().get(1);
		assertEquals("Relais", device.getName().getTexts().get("de"));
		assertFalse(device.getName().getTexts().containsKey("fr"));
	}

	@Test
	public void pclxLibraryKeepsDevicesAndChangeableFlag() throws Exception {
		DeviceLibrary library = SampleLibraries.library();
		String all = LibraryMessages.ExportLanguageLibraryDialog_All_languages_option;
		assertNoMessages(manager.exportLibrary(null, new ExportObject(dir, "sensors.pclx", all, true, library),
				LibraryFileType.PAScalPCLXFile.toString()));

		assertTrue(importFile(dir + "sensors.pclx", LibraryFileType.PAScalPCLXFile).isEditable());
		DeviceLibrary imported = store.findLibrary("Acme", "Sensors", "1.0.0");
		assertTrue(imported.getManufacturer().isEditable());
		assertTrue(EcoreUtil.equals(library.getManufacturer().getDevices(), imported.getManufacturer().getDevices()));
	}

	@Test
	public void oldPclLibraryInZipIsUpgraded() throws Exception {
		DeviceLibrary library = SampleLibraries.library();
		File pcl = new File(dir + "old.pcl");
		new LibraryXmlFile("Acme", "Sensors", "0.9.0", null, "true", null, null, null, null,
				ImportExportFileUtil.toXmi(library)).write(pcl, "pclLibrary");
		File zip = new File(dir + "old.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("lib/old.pcl"));
			out.write(Files.readAllBytes(pcl.toPath()));
		}

		IImportDetails details = ImportContentProviderFactory.getImportDetails(LibraryFileType.PAScalPCLFile, pcl);
		assertEquals("-", details.getCRC32());
		assertNoMessages(manager.importLibrary(null, importObject(zip.getPath(), details), "PAScalPCLFile"));
		DeviceLibrary imported = store.findLibrary("Acme", "Sensors", "0.9.0");
		assertTrue(EcoreUtil.equals(library.getManufacturer().getDevices(), imported.getManufacturer().getDevices()));
	}

	@Test
	public void slbFilesHoldOneLanguageAndOneFunctionEach() throws Exception {
		DeviceLibrary library = SampleLibraries.library();
		List<FunctionType> functions = Arrays.asList(FunctionType.INPUT, FunctionType.OUTPUT);
		assertNoMessages(manager.exportLibrary(null, new ExportObject(dir, "sensors", "fr", true, library, functions),
				LibraryFileType.SistemaLibFile.toString()));
		String input = ImportExportFileUtil.generateSistemaFilename(dir, "sensors", "fr", "INPUT");
		assertTrue(new File(ImportExportFileUtil.generateSistemaFilename(dir, "sensors", "fr", "OUTPUT")).isFile());

		ImportLibraryDialogValidator dialogValidator = new ImportLibraryDialogValidator();
		assertTrue(dialogValidator.isValidFile(input));
		IImportDetails details = importFile(input, LibraryFileType.SistemaLibFile);
		assertTrue(dialogValidator.isSistemaLibraryVersionSupported(details.getLibraryVersion()));
		assertTrue(details.isEditable());
		assertFalse(details.isLibraryCRCModified());
		List<Device> devices = store.findLibrary("Acme", "Sensors", details.getLibraryVersion()).getManufacturer()
				.getDevices().getDevice();
		assertEquals(1, devices.size());
		assertEquals("Interrupteur", devices.get(0).getName().getTexts().get("fr"));
		assertEquals("d1", devices.get(0).getId());
	}

	@Test
	public void languageFileIsMergedIntoItsLibrary() throws Exception {
		DeviceLibrary library = SampleLibraries.library();
		manager.exportLibrary(null, new ExportObject(dir, "sensors.xml", "de", false, library),
				LibraryFileType.VdmaLibFile.toString());
		importFile(dir + "sensors.xml", LibraryFileType.VdmaLibFile);
		String french = new LanguageKeyData("fr").getDisplayLanagugeKey();
		assertEquals("fr", LibraryCommonUtil.getLanguageLocaleCode(french));
		assertNoMessages(manager.exportLibrary(null, new ExportObject(dir, "french.xml",
				LibraryCommonUtil.getLanguageLocaleCode(french), false, library), LibraryFileType.LanguageFile.toString()));

		IImportDetails details = ImportContentProviderFactory.getImportDetails(LibraryFileType.LanguageFile,
				new File(dir + "french.xml"));
		assertEquals(Arrays.asList("fr"), details.getLanguageValues());
		assertEquals("Sensors", LibraryCommonUtil.getLibraryFileNameWithoutExtension(details.getLibraryFileName()));
		assertNoMessages(manager.importLibrary(null, new ImportObject(dir + "french.xml"), "LanguageFile"));

		DeviceLibrary merged = store.findLibrary("Acme", "Sensors", "1.0.0");
		List<String> keys = LanguageModelUtil.getLanguageKeysOfLibrary(merged.getManufacturer().getLanguage());
		assertEquals(Arrays.asList("de", LanguageKeyData.getImportedKey("fr", "1.0.0")), keys);
		assertTrue(new LanguageKeyData(keys.get(1)).isImportedLanguage());
		List<LanguageText> expected = LibraryFileWriter.getLanguageTexts(library);
		List<LanguageText> actual = LibraryFileWriter.getLanguageTexts(merged);
		for (int i = 0; i < expected.size(); i++) {
			assertEquals(expected.get(i).getTexts().get("fr"), actual.get(i).getTexts().get("fr"));
		}
	}

	/**
	 * Imports a file as the import dialog does: details read first, then the import with them.
	 */
	private IImportDetails importFile(String path, LibraryFileType type) throws Exception {
		IImportDetails details = ImportContentProviderFactory.getImportDetails(type, new File(path));
		assertNoMessages(manager.importLibrary(null, importObject(path, details), type.toString()));
		return details;
	}

	private static ImportObject importObject(String path, IImportDetails details) {
		ImportObject importObject = new ImportObject(path, details.getManufactureName(), false, details.isEditable());
		importObject.setLibraryVersion(details.getLibraryVersion());
		return importObject;
	}

	private static void assertNoMessages(IResponse response) {
		assertNotNull(response);
		assertTrue(String.valueOf(response.getResultMessages().iterator().hasNext() ? response.getResultMessages()
				.iterator().next().getText() : ""), response.noErrorsHappened());
	}
}
