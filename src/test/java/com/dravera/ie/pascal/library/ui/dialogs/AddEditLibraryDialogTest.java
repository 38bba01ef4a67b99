/*
 * Drives the add/edit library dialog through its SWT widgets, opened without blocking in the way
 * each command opens it. The tests check the enabled state of OK, the error message, and what the
 * stored library files hold after okPressed. Widgets are reached by name or by reflection on
 * private fields of the dialog's device and library parts. User actions are imitated by sending
 * SWT events straight to the widgets. Setup writes three libraries; teardown closes the dialog and
 * resets the static highlight settings used for preselection. Stored results are read back by
 * reloading the view store from the libraries path.
 */
package com.dravera.ie.pascal.library.ui.dialogs;

import static com.dravera.ie.pascal.library.ui.LibraryDialogs.button;
import static com.dravera.ie.pascal.library.ui.LibraryDialogs.choose;
import static com.dravera.ie.pascal.library.ui.LibraryDialogs.field;
import static com.dravera.ie.pascal.library.ui.LibraryDialogs.find;
import static com.dravera.ie.pascal.library.ui.LibraryDialogs.library;
import static com.dravera.ie.pascal.library.ui.LibraryDialogs.named;
import static com.dravera.ie.pascal.library.ui.LibraryDialogs.press;
import static com.dravera.ie.pascal.library.ui.LibraryDialogs.shellOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dravera.ie.pascal.common.resources.NLS;
import com.dravera.ie.pascal.common.util.DataValidator;
import com.dravera.ie.pascal.common.util.PAScalCommonUtil;
import com.dravera.ie.pascal.library.ConstraintDef;
import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.ValidationType;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.service.ElementType;
import com.dravera.ie.pascal.library.ui.TestEnvironment;
import com.dravera.ie.pascal.library.ui.commands.AddDeviceCommand;
import com.dravera.ie.pascal.library.ui.commands.PropertiesCommand;
import com.dravera.ie.pascal.library.ui.commands.util.ElementAction;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.ui.dialogs.actions.DuplicateDeviceAction;
import com.dravera.ie.pascal.library.ui.dialogs.newDeviceDialog.HighlightTreeElement;
import com.dravera.ie.pascal.library.ui.dialogs.validation.DeviceValidation;
import com.dravera.ie.pascal.library.ui.models.dialogs.Constraint;
import com.dravera.ie.pascal.library.ui.models.dialogs.Device;
import com.dravera.ie.pascal.library.ui.models.dialogs.DeviceSet;
import com.dravera.ie.pascal.library.ui.models.dialogs.Manufacturer;
import com.dravera.ie.pascal.library.ui.models.dialogs.UseCase;
import com.dravera.ie.pascal.library.ui.models.view.LibraryInformation;
import com.dravera.ie.pascal.library.util.LanguageModelUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The library dialog opened as the add-library, add-device and properties commands open it, with
 * its Devices tab and the constraints dialog, down to the stored library files. The libraries:
 * editable "Acme / Relays" and "Acme / Sensors" (VDMA), read-only "ISO / Generic", each with the device set
 * "Safety relay" (SR-1, SR-2).
 */
public class AddEditLibraryDialogTest {

	/**
	 * Command id passed in ElementAction so that the dialog opens in add-library mode.
	 */
	private static final String ADD_LIBRARY = "com.dravera.ie.pascal.library.ui.commands.addLibrary";

	/**
	 * The library folder written by setUp; stored files and the blocking file are looked up in it.
	 */
	private Path folder;

	/**
	 * Kept in a field so that tearDown can close whatever dialog the test opened.
	 */
	private AddEditLibraryDialog dialog;

	@Before
	public void setUp() throws Exception {
		DeviceLibrary sensors = library("Acme", "Sensors", true);
		// Only Sensors validates against VDMA, which the test with the chosen library reads back
		// from the validation combo.
		sensors.getManufacturer().setValidationType(ValidationType.VDMA);
		folder = TestEnvironment.libraries(library("Acme", "Relays", true), sensors, library("ISO", "Generic", false));
	}

