/*
 * Runs the export and import dialogs end to end. setUp fills the store with the sample library;
 * each test opens a dialog without blocking, sets its widgets through public fields or by field
 * name, and calls okPressed. The DialogDriver from setUp answers the message box each OK opens,
 * and pressOk checks there was exactly the expected message, then clears the list. Exports go to a
 * temporary "out" folder and are read back through ImportLibraryDialog; reloaded then rereads the
 * store from disk, so the asserts see what was saved.
 */
package com.dravera.ie.pascal.library.ui.dialogs;

import static com.dravera.ie.pascal.library.ui.LibraryDialogs.button;
import static com.dravera.ie.pascal.library.ui.LibraryDialogs.choose;
import static com.dravera.ie.pascal.library.ui.LibraryDialogs.field;
import static com.dravera.ie.pascal.library.ui.LibraryDialogs.find;
import static com.dravera.ie.pascal.library.ui.dialogs.DialogDriver.flush;
import static com.dravera.ie.pascal.library.ui.dialogs.DialogDriver.tick;
import static com.dravera.ie.pascal.library.ui.dialogs.DialogDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravera.ie.pascal.common.PilzCommonPlugin;
import com.dravera.ie.pascal.common.util.PAScalCommonUtil;
import com.dravera.ie.pascal.library.Device;
import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.LanguageText;
import com.dravera.ie.pascal.library.Manufacturer;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.common.util.FBDataSource;
import com.dravera.ie.pascal.library.common.util.ImportExportFileUtil;
import com.dravera.ie.pascal.library.common.util.LanguageKeyData;
import com.dravera.ie.pascal.library.common.util.LibraryXmlFile;
import com.dravera.ie.pascal.library.common.util.SistemaLibraryFile;
import com.dravera.ie.pascal.library.export.LibraryFileWriter;
import com.dravera.ie.pascal.library.export.SampleLibraries;
import com.dravera.ie.pascal.library.ui.TestEnvironment;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.util.LanguageModelUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J23-J28: each format exported by its dialog and imported back by the import dialogs into the
 * library store, read again from disk; and the import dialog's refusal of bad files. The dialogs
 * are opened without their title images: outside the platform the bundle's icons cannot be found.
 */
public class LibraryFileDialogsTest {

