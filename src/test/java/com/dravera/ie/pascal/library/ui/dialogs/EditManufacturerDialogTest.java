/*
 * Tests the manufacturer dialog as it is built for a manufacturer element. Each test writes
 * libraries into the test store, looks up their view elements in the LibraryViewManager singleton,
 * opens the dialog without blocking, edits the name field and calls okPressed directly. The first
 * test checks that a rename moves every given library into a folder named after the new
 * manufacturer and that the library read back from disk keeps its content. The second blocks that
 * folder with a plain file so the save fails, and uses DialogDriver to answer and record the
 * message dialog the failure opens.
 */
package com.dravera.ie.pascal.library.ui.dialogs;

import static com.dravera.ie.pascal.library.ui.LibraryDialogs.button;
import static com.dravera.ie.pascal.library.ui.LibraryDialogs.find;
import static com.dravera.ie.pascal.library.ui.LibraryDialogs.library;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dravera.ie.pascal.common.util.PAScalCommonUtil;
import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.service.ElementType;
import com.dravera.ie.pascal.library.ui.TestEnvironment;
import com.dravera.ie.pascal.library.ui.commands.PropertiesCommand;
import com.dravera.ie.pascal.library.ui.commands.util.ElementAction;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.ui.models.dialogs.Manufacturer;
import com.dravera.ie.pascal.library.ui.models.view.LibraryInformation;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * The manufacturer dialog as the properties command opens it on a manufacturer node.
 */
public class EditManufacturerDialogTest {

	/**
	 * Both libraries belong to the same manufacturer and go into one dialog, so a single OK has to
	 * move both files.
	 */
	@Test
	public void renamingTheManufacturerMovesAllItsLibraries() throws Exception {
		Path folder = TestEnvironment.libraries(library("Acme", "Relays", true), library("Acme", "Sensors", true));
		List<Manufacturer> libraries = new ArrayList<>();
		for (String name : new String[] { "Relays", "Sensors" }) {
			libraries.add(LibraryViewManager.getInstance()
					.getLibraryElement(new LibraryInformation(name, "Acme", "1.0.0", true), false));
		}
		EditManufacturerDialog dialog = new EditManufacturerDialog(new Shell(Display.getDefault()), libraries,
				new ElementAction(PropertiesCommand.COMMAND_ID, ElementType.MANUFACTURER));
		// Without this, open() would run its own event loop until the dialog closed, and the test
		// would never reach the next line.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Text name = find(dialog.getShell(), Text.class);
		// An empty name must disable OK. The check comes before a valid name is typed, so OK is
		// enabled again by the new name at okPressed.
		name.setText("");
		assertFalse(button(dialog.getShell(), IDialogConstants.OK_ID).isEnabled());
		name.setText("Acme Ltd");

		// Calling okPressed directly runs the save in the test thread before the asserts below.
		dialog.okPressed();

		// The old file has left the store's top level, and both libraries now sit under the new
		// manufacturer's folder, e.g. "Acme Ltd/Relays_1.0.0.xmi".
		assertFalse(Files.exists(folder.resolve("Relays_1.0.0.xmi")));
		assertTrue(Files.exists(folder.resolve("Acme Ltd/Relays_1.0.0.xmi")));
		assertTrue(Files.exists(folder.resolve("Acme Ltd/Sensors_1.0.0.xmi")));
		// Reloading from the libraries path makes findLibrary answer from what was written to disk
		// rather than from the objects held in memory, so the device and constraint counts check
		// the moved file.
		LibraryViewManager.getInstance().loadLibraries(PAScalCommonUtil.getLibrariesPath());
		DeviceLibrary relays = LibraryViewManager.getInstance().findLibrary("Acme Ltd", "Relays", "1.0.0");
		assertEquals(2, relays.getManufacturer().getDevices().getDevice().size());
		assertEquals(3, relays.getManufacturer().getConstraints().size());
	}

	@Test
	public void failedSaveIsShownAndKeepsTheDialogOpenForARetry() throws Exception {
		// The file "Acme Ltd" created next takes the path the renamed folder needs, so the first
		// save cannot create it.
		Path folder = TestEnvironment.libraries(library("Acme", "Relays", true));
		// a file where the renamed manufacturer's folder would go
		Files.createFile(folder.resolve("Acme Ltd"));
		EditManufacturerDialog dialog = new EditManufacturerDialog(new Shell(Display.getDefault()),
				List.of(LibraryViewManager.getInstance()
						.getLibraryElement(new LibraryInformation("Relays", "Acme", "1.0.0", true), false)),
				new ElementAction(PropertiesCommand.COMMAND_ID, ElementType.MANUFACTURER));
		dialog.setBlockOnOpen(false);
		dialog.open();
		find(dialog.getShell(), Text.class).setText("Acme Ltd");
		// The driver is installed only after the dialog is open, so the Show events it answers are
		// those of the message dialogs that okPressed opens.
		DialogDriver driver = new DialogDriver();
		try {
			dialog.okPressed();
			// The failure is reported with the disk-full message, and the shell still existing
			// shows okPressed left the dialog open.
			assertEquals(List.of(LibraryMessages.ScalcProject_Disk_full_warning_creating_or_saving), driver.messages());
			assertNotNull(dialog.getShell());
			// once the folder can be made, OK again saves the library under the new name
			Files.delete(folder.resolve("Acme Ltd"));
			// With the blocking file deleted, this second OK can create the folder and move the
			// library.
			dialog.okPressed();
		} finally {
			// The filter is removed in finally, so a failed assertion does not leave it on the
			// shared default display for later tests.
			driver.dispose();
		}

		// Still one message after the retry, so the successful save opened no further message
		// dialog.
		assertEquals(1, driver.messages().size());
		assertTrue(Files.exists(folder.resolve("Acme Ltd").resolve("Relays_1.0.0.xmi")));
	}
}
