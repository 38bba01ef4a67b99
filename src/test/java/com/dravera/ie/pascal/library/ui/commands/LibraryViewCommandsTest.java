/*
 * Drives the copy, cut, paste, delete and archive handlers against a library view built on a test
 * shell, then checks the device ids reloaded from the library files. Each test selects a tree node
 * by its path of names, builds a command event with the view as active part, and, where a handler
 * opens a dialog, schedules the answer before calling it, because the modal dialog blocks the
 * handler. Filters and the local selection transfer are shared state, so setup and teardown put
 * both back.
 */
package com.dravera.ie.pascal.library.ui.commands;

import static com.dravera.ie.pascal.library.ui.TestLibraries.allKindsBut;
import static com.dravera.ie.pascal.library.ui.TestLibraries.archived;
import static com.dravera.ie.pascal.library.ui.TestLibraries.device;
import static com.dravera.ie.pascal.library.ui.TestLibraries.find;
import static com.dravera.ie.pascal.library.ui.TestLibraries.library;
import static com.dravera.ie.pascal.library.ui.TestLibraryView.answer;
import static com.dravera.ie.pascal.library.ui.TestLibraryView.event;
import static com.dravera.ie.pascal.library.ui.TestLibraryView.refresh;
import static com.dravera.ie.pascal.library.ui.TestLibraryView.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravera.ie.pascal.common.PilzCommonPlugin;
import com.dravera.ie.pascal.common.resources.CommonMessages;
import com.dravera.ie.pascal.common.resources.NLS;
import com.dravera.ie.pascal.common.util.PAScalCommonUtil;
import com.dravera.ie.pascal.library.Device;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.service.FunctionType;
import com.dravera.ie.pascal.library.ui.TestEnvironment;
import com.dravera.ie.pascal.library.ui.TestLibraryView;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.ui.models.view.LibraryElement;
import com.dravera.ie.pascal.library.ui.util.FilterUtil;
import com.dravera.ie.pascal.library.ui.util.LibraryElementType;
import com.dravera.ie.pascal.library.ui.views.LibraryView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Copy, cut, paste, delete and archive in the library view (J16-J19), on Acme / Sensors 1.0.0 with
 * the device sets Switch (d1, input, group Buttons) and Relay (d2, logic, group Relays), and Beta /
 * Logic 2.0.0 with Motor (d3, output, group Drives).
 */
public class LibraryViewCommandsTest {

	/**
	 * Function nodes sit between a library and its groups in the tree, so select paths need these
	 * texts.
	 */
	private static final String INPUT = LibraryMessages.DeviceDialog_UseCase_Function_Input;

	private static final String OUTPUT = LibraryMessages.DeviceDialog_UseCase_Function_Output;

	/**
	 * The manager is a singleton, so filters applied here last into later tests unless reset.
	 */
	private final LibraryViewManager manager = LibraryViewManager.getInstance();

	private Shell shell;

	private LibraryView view;

	@Before
	public void openView() throws Exception {
		// Writes both libraries into a new temporary folder, makes it the libraries path and loads
		// it.
		TestEnvironment.libraries(
				library("Acme", "Sensors", "1.0.0", device("d1", "Switch", "Buttons", FunctionType.INPUT, "UC1"),
						device("d2", "Relay", "Relays", FunctionType.LOGIC, "UC2")),
				library("Beta", "Logic", "2.0.0", device("d3", "Motor", "Drives", FunctionType.OUTPUT, "UC3")));
		// Use case nodes are hidden, so a path ends at a device set or its part numbers.
		filters(allKindsBut(LibraryElementType.UseCase));
		shell = new Shell(Display.getDefault());
		view = TestLibraryView.create(shell);
		// Runs the queued load so the tree has nodes before any select.
		refresh(view);
	}

