package com.dravera.ie.pascal.common;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Access to the display of the workbench.
 */
public final class PAScalDisplay {

	private PAScalDisplay() {
	}

	/**
	 * Returns the display of the user interface; may be called from any thread (for example to
	 * post work with asyncExec).
	 */
	public static Display getDisplay() {
		// Display.getDefault creates the display on the calling thread when none exists yet, so
		// the first call has to come from the UI thread.
		return Display.getDefault();
	}

	/**
	 * Returns the active shell, or null when no shell of the program has the focus. UI thread only.
	 */
	public static Shell getActiveShell() {
		return getDisplay().getActiveShell();
	}
}
