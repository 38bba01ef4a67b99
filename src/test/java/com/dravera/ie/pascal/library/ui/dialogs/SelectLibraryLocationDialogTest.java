package com.dravera.ie.pascal.library.ui.dialogs;

import static com.dravera.ie.pascal.library.ui.LibraryDialogs.button;
import static com.dravera.ie.pascal.library.ui.LibraryDialogs.find;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravera.ie.pascal.library.ui.TestEnvironment;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Choosing the libraries location (J2), opened here behind the licence gate that offers it: a
 * typed folder is checked as it is typed, with or without a closing separator.
 */
public class SelectLibraryLocationDialogTest {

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

		path.setText(folder.getRoot().getPath());
		assertTrue(button(dialog.getShell(), IDialogConstants.OK_ID).isEnabled());
		path.setText(new File(folder.getRoot(), "missing").getPath());
		assertFalse(button(dialog.getShell(), IDialogConstants.OK_ID).isEnabled());
		path.setText(folder.getRoot().getPath() + File.separator);
		assertTrue(button(dialog.getShell(), IDialogConstants.OK_ID).isEnabled());
		parent.dispose();
	}
}