	/**
	 * JUnit makes a fresh temporary folder for each test and deletes it afterwards, so exported
	 * files never carry over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Shell shell;

	private DialogDriver driver;

	private String dir;

	@Before
	public void setUp() throws Exception {
		// Each test starts from a store holding only the sample library, which the tests look up
		// as Acme / Sensors / 1.0.0 through stored.
		TestEnvironment.libraries(SampleLibraries.library());
		shell = new Shell(Display.getDefault());
		driver = new DialogDriver();
		dir = folder.newFolder("out").getPath();
	}

	@After
	public void tearDown() {
		// The driver's filter is removed before the shell is disposed, so no listener from this
		// test stays on the default display.
		driver.dispose();
		shell.dispose();
	}

	@Test
	public void xmlLibraryIsExportedInOneLanguageWithNewVersionAndImportedNotChangeable() throws Exception {
		ExportVdmaLibraryDialog export = xmlExportDialog();
		open(export);
		// The export raises the version to 1.1.0 and keeps only German. The disclaimer is ticked
		// before pressOk, which asserts that OK is enabled.
		type(field(export, "libraryVersionText"), "1.1.0");
		choose(export.languageCombo, new LanguageKeyData("de").getDisplayLanagugeKey());
		fillDestination(export, "sensors.xml");
		tick(field(export, "disclaimerAgreementBtn"), true);
		pressOk(export, export::okPressed, LibraryMessages.ExportLibraryDialog_Successful_Export);

		importLibrary(dir + File.separator + "sensors.xml");
		// The import is found under the new version 1.1.0. It is not editable and carries only
		// "de", so the device has a German name and no French one.
		Manufacturer imported = reloaded("1.1.0").getManufacturer();
		assertFalse(imported.isEditable());
		assertEquals(Arrays.asList("de"), LanguageModelUtil.getLanguageKeysOfLibrary(imported.getLanguage()));
		Device device = imported.getDevices().getDevice().get(1);
		assertEquals("Relais", device.getName().getTexts().get("de"));
		assertFalse(device.getName().getTexts().containsKey("fr"));
	}

	@Test
	public void pclxLibraryTickedChangeableIsImportedChangeableWithAllDevices() throws Exception {
		ExportPascalLibraryDialog export = new ExportPascalLibraryDialog(shell, stored("1.0.0")) {
			@Override
			public void setDialogImageDescriptor(ImageDescriptor image) {
			}
		};
		open(export);
		type(field(export, "libraryVersionText"), "2.0.0");
		// Ticking the editable box before the export is what should make the import editable.
		// EcoreUtil.equals then compares the device trees structurally, so the pclx round trip
		// must keep every device unchanged.
		tick(field(export, "editableCheckButton"), true);
		fillDestination(export, "sensors.pclx");
		pressOk(export, export::okPressed, LibraryMessages.ExportLibraryDialog_Successful_Export);

		importLibrary(dir + File.separator + "sensors.pclx");
		DeviceLibrary imported = reloaded("2.0.0");
		assertTrue(imported.getManufacturer().isEditable());
		assertTrue(EcoreUtil.equals(stored("1.0.0").getManufacturer().getDevices(),
				imported.getManufacturer().getDevices()));
	}

	@Test
	public void slbFileOfTheTickedFunctionHasItsDevicesInTheLanguageAndIsChangeableByDefault() throws Exception {
		ExportSistemaLibraryDialog export = new ExportSistemaLibraryDialog(shell, stored("1.0.0")) {
			@Override
			public void setDialogImageDescriptor(ImageDescriptor image) {
			}
		};
		open(export);
		// the view's icons come from the workbench, which is not running here
		((CheckboxTreeViewer) field(field(export, "treeView"), "treeViewer")).setLabelProvider(new LabelProvider());
		// Runs the tree's pending asynchronous fills, so its items exist before getItem(0) is
		// read.
		flush();
		Tree tree = find(export.getShell(), Tree.class);
		// the function Input
		TreeItem input = tree.getItem(0);
		input.setChecked(true);
		// setChecked alone sends no event, so a Selection event with detail CHECK and the item is
		// sent by hand, the event SWT sends when a user ticks a tree item.
		Event check = new Event();
		check.item = input;
		check.detail = SWT.CHECK;
		tree.notifyListeners(SWT.Selection, check);
		choose(field(export, "languageCombo"), new LanguageKeyData("fr").getDisplayLanagugeKey());
		type(field(export, "_directoryText"), dir);
		type(field(export, "exportFileNameText"), "sensors");
		pressOk(export, export::okPressed, LibraryMessages.ExportLibraryDialog_Successful_Export);

		// generateSistemaFilename builds a file name from folder, base name, language and
		// function. Only the INPUT file may exist, since only that function was ticked.
		String input_fr = ImportExportFileUtil.generateSistemaFilename(dir + File.separator, "sensors", "fr", "INPUT");
		assertFalse(new File(ImportExportFileUtil.generateSistemaFilename(dir + File.separator, "sensors", "fr",
				"OUTPUT")).exists());
		// The version is taken from what the import dialog showed, and reloaded then looks the
		// library up under that version.
		String version = importLibrary(input_fr);
		DeviceLibrary imported = reloaded(version);
		assertTrue(imported.getManufacturer().isEditable());
		List<Device> devices = imported.getManufacturer().getDevices().getDevice();
		// Only d1, the device of the ticked function, is imported, and its name holds nothing but
		// the French text.
		assertEquals(1, devices.size());
		assertEquals("d1", devices.get(0).getId());
		assertEquals(Collections.singletonMap("fr", "Interrupteur"), devices.get(0).getName().getTexts().map());
	}

	@Test
	public void languageFileIsExportedAndImportedIntoTheLibraryWithoutThatLanguage() throws Exception {
		DeviceLibrary german = SampleLibraries.library();
		// A copy of the sample library is stripped of the language definition at index 1 and of
		// every French text, and this copy replaces the store.
		german.getManufacturer().getLanguage().getLanguageKeys().getLanguageDef().remove(1);
		for (LanguageText text : LibraryFileWriter.getLanguageTexts(german)) {
			text.getTexts().removeKey("fr");
		}
		TestEnvironment.libraries(german);
		// The export gets a fresh sample library that still has French, so the file holds the
		// French texts the stored library lacks.
		ExportLanguageLibraryDialog export = new ExportLanguageLibraryDialog(shell, SampleLibraries.library()) {
			@Override
			public void setDialogImageDescriptor(ImageDescriptor image) {
			}
		};
		open(export);
		choose(field(export, "languageCombo"), new LanguageKeyData("fr").getDisplayLanagugeKey());
		type(field(export, "_directoryText"), dir);
		type(field(export, "exportFileNameText"), "french.xml");
		pressOk(export, export::okPressed, LibraryMessages.ExportLibraryDialog_Successful_Export);

		ImportLanguageLibraryDialog importDialog = new ImportLanguageLibraryDialog(shell) {
			@Override
			public void setDialogImageDescriptor(ImageDescriptor image) {
			}
		};
		open(importDialog);
		choose(field(importDialog, "manufacturerCombo"), "Acme");
		type(field(importDialog, "languagePathTextField"), dir + File.separator + "french.xml");
		pressOk(importDialog, importDialog::okPressed, LibraryMessages.ImportLibraryDialog_Successful_Import);

		Manufacturer merged = reloaded("1.0.0").getManufacturer();
		// After the import the stored library keeps "de" and gains French under the key
		// getImportedKey builds from "fr" and the version "1.0.0"; the first device's French name
		// is read back.
		assertEquals(Arrays.asList("de", LanguageKeyData.getImportedKey("fr", "1.0.0")),
				LanguageModelUtil.getLanguageKeysOfLibrary(merged.getLanguage()));
		assertEquals("Interrupteur", merged.getDevices().getDevice().get(0).getName().getTexts().get("fr"));
	}

	@Test
	public void oldPclLibraryInZipIsImportedUpgraded() throws Exception {
		File pcl = folder.newFile("old.pcl");
		// An older library, OldSensors 0.9.0 with the sample content, is written as a pcl file and
		// packed into a zip under the entry "lib/old.pcl", so the import is given only the
		// archive.
		new LibraryXmlFile("Acme", "OldSensors", "0.9.0", null, "true", null, null, null, null,
				ImportExportFileUtil.toXmi(SampleLibraries.library())).write(pcl, "pclLibrary");
		File zip = folder.newFile("old.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("lib/old.pcl"));
			out.write(Files.readAllBytes(pcl.toPath()));
		}

		ImportLibraryDialog importDialog = importDialog();
		open(importDialog);
		type(field(importDialog, "_libraryPathText"), zip.getPath());
		// Typing the path alone makes the dialog announce the upgrade; only the first line of its
		// message is compared.
		assertEquals(NLS.bind(LibraryMessages.Import_LibraryUpgrade_DialogMessage, "OldSensors"),
				importDialog.getMessage().split("\n")[0]);
		pressOk(importDialog, importDialog::okPressed, LibraryMessages.ImportLibraryDialog_Successful_Import);
		DeviceLibrary imported = LibraryViewManager.getInstance().findLibrary("Acme", "OldSensors", "0.9.0");
		assertTrue(EcoreUtil.equals(stored("1.0.0").getManufacturer().getDevices(),
				imported.getManufacturer().getDevices()));
	}

	@Test
	public void badFilesAreRefusedWithTheirMessage() throws Exception {
		File changed = new File(dir, "changed.xml");
		ExportVdmaLibraryDialog export = xmlExportDialog();
		open(export);
		choose(export.languageCombo, new LanguageKeyData("de").getDisplayLanagugeKey());
		fillDestination(export, changed.getName());
		tick(field(export, "disclaimerAgreementBtn"), true);
		export.okPressed();
		// One word in the exported German text is changed after the export, so the import must
		// refuse the file with the CRC validation error.
		Files.writeString(changed.toPath(), Files.readString(changed.toPath()).replace("Schalter", "Schaltor"));
		// An empty .txt file serves as a file of an unsupported type.
		File text = folder.newFile("library.txt");

		ImportLibraryDialog importDialog = importDialog();
		open(importDialog);
		Text path = field(importDialog, "_libraryPathText");
		// Each typed path is validated at once; for both bad files the error text is set and OK
		// stays disabled, so the dialog is closed without pressing OK.
		type(path, changed.getPath());
		assertEquals(NLS.bind(LibraryMessages.Import_VDMALibrary_CRCValidationError, changed.getPath()),
				importDialog.getErrorMessage());
		assertFalse(button(importDialog.getShell(), IDialogConstants.OK_LABEL).isEnabled());
		type(path, text.getPath());
		assertEquals(LibraryMessages.ImportLibraryDialog_SupportedFiles, importDialog.getErrorMessage());
		assertFalse(button(importDialog.getShell(), IDialogConstants.OK_LABEL).isEnabled());
		importDialog.close();
	}

	@Test
	public void untickedOnlineUpdateLeavesTheUrlOutOfTheUpdateList() throws Exception {
		File xml = folder.newFile("updates.xml");
		String content = ImportExportFileUtil.toXmi(SampleLibraries.library());
		// The checksum of the content is written into the file, so it passes the check the changed
		// file above failed; unticking automatic update must leave the preference
		// "online_update_urls" empty after the import.
		new LibraryXmlFile("Acme", "Updates", "1.0.0", LibraryXmlFile.FORMAT_VERSION, null, "http://www.example.com/updates",
				null, null, ImportExportFileUtil.crc32(content), content).write(xml, LibraryFileWriter.VDMA_ROOT);
		ImportLibraryDialog importDialog = importDialog();
		open(importDialog);
		type(field(importDialog, "_libraryPathText"), xml.getPath());
		tick(field(importDialog, "automaticUpdateCheckBox"), false);
		pressOk(importDialog, importDialog::okPressed, LibraryMessages.ImportLibraryDialog_Successful_Import);
		assertEquals("", PilzCommonPlugin.getDefault().getPreferenceStore().getString("online_update_urls"));
	}

	@Test
	public void editedManufacturerOfAChangedSlbFileIsCheckedAgainForAnExistingLibrary() throws Exception {
		DeviceLibrary existing = SampleLibraries.library();
		// The stored library is raised to 2.1.0, so an SLB file with the same manufacturer, name
		// and version clashes with it as Sensors_2.1.0.
		existing.getManufacturer().setVersion("2.1.0");
		TestEnvironment.libraries(existing);
		File slb = new File(dir, "changed.slb");
		byte[] content = ImportExportFileUtil.toXmi(SampleLibraries.library()).getBytes(StandardCharsets.UTF_8);
		new SistemaLibraryFile("Acme", "Sensors", "2.1.0", false, "", "", "", "00000000", content).write(slb.getPath());

		ImportLibraryDialog importDialog = importDialog();
		open(importDialog);
		type(field(importDialog, "_libraryPathText"), slb.getPath());
		String exists = NLS.bind(LibraryMessages.Import_Library_AlreadyExists, "Sensors_2.1.0");
		assertEquals(exists, importDialog.getErrorMessage());
		// Editing the manufacturer repeats the check: Other clears the error, Acme brings it back
		// with OK disabled, and Other again lets the import through under that manufacturer.
		Text manufacturer = field(importDialog, "manufacturer_name_text");
		type(manufacturer, "Other");
		assertNull(importDialog.getErrorMessage());
		type(manufacturer, "Acme");
		assertEquals(exists, importDialog.getErrorMessage());
		assertFalse(button(importDialog.getShell(), IDialogConstants.OK_LABEL).isEnabled());
		type(manufacturer, "Other");
		pressOk(importDialog, importDialog::okPressed, LibraryMessages.ImportLibraryDialog_Successful_Import);
		assertNotNull(LibraryViewManager.getInstance().findLibrary("Other", "Sensors", "2.1.0"));
	}

	@Test
	public void slbDatabaseWithoutLibraryIsRefused() throws Exception {
		File slb = new File(dir, "empty.slb");
		// The database created here holds no library, so the dialog reports that it cannot read
		// the file and keeps OK disabled.
		FBDataSource.createDatabase(slb.getPath());
		ImportLibraryDialog importDialog = importDialog();
		open(importDialog);
		type(field(importDialog, "_libraryPathText"), slb.getPath());
		assertEquals(NLS.bind(LibraryMessages.Import_Library_CannotReadFile, slb.getPath()), importDialog.getErrorMessage());
		assertFalse(button(importDialog.getShell(), IDialogConstants.OK_LABEL).isEnabled());
		importDialog.close();
	}

	/**
	 * Both factories build a new dialog on the test's shell each call, so a test can open several
	 * dialogs in turn.
	 */
	private ExportVdmaLibraryDialog xmlExportDialog() {
		return new ExportVdmaLibraryDialog(shell, stored("1.0.0")) {
			@Override
			public void setDialogImageDescriptor(ImageDescriptor image) {
			}
		};
	}