	@After
	public void tearDown() {
		// HighlightTreeElement holds its settings in static state, so without this reset one
		// test's preselection would carry into the next.
		HighlightTreeElement.reset();
		// The JFace shell is null once the dialog has closed, for example after a successful OK.
		if (dialog != null && dialog.getShell() != null) {
			dialog.close();
		}
	}

	@Test
	public void addLibraryStoresTheNewLibraryWithItsDevices() throws Exception {
		// A manufacturer with no library yet, as the add-library command starts from a
		// manufacturer node.
		Manufacturer manufacturer = new Manufacturer(true);
		manufacturer.setManufacturerName("Acme");
		open(manufacturer, new ElementAction(ADD_LIBRARY, ElementType.MANUFACTURER));
		((Text) named(dialog.getShell(), "dbFileName")).setText("Switches");
		Text version = named(dialog.getShell(), "version");
		version.setText("1.0");
		// A version with two parts is not accepted, so OK stays disabled until it has three parts,
		// as 1.0.0 has.
		assertFalse(okButton().isEnabled());
		version.setText("1.0.0");
		// Tab 1 is the Devices tab, where devices are added.
		showTab(1);
		addDevice("Door switch", "DS-1");
		addDevice("Light curtain", "LC-1");
		assertTrue(okButton().isEnabled());

		dialog.okPressed();

		// The new library is stored as <manufacturer>/<name>_<version>.xmi, and its devices keep
		// the order in which they were added.
		assertTrue(Files.exists(folder.resolve("Acme/Switches_1.0.0.xmi")));
		assertEquals(List.of("DS-1", "LC-1"), deviceIds(stored("Switches", "1.0.0")));
	}

	@Test
	public void addDeviceSetToTheLibraryAppendsTheNewDevice() throws Exception {
		// Opened for add-device on an existing library, so new devices go into its device set.
		open(LibraryViewManager.getInstance().getLibraryElement(information("Relays"), false),
				new ElementAction(AddDeviceCommand.COMMAND_ID, ElementType.LIBRARY));
		Device added = addDevice("Door switch", "DS-1");
		// Lists the stored devices next to the new one, so SR-1 can be selected below.
		press(field(dialog.getDeviceDialog(), "showAllDevicesButton"));
		// a stored device stays read-only; the type fields follow the device shown
		select(devices().get(0).getUseCases().get(0));
		assertFalse(((Combo) named(dialog.getShell(), "plComboBtn")).isEnabled());
		select(added.getUseCases().get(0));
		assertTrue(((Combo) named(dialog.getShell(), "plComboBtn")).isEnabled());

		dialog.okPressed();

		// The new device is stored after the two devices already in the library.
		assertEquals(List.of("SR-1", "SR-2", "DS-1"), deviceIds(stored("Relays", "1.0.0")));
	}

	@Test
	public void addDeviceSetWithTheLibraryChosenOffersItsConstraints() throws Exception {
		Manufacturer manufacturer = new Manufacturer(true);
		manufacturer.setManufacturerName("Acme");
		open(manufacturer, new ElementAction(AddDeviceCommand.COMMAND_ID, ElementType.MANUFACTURER));
		// Choosing a library by name loads its settings, so the validation combo shows VDMA.
		choose(named(dialog.getShell(), "dbFileName"), "Sensors");
		assertEquals(Manufacturer.ValidationType.VDMA.getValidation(),
				((Combo) field(dialog.getLibraryDialog(), "validateAgainstCombo")).getText());
		showTab(1);
		Device added = addDevice("Door switch", "DS-1");
		select(added.getUseCases().get(0));
		// The constraint list offers the library's keys SINGLE and DUAL in this order.
		assertEquals(List.of("SINGLE", "DUAL"), offeredKeys());
		chooseConstraint("DUAL");

		dialog.okPressed();

		// Index 2, because the added device follows the two stored ones.
		com.dravera.ie.pascal.library.Device device = stored("Sensors", "1.0.0").getManufacturer().getDevices()
				.getDevice().get(2);
		assertEquals(List.of("DUAL"), device.getUseCases().getUseCase().get(0).getConstraints());
	}

