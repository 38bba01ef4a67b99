package com.dravera.ie.pascal.common.util;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Access to the active page and part of the running workbench (UI thread).
 */
public final class WorkbenchUtil {

	private WorkbenchUtil() {
	}

	/**
	 * Returns the active page of the active window, or null when there is none.
	 */
	public static IWorkbenchPage getActivePageFromWorkbench() {
		// getWorkbench throws when no workbench runs; the active window is null, for example, off
		// the UI thread.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return window == null ? null : window.getActivePage();
	}

	/**
	 * Returns the active part of the active page, or null when there is none.
	 */
	public static IWorkbenchPart getActivePartFromWorkbench() {
		IWorkbenchPage page = getActivePageFromWorkbench();
		return page == null ? null : page.getActivePart();
	}
}
