/*
 * Checks that the device-set properties command, given a device set, a part-number flag and an
 * identifier through its context variables, opens the library dialog with that part number
 * selected and without an OK button. A runnable queued on the display before the command runs
 * finds the open dialog, records the selected identifier and the OK button's lookup, and closes
 * the dialog so the command can return.
 */
package com.dravera.ie.pascal.library.ui.commands;

import static com.dravera.ie.pascal.library.ui.LibraryDialogs.button;
import static com.dravera.ie.pascal.library.ui.LibraryDialogs.find;
import static com.dravera.ie.pascal.library.ui.LibraryDialogs.library;
import static com.dravera.ie.pascal.library.ui.LibraryDialogs.shellOf;
import static org.junit.Assert.assertEquals;

import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.ui.TestEnvironment;
import com.dravera.ie.pascal.library.ui.dialogs.AddEditLibraryDialog;
import com.dravera.ie.pascal.library.ui.models.dialogs.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

/**
 * The device-set properties another plug-in shows with the command's context variables.
 */
public class DeviceSetPropertiesViewCommandTest {

	/**
	 * Every context variable the command reads is named by this prefix plus its own suffix.
	 */
	private static final String PREFIX = "com.dravera.ie.pascal.library.ui.commands.deviceSetPropertiesView.";

	@Test
	public void partNumberOfADeviceSetIsShownReadOnlyAndPreselected() throws Exception {
		DeviceLibrary library = library("Acme", "Relays", true);
		TestEnvironment.libraries(library);
		// The default variable is a plain object; the command gets its input only from the named
		// variables added below.
		EvaluationContext context = new EvaluationContext(null, new Object());
		context.addVariable(PREFIX + "object.parameter", library.getManufacturer().getDevices());
		context.addVariable(PREFIX + "partnumber.parameter", Boolean.TRUE);
		context.addVariable(PREFIX + "partnumber.identifier", "SR-2");
		List<Object> seen = new ArrayList<>();
		// Queued before execute, which stays in the dialog until it closes, so the runnable runs
		// from the dialog's own event loop once it is shown.
		Display.getDefault().asyncExec(() -> {
			Shell shell = shellOf(AddEditLibraryDialog.class);
			// The finally block closes the dialog even when a lookup throws; otherwise execute
			// would never return and the test would hang.
			try {
				TreeItem selected = find(shell, Tree.class).getSelection()[0];
				seen.add(((Device) selected.getData()).getIdentifier());
				// A null here means the dialog has no OK button, which the assertion expects.
				seen.add(button(shell, IDialogConstants.OK_ID));
			} finally {
				((AddEditLibraryDialog) shell.getData()).close();
			}
		});

		new DeviceSetPropertiesViewCommand()
				.execute(new ExecutionEvent(null, Collections.emptyMap(), null, context));

		// the part number is preselected, and there is no OK that could save
		assertEquals(Arrays.asList("SR-2", null), seen);
	}
}