	@Test
	public void addDeviceSetWaitsForTheVersionOfAnotherChosenLibrary() throws Exception {
		// Adds a second version, 2.0.0, of Sensors to the store, so choosing Sensors by name
		// leaves the version open.
		DeviceLibrary sensors = library("Acme", "Sensors", true);
		sensors.getManufacturer().setVersion("2.0.0");
		LibraryViewManager.getInstance().addLibrary(sensors);
		Manufacturer manufacturer = new Manufacturer(true);
		manufacturer.setManufacturerName("Acme");
		open(manufacturer, new ElementAction(AddDeviceCommand.COMMAND_ID, ElementType.MANUFACTURER));
		choose(named(dialog.getShell(), "dbFileName"), "Relays");
		// Relays has a single version, so choosing it is enough to enable OK.
		assertTrue(okButton().isEnabled());
		// Sensors has two versions: none is chosen yet
		choose(named(dialog.getShell(), "dbFileName"), "Sensors");
		assertFalse(okButton().isEnabled());
		choose(named(dialog.getShell(), "version"), "2.0.0");
		// Choosing the version keeps Sensors as the library of the dialog.
		assertEquals("Sensors", dialog.getLibraryDialog().getManufacturer().getDbFileName());
		assertTrue(okButton().isEnabled());
	}

	@Test
	public void failedSaveIsShownAndKeepsTheDialogOpen() throws Exception {
		// a file where the manufacturer's folder would go
		Files.createFile(folder.resolve("Acme"));
		open(LibraryViewManager.getInstance().getLibraryElement(information("Relays"), true),
				new ElementAction(PropertiesCommand.COMMAND_ID, ElementType.LIBRARY));
		// A new version makes OK save to a file under the manufacturer's folder, which cannot be
		// created where a plain file stands.
		Combo version = named(dialog.getShell(), "version");
		version.setText("1.1.0");
		// Created before okPressed so it records the message shown during the failed save; it is
		// disposed in finally even if okPressed throws.
		DialogDriver driver = new DialogDriver();
		try {
			dialog.okPressed();
		} finally {
			driver.dispose();
		}

		// Exactly one message, the disk-full warning, and the shell is still open, so the user can
		// retry.
		assertEquals(List.of(LibraryMessages.ScalcProject_Disk_full_warning_creating_or_saving), driver.messages());
		assertNotNull(dialog.getShell());
	}

	@Test
	public void deviceValidationOfAValidSetIsValid() {
		// A validator result that is valid with an empty message yields a valid device validation.
		assertTrue(new DeviceValidation(new DataValidator.Result(true, "")).getInvalidResultIfAny().isValid());
	}

	@Test
	public void libraryPropertiesRenameMovesTheLibraryFile() throws Exception {
		open(LibraryViewManager.getInstance().getLibraryElement(information("Relays"), true),
				new ElementAction(PropertiesCommand.COMMAND_ID, ElementType.LIBRARY));
		((Text) field(dialog.getLibraryDialog(), "urlTxt")).setText("https://www.example.com/relays");
		((Combo) named(dialog.getShell(), "dbFileName")).setText("Safety relays");
		// As when adding a library, a version with two parts keeps OK disabled.
		Combo version = named(dialog.getShell(), "version");
		version.setText("1.1");
		assertFalse(okButton().isEnabled());
		version.setText("1.1.0");

		dialog.okPressed();

		assertFalse(Files.exists(folder.resolve("Relays_1.0.0.xmi")));
		// The renamed library is stored under its new name and version, and the URL and both
		// devices carry over.
		assertTrue(Files.exists(folder.resolve("Acme/Safety relays_1.1.0.xmi")));
		DeviceLibrary renamed = stored("Safety relays", "1.1.0");
		assertEquals("https://www.example.com/relays", renamed.getManufacturer().getURL());
		assertEquals(List.of("SR-1", "SR-2"), deviceIds(renamed));
	}

