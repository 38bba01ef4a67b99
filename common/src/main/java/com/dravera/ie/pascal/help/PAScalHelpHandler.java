package com.dravera.ie.pascal.help;

import com.dravera.ie.pascal.common.PilzCommonPlugin;

import org.eclipse.ui.PlatformUI;

/**
 * Opens context help for the dialogs and views.
 */
public final class PAScalHelpHandler {

	private static final PAScalHelpHandler INSTANCE = new PAScalHelpHandler();

	private PAScalHelpHandler() {
	}

	public static PAScalHelpHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Hands the context to the workbench help system. The ids the callers pass (such as
	 * "DIA_LIBRARY_SEARCH") are unqualified; help contexts register them for this bundle, so the
	 * id is qualified with its symbolic name. An id without registered help shows nothing.
	 */
	public void launchContextSensitiveHelp(String contextId) {
		// Example: "DIA_LIBRARY_SEARCH" becomes PLUGIN_ID followed by ".DIA_LIBRARY_SEARCH". This
		// needs a running workbench.
		PlatformUI.getWorkbench().getHelpSystem().displayHelp(PilzCommonPlugin.PLUGIN_ID + "." + contextId); //$NON-NLS-1$
	}
}
