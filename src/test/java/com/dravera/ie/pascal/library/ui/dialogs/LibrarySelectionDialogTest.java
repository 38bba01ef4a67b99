/*
 * Drives the library selection dialog without blocking the test thread. It installs two test
 * libraries, selects one in the shown table, moves it to the hidden side with " < " and confirms.
 * It then checks the hidden list stored in preferences and the view contents; a second round
 * brings everything back with ">>". The helpers find widgets by walking the dialog's controls and
 * fire SWT Selection events directly. After each OK the test raises the shared manager's refresh
 * flag before it reads the view contents.
 */
package com.dravera.ie.pascal.library.ui.dialogs;

import static com.dravera.ie.pascal.library.ui.TestLibraries.device;
import static com.dravera.ie.pascal.library.ui.TestLibraries.find;
import static com.dravera.ie.pascal.library.ui.TestLibraries.library;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravera.ie.pascal.library.service.FunctionType;
import com.dravera.ie.pascal.library.ui.TestEnvironment;
import com.dravera.ie.pascal.library.ui.TestLibraryView;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.ui.models.view.LibraryInformation;
import com.dravera.ie.pascal.library.ui.util.PreferenceLibraryListUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.Test;

/**
 * Hiding a library and showing it again (J6).
 */
public class LibrarySelectionDialogTest {

	/**
	 * Compared by equality both with the item data in the dialog's table and with the entries of
	 * the stored hidden list.
	 */
	private static final LibraryInformation SENSORS = new LibraryInformation("Sensors", "Acme", "1.0.0", true);

	private final LibraryViewManager manager = LibraryViewManager.getInstance();

	/**
	 * A new parent shell for each test instance; disposing it also disposes any dialog shells
	 * opened on it.
	 */
	private final Shell parent = new Shell(Display.getDefault());

	@After
	public void closeParent() {
		parent.dispose();
	}

	@Test
	public void hiddenLibraryLeavesTheViewUntilShownAgain() throws Exception {
		TestEnvironment.libraries(library("Acme", "Sensors", "1.0.0", device("d1", "Switch", "", FunctionType.INPUT, "UC1")),
				library("Beta", "Logic", "2.0.0", device("d3", "Motor", "", FunctionType.OUTPUT, "UC3")));

		LibrarySelectionDialog dialog = open();
		// The shown libraries are the right-hand table.
		select(tables(dialog.getShell()).get(1), SENSORS);
		// Button labels are matched exactly, so the spaces around "<" are part of the label.
		press(dialog.getShell(), " < ");
		ok(dialog);
		// Only the selected library should be hidden, so the list holds exactly this one entry.
		assertEquals(List.of(SENSORS), PreferenceLibraryListUtil.getInstance().getHiddenLibraries());
		manager.setRefreshLibraryContents(true);
		// Acme has no other library here, so its whole manufacturer node is expected to vanish
		// while Beta's stays.
		assertNull(find(manager.getLibraryContents(), "Acme"));
		assertNotNull(find(manager.getLibraryContents(), "Beta"));

		dialog = open();
		// ">>" moves every hidden library back, so the stored hidden list must end up empty.
		press(dialog.getShell(), ">>");
		ok(dialog);
		assertTrue(PreferenceLibraryListUtil.getInstance().getHiddenLibraries().isEmpty());
		manager.setRefreshLibraryContents(true);
		assertNotNull(find(manager.getLibraryContents(), "Acme", "Sensors"));
	}

	/**
	 * With blocking off, open() returns as soon as the shell is shown, so the test can drive the
	 * widgets itself.
	 */
	private LibrarySelectionDialog open() {
		LibrarySelectionDialog dialog = new LibrarySelectionDialog(parent);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/**
	 * close() runs whether or not okPressed threw, so the next open() always works on a new
	 * dialog.
	 */
	private static void ok(LibrarySelectionDialog dialog) {
		try {
			dialog.okPressed();
		} catch (IllegalStateException noWorkbench) {
			// refreshing the library view, the last step, needs the workbench
		}
		dialog.close();
	}

	/**
	 * setSelection does not notify listeners in SWT, so the Selection event is sent by hand to
	 * make the dialog react as it would to a click.
	 */
	private static void select(Table table, Object element) {
		TableItem[] items = table.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].getData().equals(element)) {
				table.setSelection(i);
				table.notifyListeners(SWT.Selection, null);
			}
		}
	}

	/**
	 * Every Button whose text equals the label gets the event; if none matches, nothing happens
	 * and no error is raised.
	 */
	private static void press(Composite parent, String label) {
		for (Control control : TestLibraryView.controls(parent)) {
			if (control instanceof Button && ((Button) control).getText().equals(label)) {
				control.notifyListeners(SWT.Selection, null);
			}
		}
	}

	/**
	 * Tables come back in the order TestLibraryView.controls yields them, and the test depends on
	 * index 1 being the shown-libraries table.
	 */
	private static List<Table> tables(Composite parent) {
		List<Table> tables = new ArrayList<>();
		for (Control control : TestLibraryView.controls(parent)) {
			if (control instanceof Table) {
				tables.add((Table) control);
			}
		}
		return tables;
	}
}