	@Test
	public void readOnlyLibraryPropertiesOnlyClose() throws Exception {
		open(LibraryViewManager.getInstance().getLibraryElement(new LibraryInformation("Generic", "ISO", "1.0.0", false),
				true), new ElementAction(PropertiesCommand.COMMAND_ID, ElementType.LIBRARY));

		// A read-only library gets no OK button; its Cancel button is relabelled OK and only
		// closes the dialog.
		assertNull(okButton());
		assertEquals(IDialogConstants.OK_LABEL, button(dialog.getShell(), IDialogConstants.CANCEL_ID).getText());
	}

	@Test
	public void deviceSetPropertiesRenameEveryDeviceOfTheSet() throws Exception {
		open(LibraryViewManager.getInstance().getDeviceSetElement(information("Relays"), "Safety relay"),
				new ElementAction(PropertiesCommand.COMMAND_ID, ElementType.DEVICE));
		// The name field edits the whole device set, so the new name goes onto every device in it.
		Text name = field(dialog.getDeviceDialog(), "deviceNameTxt");
		// An empty name disables OK.
		name.setText("");
		assertFalse(okButton().isEnabled());
		name.setText("Relay X");

		dialog.okPressed();

		for (com.dravera.ie.pascal.library.Device device : stored("Relays", "1.0.0").getManufacturer().getDevices()
				.getDevice()) {
			// Checks the name text under the application's language key on each stored device.
			assertEquals("Relay X", device.getName().getTexts().get(LanguageModelUtil.getPAScalLanguageKey()));
		}
	}

	@Test
	public void partNumberPropertiesPreselectTheDevice() throws Exception {
		// These static settings tell the dialog which device to select when it opens; tearDown
		// resets them.
		HighlightTreeElement.setHighlight(true);
		HighlightTreeElement.setDeviceIdentifier("SR-2");
		open(LibraryViewManager.getInstance().getDeviceSetElement(information("Relays"), "Safety relay"),
				new ElementAction(PropertiesCommand.COMMAND_ID, ElementType.PART_NUMBER));
		// SR-2, the second device, is preselected.
		assertSame(devices().get(1), selected());
		((Text) field(dialog.getDeviceDialog(), "revisionNumberTxt")).setText("B");

		dialog.okPressed();

		// The revision is appended to the part number to form the stored id: SR-2 with revision B
		// gives "SR-2 B".
		assertEquals(List.of("SR-1", "SR-2 B"), deviceIds(stored("Relays", "1.0.0")));
	}

	@Test
	public void useCasePropertiesPreselectTheUseCase() throws Exception {
		HighlightTreeElement.setHighlight(true);
		HighlightTreeElement.setDeviceIdentifier("SR-2");
		// Naming a use case as well moves the preselection one level deeper, to the first use case
		// of SR-2.
		HighlightTreeElement.setUseCaseIdentifier("Dual channel");
		open(LibraryViewManager.getInstance().getDeviceSetElement(information("Relays"), "Safety relay"),
				new ElementAction(PropertiesCommand.COMMAND_ID, ElementType.USE_CASE));

		assertSame(devices().get(1).getUseCases().get(0), selected());
	}