	@After
	public void closeView() {
		shell.dispose();
		// Clears a copy or cut left by a test so it cannot be pasted in the next one.
		LocalSelectionTransfer.getTransfer().setSelection(null);
		// Tests change the filters; this restores them in the manager and in the saved
		// preferences.
		filters(allKindsBut(LibraryElementType.UseCase));
	}

	@Test
	public void copiedDeviceSetIsPastedIntoAnotherLibrary() throws Exception {
		// Copies Switch (d1) and pastes it on the Beta / Logic library node.
		select(view, "Acme", "Sensors", INPUT, "Buttons", "Switch");
		new CopyHandler().execute(event(view));
		select(view, "Beta", "Logic");
		new PasteHandler().execute(event(view));

		// The pasted d1 is appended after d3, and the source library keeps both of its devices.
		assertEquals(List.of("d3", "d1"), ids("Beta", "Logic", "2.0.0"));
		assertEquals(List.of("d1", "d2"), ids("Acme", "Sensors", "1.0.0"));
	}

	@Test
	public void refusedPastesShowTheirMessageAndChangeNothing() throws Exception {
		select(view, "Acme", "Sensors", INPUT, "Buttons", "Switch");
		new CopyHandler().execute(event(view));
		// Pasting d1 back into its own library is refused because the id already exists there.
		select(view, "Acme", "Sensors");
		// Scheduled before the paste because its modal message would otherwise block the test.
		List<String> shown = answer(LibraryMessages.LibraryView_Edit_Paste_Invalid_Title, IDialogConstants.OK_LABEL, false);
		new PasteHandler().execute(event(view));
		// The message is bound with the library name and the clashing id, here "Sensors" and "d1".
		assertTrue(shown.toString(), shown.contains(
				org.eclipse.osgi.util.NLS.bind(LibraryMessages.LibraryView_Edit_Paste_Invalid_DeviceExists, "Sensors", "d1")));

		// Device sets go into a group only while the libraries are shown.
		filters(allKindsBut(LibraryElementType.LibraryInformation, LibraryElementType.UseCase));
		refresh(view);
		// With library nodes hidden, the path goes from manufacturer straight to the function
		// node.
		select(view, "Beta", OUTPUT, "Drives");
		shown = answer(LibraryMessages.LibraryView_Edit_Paste_Invalid_Title, IDialogConstants.OK_LABEL, false);
		new PasteHandler().execute(event(view));
		assertTrue(shown.toString(), shown.contains(LibraryMessages.LibraryView_Edit_Paste_Invalid_LibraryMustBeVisibleForGrouping));

		// Neither refused paste changed any stored file.
		assertEquals(List.of("d1", "d2"), ids("Acme", "Sensors", "1.0.0"));
		assertEquals(List.of("d3"), ids("Beta", "Logic", "2.0.0"));
	}

	@Test
	public void cutNodesAreMarkedUntilPastedAndThenMoved() throws Exception {
		// Keeps the selected node so its cut marking can be checked after the paste.
		LibraryElement cut = select(view, "Acme", "Sensors", INPUT, "Buttons", "Switch");
		new CutHandler().execute(event(view));
		assertTrue(cut.isCutMode());

		select(view, "Beta", "Logic");
		new PasteHandler().execute(event(view));
		assertFalse(cut.isCutMode());
		// A completed cut paste empties the transfer, so the same nodes cannot be pasted twice.
		assertNull(LocalSelectionTransfer.getTransfer().getSelection());
		assertEquals(List.of("d2"), ids("Acme", "Sensors", "1.0.0"));
		assertEquals(List.of("d3", "d1"), ids("Beta", "Logic", "2.0.0"));
	}