	private ImportLibraryDialog importDialog() {
		return new ImportLibraryDialog(shell) {
			@Override
			public void setDialogImageDescriptor(ImageDescriptor image) {
			}
		};
	}

	private static void open(Window dialog) {
		// A non-blocking open returns once the shell is shown, letting the test drive the widgets
		// from the same thread.
		dialog.setBlockOnOpen(false);
		dialog.open();
	}

	private void fillDestination(ExportVdmaLibraryDialog export, String name) throws ReflectiveOperationException {
		// The directory field is reached directly on the VDMA export dialog, while the file name
		// field is looked up by name through field.
		type(export._directoryText, dir);
		type(field(export, "exportFileNameText"), name);
	}

	/**
	 * Presses the enabled OK of a dialog and expects the one message it answers with.
	 */
	private void pressOk(Window dialog, Runnable okPressed, String message) {
		// OK must already be enabled, so a field the dialog still rejects fails here rather than
		// inside okPressed.
		assertTrue(button(dialog.getShell(), IDialogConstants.OK_LABEL).isEnabled());
		okPressed.run();
		assertEquals(Arrays.asList(message), driver.messages());
		// Clearing the list lets the next pressOk in the same test again expect exactly one
		// message.
		driver.messages().clear();
	}

	/**
	 * Imports the file through the import dialog.
	 *
	 * @return the version the dialog showed and imported
	 */
	private String importLibrary(String path) throws ReflectiveOperationException {
		ImportLibraryDialog importDialog = importDialog();
		open(importDialog);
		// Typing the path makes the dialog read the file and fill its version field, which is read
		// before OK.
		type(field(importDialog, "_libraryPathText"), path);
		String version = ((Text) field(importDialog, "_version")).getText();
		pressOk(importDialog, importDialog::okPressed, LibraryMessages.ImportLibraryDialog_Successful_Import);
		return version;
	}

	private static DeviceLibrary stored(String version) {
		return LibraryViewManager.getInstance().findLibrary("Acme", "Sensors", version);
	}

	/**
	 * @return the library as stored on disk
	 */
	private static DeviceLibrary reloaded(String version) throws Exception {
		// Reloading replaces what the manager holds with what is on disk, so the lookup checks the
		// written files.
		LibraryViewManager.getInstance().loadLibraries(PAScalCommonUtil.getLibrariesPath());
		return stored(version);
	}
}