	@Test
	public void devicesTabShowsErrorsUntilFixedAndDeletes() throws Exception {
		open(LibraryViewManager.getInstance().getLibraryElement(information("Relays"), true),
				new ElementAction(PropertiesCommand.COMMAND_ID, ElementType.LIBRARY));
		showTab(1);
		// The new device is the third entry, after SR-1 and SR-2.
		press(field(dialog.getDeviceDialog(), "addDeviceButton"));
		Device added = devices().get(2);
		select(added);
		text("deviceNameTxt").setText("Sensor");
		text("partNumberTxt").setText("S-1");
		select(added.getUseCases().get(0));
		// leaving and coming back with a use case that has no device type yet
		showTab(0);
		showTab(1);
		// Input function, category 2 and device type MTTF, which needs a numeric value.
		press(field(dialog.getDeviceDialog(), "inputBtn"));
		choose(named(dialog.getShell(), "categoryComboBtn"), "2");
		choose(named(dialog.getShell(), "deviceTypeCombo"), LibraryMessages.DeviceDialog_DeviceType_MTTF);
		// A value that is not a number disables OK, and the error message names the part number
		// S-1.
		text("choiceValueTxt").setText("abc");
		assertFalse(okButton().isEnabled());
		assertTrue(dialog.getErrorMessage().contains("S-1"));
		text("choiceValueTxt").setText("100");
		assertTrue(okButton().isEnabled());
		// A second, still empty device disables OK again until it is deleted.
		press(field(dialog.getDeviceDialog(), "addDeviceButton"));
		assertFalse(okButton().isEnabled());
		select(devices().get(3));
		// Deleting the selected empty device enables OK again, so only S-1 is stored with the two
		// existing devices.
		press(named(dialog.getShell(), "deleteSelectedButton"));
		assertTrue(okButton().isEnabled());

		dialog.okPressed();

		assertEquals(List.of("SR-1", "SR-2", "S-1"), deviceIds(stored("Relays", "1.0.0")));
	}

	@Test
	public void newUseCaseEqualToAStoredOneIsRefused() throws Exception {
		open(LibraryViewManager.getInstance().getLibraryElement(information("Relays"), true),
				new ElementAction(PropertiesCommand.COMMAND_ID, ElementType.LIBRARY));
		showTab(1);
		Device device = devices().get(0);
		select(device);
		// Adds a second use case to SR-1 and gives it the values of the stored first one, so the
		// two use cases are equal.
		press(field(dialog.getDeviceDialog(), "addUseCaseButton"));
		select(device.getUseCases().get(1));
		chooseConstraint("DUAL");
		press(field(dialog.getDeviceDialog(), "logicBtn"));
		choose(named(dialog.getShell(), "categoryComboBtn"), "4");
		choose(named(dialog.getShell(), "deviceTypeCombo"), LibraryMessages.DeviceDialog_DeviceType_PLSIL);
		choose(named(dialog.getShell(), "plComboBtn"), "e");
		choose(named(dialog.getShell(), "silClComboBtn"), "3");
		// stored as 2.3E-9, read back as 0.0000000023
		text("pfhdTxt").setText("2.3E-9");
		// Two equal use cases disable OK with the non-unique message naming SR-1.
		assertFalse(okButton().isEnabled());
		assertEquals(NLS.bind(LibraryMessages.DeviceDialog_Validation_Device_NonUniqueUseCases, new Object[] { "SR-1" }),
				dialog.getErrorMessage());
		// A different PFHd makes the use cases differ and enables OK again.
		text("pfhdTxt").setText("2.4E-9");
		assertTrue(okButton().isEnabled());
	}

	@Test
	public void duplicateDeviceIsRefusedUntilItsIdentifierChanges() throws Exception {
		open(LibraryViewManager.getInstance().getLibraryElement(information("Relays"), true),
				new ElementAction(PropertiesCommand.COMMAND_ID, ElementType.LIBRARY));
		showTab(1);
		select(devices().get(0));
		// The copy has the same identifier as SR-1, so OK is disabled and the error begins with
		// the library name.
		new DuplicateDeviceAction(devices().get(0), dialog.getDeviceDialog()).run();
		assertFalse(okButton().isEnabled());
		assertTrue(dialog.getErrorMessage().startsWith("Relays:"));
		select(devices().get(2));
		// A revision gives the copy the id "SR-1 C", which is unique.
		text("revisionNumberTxt").setText("C");
		assertTrue(okButton().isEnabled());

		dialog.okPressed();

		DeviceLibrary stored = stored("Relays", "1.0.0");
		assertEquals(List.of("SR-1", "SR-2", "SR-1 C"), deviceIds(stored));
		// The copy keeps the DUAL constraint of SR-1's first use case.
		assertEquals(List.of("DUAL"), stored.getManufacturer().getDevices().getDevice().get(2).getUseCases()
				.getUseCase().get(0).getConstraints());
	}

