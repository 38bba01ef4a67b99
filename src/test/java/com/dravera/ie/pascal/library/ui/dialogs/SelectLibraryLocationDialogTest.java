/*
 * Opens the location dialog without blocking and watches the OK button as the path text changes.
 * The first test tries the temporary folder, a missing child of it, and the folder with a trailing
 * separator. The second fills the folder with a file that is not a library and presses OK. It then
 * expects the dialog to stay open, show the invalid-libraries message and disable OK. Each test
 * disposes its own parent shell at the end.
 */
package com.dravera.ie.pascal.library.ui.dialogs;

import static com.dravera.ie.pascal.library.ui.LibraryDialogs.button;
import static com.dravera.ie.pascal.library.ui.LibraryDialogs.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.ui.TestEnvironment;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Choosing the libraries location (J2), opened here behind the licence gate that offers it: a
 * typed folder is checked as it is typed, with or without a closing separator; OK on a folder of
 * invalid libraries keeps the dialog open with that error.
 */
public class SelectLibraryLocationDialogTest {

	/**
	 * The rule creates a new empty directory before each test and deletes it afterwards, so each
	 * test starts from an empty folder.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void typedFolderIsCheckedForExistence() throws Exception {
		TestEnvironment.install();
		Shell parent = new Shell(Display.getDefault());
		SelectLibraryLocationDialog dialog = new SelectLibraryLocationDialog(parent, "Location", "Location");
		dialog.setBlockOnOpen(false);
		dialog.open();
		Text path = find(dialog.getShell(), Text.class);

		// In SWT, setText fires the Text's modify listeners, so the dialog re-checks the path
		// before the button state is read.
		path.setText(folder.getRoot().getPath());
		assertTrue(button(dialog.getShell(), IDialogConstants.OK_ID).isEnabled());
		path.setText(new File(folder.getRoot(), "missing").getPath());
		assertFalse(button(dialog.getShell(), IDialogConstants.OK_ID).isEnabled());
		path.setText(folder.getRoot().getPath() + File.separator);
		assertTrue(button(dialog.getShell(), IDialogConstants.OK_ID).isEnabled());
		parent.dispose();
	}

	@Test
	public void okOnInvalidLibrariesKeepsTheDialogOpenWithTheError() throws Exception {
		TestEnvironment.install();
		// The file carries the library extension, but its content is plain text, so it cannot be
		// read as a library.
		File bad = folder.newFile("Broken_1.0.0.xmi");
		Files.write(bad.toPath(), "no library".getBytes());
		Shell parent = new Shell(Display.getDefault());
		SelectLibraryLocationDialog dialog = new SelectLibraryLocationDialog(parent, "Location", "Location");
		dialog.setBlockOnOpen(false);
		dialog.open();
		find(dialog.getShell(), Text.class).setText(folder.getRoot().getPath() + File.separator);

		// JFace's getShell() returns null once a window is closed, so a non-null shell afterwards
		// shows that OK did not close the dialog.
		dialog.okPressed();

		assertNotNull(dialog.getShell());
		assertEquals(LibraryMessages.SelectLibraryLocationDialog_Path_Contains_Invalid_Libraries, dialog.getMessage());
		assertFalse(button(dialog.getShell(), IDialogConstants.OK_ID).isEnabled());
		parent.dispose();
	}
}
