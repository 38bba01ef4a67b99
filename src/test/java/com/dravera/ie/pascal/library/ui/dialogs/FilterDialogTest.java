/*
 * Drives the filter dialog against a store that holds one device with a use case, clicking its
 * buttons and check boxes through click and reading the resulting tree from
 * LibraryViewManager.getLibraryContents(). The steps depend on their order: Part numbers off first
 * hides the devices, Show use cases then brings back devices and use cases, and Defaults restores
 * the devices without use cases. The @After method puts the default filters back in both the
 * manager and the saved preferences, since both outlive this test.
 */
package com.dravera.ie.pascal.library.ui.dialogs;

import static com.dravera.ie.pascal.library.ui.TestLibraries.allKindsBut;
import static com.dravera.ie.pascal.library.ui.TestLibraries.device;
import static com.dravera.ie.pascal.library.ui.TestLibraries.find;
import static com.dravera.ie.pascal.library.ui.TestLibraries.library;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.service.FunctionType;
import com.dravera.ie.pascal.library.ui.TestEnvironment;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.ui.util.FilterUtil;
import com.dravera.ie.pascal.library.ui.util.LibraryElementType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/**
 * Filtering the library tree (J5): each tick applies at once, Show use cases forces Part numbers
 * on, Part numbers off clears Show archived and Show use cases, and Defaults ticks all but use
 * cases and keeps the dialog open.
 */
public class FilterDialogTest {

	/**
	 * Node names from the manufacturer down to the node the device d1 sits under, matching the
	 * library the test builds; append adds "d1" and "UC1" to reach deeper nodes.
	 */
	private static final String[] SWITCH = { "Acme", "Sensors", LibraryMessages.DeviceDialog_UseCase_Function_Input,
			"Buttons", "Switch" };

	private final LibraryViewManager manager = LibraryViewManager.getInstance();

	/**
	 * Runs after each test, even a failed one, so the live filters and the saved preference
	 * filters are both reset to every kind but use cases.
	 */
	@After
	public void defaultFilters() {
		manager.applyFilters(allKindsBut(LibraryElementType.UseCase));
		FilterUtil.getInstance().savePreferenceFilters(allKindsBut(LibraryElementType.UseCase));
	}

	@Test
	public void ticksFollowTheirRulesAndApplyAtOnce() throws Exception {
		TestEnvironment.libraries(library("Acme", "Sensors", "1.0.0", device("d1", "Switch", "Buttons", FunctionType.INPUT, "UC1")));
		Shell parent = new Shell(Display.getDefault());
		FilterDialog dialog = new FilterDialog(parent);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell shell = dialog.getShell();

		// With the defaults set, Part numbers starts ticked, so one click turns it off; that must
		// also clear Show archived and leave the Switch node without children.
		click(shell, LibraryMessages.PartNumber);
		assertFalse(box(shell, LibraryMessages.FilterDialog_ShowArchived).getSelection());
		assertTrue(find(manager.getLibraryContents(), SWITCH).getChildren().isEmpty());

		// Ticking Show use cases must tick Part numbers again, so d1 and its use case UC1 both
		// reappear under Switch.
		click(shell, LibraryMessages.FilterDialog_ShowUseCase);
		assertTrue(box(shell, LibraryMessages.PartNumber).getSelection());
		assertNotNull(find(manager.getLibraryContents(), append(SWITCH, "d1", "UC1")));

		// Defaults ticks Show archived and Part numbers and clears Show use cases without closing
		// the dialog; d1 is back and UC1 is hidden.
		click(shell, LibraryMessages.FilterDialog_DefaultsButton);
		assertFalse(shell.isDisposed());
		assertTrue(box(shell, LibraryMessages.FilterDialog_ShowArchived).getSelection() && box(shell, LibraryMessages.PartNumber).getSelection());
		assertFalse(box(shell, LibraryMessages.FilterDialog_ShowUseCase).getSelection());
		assertNotNull(find(manager.getLibraryContents(), append(SWITCH, "d1")));
		assertNull(find(manager.getLibraryContents(), append(SWITCH, "d1", "UC1")));

		// Apply is the button that closes the dialog here; the parent shell is disposed afterwards
		// by the test itself.
		click(shell, LibraryMessages.FilterDialog_ApplyButton);
		assertTrue(shell.isDisposed());
		parent.dispose();
	}

	/**
	 * Clicks the button or check box with that label as a user does.
	 */
	private static void click(Shell shell, String label) {
		Button box = box(shell, label);
		// Only a check box has its selection flipped before the event; a push button such as
		// Defaults or Apply just receives the Selection event.
		if ((box.getStyle() & SWT.CHECK) != 0) {
			box.setSelection(!box.getSelection());
		}
		try {
			// A null event makes SWT's notifyListeners build a fresh Event for the listeners.
			box.notifyListeners(SWT.Selection, null);
		} catch (IllegalStateException noWorkbench) {
			// refreshing the library view, the last step of a click, needs the workbench
		}
	}

	/**
	 * Depth-first search through the widget tree for a Button whose text equals the label exactly.
	 * Children are searched in order, so the first match wins, and null comes back when no button
	 * matches.
	 */
	private static Button box(Composite parent, String label) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Button && ((Button) child).getText().equals(label)) {
				return (Button) child;
			}
			if (child instanceof Composite) {
				Button box = box((Composite) child, label);
				if (box != null) {
					return box;
				}
			}
		}
		return null;
	}

	/**
	 * Returns a new array of path followed by more, leaving SWITCH unchanged: append(SWITCH, "d1",
	 * "UC1") gives seven names ending in Switch, d1, UC1.
	 */
	private static String[] append(String[] path, String... more) {
		String[] result = new String[path.length + more.length];
		System.arraycopy(path, 0, result, 0, path.length);
		System.arraycopy(more, 0, result, path.length, more.length);
		return result;
	}
}