	@Test
	public void managedConstraintIsOfferedAndStored() throws Exception {
		open(LibraryViewManager.getInstance().getLibraryElement(information("Relays"), true),
				new ElementAction(PropertiesCommand.COMMAND_ID, ElementType.LIBRARY));
		showTab(1);
		select(devices().get(0).getUseCases().get(0));
		List<Object> seen = new ArrayList<>();
		// The constraints dialog opens modally inside the button press and blocks it, so
		// manageConstraints is queued with asyncExec and runs from that dialog's event loop.
		Display.getDefault().asyncExec(() -> manageConstraints(seen));
		press(field(dialog.getDeviceDialog(), "manageConstraintsBtn"));
		// the level outside 1 to 5 was refused, the corrected row accepted
		assertEquals(List.of(false, true), seen);
		chooseConstraint("DUAL");
		chooseConstraint("STO");

		dialog.okPressed();

		com.dravera.ie.pascal.library.Manufacturer stored = stored("Relays", "1.0.0").getManufacturer();
		// Index 3, because the new STO follows the three constraints defined before it.
		ConstraintDef sto = stored.getConstraints().get(3);
		assertEquals("STO", sto.getKey());
		assertEquals(2, sto.getLevel());
		assertEquals("Safe torque off", sto.getText().getTexts().get(LanguageModelUtil.getPAScalLanguageKey()));
		assertEquals(List.of("DUAL", "STO"),
				stored.getDevices().getDevice().get(0).getUseCases().getUseCase().get(0).getConstraints());
	}

	@Test
	public void constraintsTableChecksAndCountsRowsScrolledOutOfView() throws Exception {
		// Adds 40 constraints, K10 to K49, so the table holds more rows than its view shows and
		// rows scroll out.
		Manufacturer manufacturer = LibraryViewManager.getInstance().getLibraryElement(information("Relays"), true);
		for (int i = 10; i < 50; i++) {
			com.dravera.ie.pascal.library.constraints.model.Constraint constraint = new com.dravera.ie.pascal.library.constraints.model.Constraint();
			constraint.setKey("K" + i);
			constraint.setLevel(3);
			manufacturer.getConstraints().add(constraint);
		}
		// Opened without blocking, directly on the manufacturer and without the library dialog.
		ManageConstraintsDialog manage = new ManageConstraintsDialog(manufacturer, new Shell(Display.getDefault()), "", "");
		manage.setBlockOnOpen(false);
		manage.open();
		try {
			Table table = find(manage.getShell(), Table.class);
			Button delete = find(manage.getShell(), Button.class);
			Event space = new Event();
			space.keyCode = SWT.SPACE;
			// Space with no row selected
			table.notifyListeners(SWT.KeyDown, space);
			// Scrolling is carried out through queued events, so the loop pumps them until none
			// are left before the top index is read.
			table.setTopIndex(30);
			while (table.getDisplay().readAndDispatch()) {
				// until idle
			}
			assertTrue(table.getTopIndex() > 0);
			// the check box header checks every row, also those above the view
			table.getColumn(0).notifyListeners(SWT.Selection, new Event());
			// Unchecks every row again, so the next step starts with no row checked.
			for (TableItem item : table.getItems()) {
				assertTrue(item.getChecked());
				item.setChecked(false);
			}
			// the first row stays checked above the view while Space unchecks the selected row
			table.getItem(0).setChecked(true);
			table.getItem(40).setChecked(true);
			table.setSelection(40);
			table.notifyListeners(SWT.KeyDown, space);
			// Row 0, above the view, is still checked, so delete stays enabled although Space
			// unchecked row 40.
			assertTrue(delete.isEnabled());
			// Unchecks row 40 before the click so that only row 0 is checked; a click into its
			// check column must still leave delete enabled.
			table.getItem(40).setChecked(false);
			Rectangle cell = table.getItem(40).getBounds(0);
			Event click = new Event();
			// Hits 2 pixels inside the cell's left edge, halfway down, so the point lies within
			// the cell of row 40.
			click.x = cell.x + 2;
			click.y = cell.y + cell.height / 2;
			table.notifyListeners(SWT.MouseDown, click);
			assertTrue(delete.isEnabled());
		} finally {
			manage.close();
		}
	}