	@Test
	public void confirmedDeleteOfADeviceSetRemovesItsDevices() throws Exception {
		// The archived d0 of Switch is not shown but goes with the device set.
		TestEnvironment.libraries(library("Acme", "Sensors", "1.0.0",
				archived(device("d0", "Switch", "Buttons", FunctionType.INPUT, "UC0")),
				device("d1", "Switch", "Buttons", FunctionType.INPUT, "UC1"),
				device("d2", "Relay", "Relays", FunctionType.LOGIC, "UC2")));
		// Without the show-archive kind, d0 is filtered out of the tree.
		filters(allKindsBut(LibraryElementType.UseCase, LibraryElementType.ShowArchive));
		refresh(view);
		select(view, "Acme", "Sensors", INPUT, "Buttons", "Switch");
		// Ticks the dialog's check box, which turns off the confirmation preference, then answers
		// yes.
		List<String> shown = answer(CommonMessages.CustomDomainActionBarContributor_Confirm_Delete, IDialogConstants.YES_LABEL, true);
		new DeleteHandler().execute(event(view));

		assertTrue(shown.toString(), shown.contains(NLS.bind(LibraryMessages.LibraryView_LibraryElement_Delete_DeviceSetConfirmation,
				new Object[] { "Switch", "Sensors" })));
		assertFalse("do not show again", PilzCommonPlugin.getDefault().getPreferenceStore().getBoolean("confirmLibraryDelete"));
		// Both d0 and d1 belonged to Switch, so only d2 is left.
		assertEquals(List.of("d2"), ids("Acme", "Sensors", "1.0.0"));
	}

	@Test
	public void deleteOfAPartNumberOffersToArchiveItInstead() throws Exception {
		// The last name selects the part number node d1 itself rather than its device set.
		select(view, "Acme", "Sensors", INPUT, "Buttons", "Switch", "d1");
		// Pressing the archive button instead of deleting keeps the device in the file but marks
		// it archived.
		answer(CommonMessages.CustomDomainActionBarContributor_Confirm_Delete, LibraryMessages.DeviceDialog_Device_Archive, false);
		new DeleteHandler().execute(event(view));

		assertEquals(List.of("d1", "d2"), ids("Acme", "Sensors", "1.0.0"));
		// Index 0 is d1, the first device stored in Sensors.
		assertTrue(stored("Acme", "Sensors", "1.0.0", 0).isArchive());
	}

	@Test
	public void archivedPartNumberIsHiddenWithoutTheShowArchivedFilter() throws Exception {
		select(view, "Beta", "Logic", OUTPUT, "Drives", "Motor", "d3");
		// This handler opens no dialog, so nothing is answered.
		new ArchiveCommandHandler().execute(event(view));

		assertTrue(stored("Beta", "Logic", "2.0.0", 0).isArchive());
		// Only the manager's filters change here; the saved preferences are left as they were.
		manager.applyFilters(allKindsBut(LibraryElementType.UseCase, LibraryElementType.ShowArchive));
		// Motor's sole part number is now archived and hidden, so the Logic node has no children
		// left.
		assertTrue(find(manager.getLibraryContents(), "Beta", "Logic").getChildren().isEmpty());
	}

	private void filters(String[] names) {
		manager.applyFilters(names);
		// Saving them too keeps the preferences in step with the manager, so code that reads the
		// saved filters sees the same set.
		FilterUtil.getInstance().savePreferenceFilters(names);
	}

	/**
	 * @return the ids of the devices of the library as stored
	 */
	private List<String> ids(String manufacturer, String library, String version) throws Exception {
		// Reloads from disk so the result shows what the handlers saved, not the view's in-memory
		// tree.
		manager.loadLibraries(PAScalCommonUtil.getLibrariesPath());
		List<String> ids = new ArrayList<>();
		// Ids are returned in stored order, which is what the paste assertions compare.
		for (Device device : manager.findLibrary(manufacturer, library, version).getManufacturer().getDevices().getDevice()) {
			ids.add(device.getId());
		}
		return ids;
	}

	/**
	 * Reloads from disk, like ids, and returns the device at that index.
	 */
	private Device stored(String manufacturer, String library, String version, int index) throws Exception {
		manager.loadLibraries(PAScalCommonUtil.getLibrariesPath());
		return manager.findLibrary(manufacturer, library, version).getManufacturer().getDevices().getDevice().get(index);
	}
}