	/**
	 * In the open constraints dialog: adds the row STO with level 7, then 2, and the text "Safe
	 * torque off", noting whether OK is enabled after each level, and presses OK.
	 */
	private static void manageConstraints(List<Object> seen) {
		// Finds the open constraints dialog through its shell, whose data holds the dialog.
		Shell shell = shellOf(ManageConstraintsDialog.class);
		ManageConstraintsDialog manage = (ManageConstraintsDialog) shell.getData();
		try {
			// Adds an empty row, which edit then finds by its empty key.
			press(button(shell, LibraryMessages.ManageConstraintsDialog_Constraint));
			Table table = find(shell, Table.class);
			edit(table, "", 1, "STO");
			// seen records false after level 7 and true after level 2 and the text.
			edit(table, "STO", 2, "7");
			seen.add(button(shell, IDialogConstants.OK_ID).isEnabled());
			edit(table, "STO", 2, "2");
			edit(table, "STO", 3, "Safe torque off");
			seen.add(button(shell, IDialogConstants.OK_ID).isEnabled());
			// okPressed stores the row. close in finally also runs if an edit fails, so the modal
			// dialog ends and the blocked press can return.
			manage.okPressed();
		} finally {
			manage.close();
		}
	}

	/**
	 * Types the value into the cell of the row with that key, as the table's editor takes it: a
	 * click into the cell opens a text field, Return commits it.
	 */
	private static void edit(Table table, String key, int column, String value) {
		// the refilled table is laid out before its cells are hit
		while (table.getDisplay().readAndDispatch()) {
			// until idle
		}
		// Matches rows by the key shown in column 1.
		for (TableItem item : table.getItems()) {
			if (item.getText(1).equals(key)) {
				Rectangle cell = item.getBounds(column);
				Event click = new Event();
				// A point 2 pixels inside the left edge and halfway down lies inside the cell, so
				// the click opens that cell's editor.
				click.x = cell.x + 2;
				click.y = cell.y + cell.height / 2;
				table.notifyListeners(SWT.MouseDown, click);
				// The cell editor is a Text child of the table, created by the click.
				Text editor = find(table, Text.class);
				editor.setText(value);
				Event enter = new Event();
				enter.detail = SWT.TRAVERSE_RETURN;
				editor.notifyListeners(SWT.Traverse, enter);
				return;
			}
		}
		// A missing row fails the test with its key.
		throw new AssertionError("no row " + key);
	}

	private void open(Manufacturer manufacturer, ElementAction action) {
		// Each dialog gets a fresh parent shell.
		dialog = new AddEditLibraryDialog(new Shell(Display.getDefault()), manufacturer, action);
		// Without blocking, open returns at once and the test can drive the dialog.
		dialog.setBlockOnOpen(false);
		dialog.open();
	}

	private static LibraryInformation information(String libraryName) {
		// The manufacturer is always the one in setUp, with version 1.0.0 and the library
		// editable.
		return new LibraryInformation(libraryName, "Acme", "1.0.0", true);
	}

	/**
	 * Null when the dialog has no OK button, as for read-only libraries.
	 */
	private Button okButton() {
		return button(dialog.getShell(), IDialogConstants.OK_ID);
	}

	private void showTab(int index) {
		TabFolder tabs = find(dialog.getShell(), TabFolder.class);
		tabs.setSelection(index);
		// A programmatic setSelection sends no Selection event, so the tab listeners are notified
		// by hand.
		tabs.notifyListeners(SWT.Selection, null);
	}

	private List<Device> devices() throws ReflectiveOperationException {
		// The device set the device dialog edits, read from its private field.
		return ((DeviceSet) field(dialog.getDeviceDialog(), "deviceSet")).getDevices();
	}

	private Text text(String fieldName) throws ReflectiveOperationException {
		return field(dialog.getDeviceDialog(), fieldName);
	}

	/**
	 * Selects the device or use case in the device tree by its path (use cases of different
	 * devices can be equal).
	 */
	private void select(Object element) throws ReflectiveOperationException {
		// A use case can equal one of another device, so the path names its device between the set
		// and the use case.
		List<Object> path = new ArrayList<>();
		path.add(field(dialog.getDeviceDialog(), "deviceSet"));
		if (element instanceof UseCase) {
			path.add(((UseCase) element).getDevice());
		}
		path.add(element);
		// Passing true also reveals the selected element in the tree.
		dialog.getDeviceDialog().getViewer().setSelection(new TreeSelection(new TreePath(path.toArray())), true);
	}

	private Object selected() {
		return ((IStructuredSelection) dialog.getDeviceDialog().getViewer().getSelection()).getFirstElement();
	}

	/**
	 * Adds a device with the "+ Device" button and fills it and its use case: logic, category 3,
	 * PL d / SIL CL 2 with a PFHd.
	 */
	private Device addDevice(String name, String partNumber) throws ReflectiveOperationException {
		press(field(dialog.getDeviceDialog(), "addDeviceButton"));
		// The added device is the last one in the set.
		Device device = devices().get(devices().size() - 1);
		select(device);
		text("deviceNameTxt").setText(name);
		text("partNumberTxt").setText(partNumber);
		select(device.getUseCases().get(0));
		press(field(dialog.getDeviceDialog(), "logicBtn"));
		Shell shell = dialog.getShell();
		choose(named(shell, "categoryComboBtn"), "3");
		choose(named(shell, "deviceTypeCombo"), LibraryMessages.DeviceDialog_DeviceType_PLSIL);
		choose(named(shell, "plComboBtn"), "d");
		choose(named(shell, "silClComboBtn"), "2");
		text("pfhdTxt").setText("2.5E-8");
		return device;
	}

	/**
	 * The keys the constraint list offers for the selected use case's next level.
	 */
	private List<String> offeredKeys() throws ReflectiveOperationException {
		ListViewer viewer = field(dialog.getDeviceDialog(), "constraintsListViewer");
		List<String> keys = new ArrayList<>();
		// Reads elements until the first index that has none.
		for (int i = 0; viewer.getElementAt(i) != null; i++) {
			keys.add(((Constraint) viewer.getElementAt(i)).getKey());
		}
		return keys;
	}

	/**
	 * Picks the offered constraint of that key for the selected use case.
	 */
	private void chooseConstraint(String key) throws ReflectiveOperationException {
		ListViewer viewer = field(dialog.getDeviceDialog(), "constraintsListViewer");
		// Picks from the list's own converted constraints so that the selection refers to objects
		// the viewer shows; a key that no constraint has leaves the selection unchanged.
		for (Constraint constraint : dialog.getDeviceDialog().constraintList.getConvertedConstraints()) {
			if (constraint.getKey().equals(key)) {
				viewer.setSelection(new StructuredSelection(constraint));
			}
		}
	}

	private static DeviceLibrary stored(String libraryName, String version) throws Exception {
		LibraryViewManager manager = LibraryViewManager.getInstance();
		// Reloads from the libraries path so that the lookup sees the files as saved, not the
		// dialog's objects.
		manager.loadLibraries(PAScalCommonUtil.getLibrariesPath());
		return manager.findLibrary("Acme", libraryName, version);
	}

	private static List<String> deviceIds(DeviceLibrary library) {
		List<String> ids = new ArrayList<>();
		for (com.dravera.ie.pascal.library.Device device : library.getManufacturer().getDevices().getDevice()) {
			ids.add(device.getId());
		}
		return ids;
	}
}
