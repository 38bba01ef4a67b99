/*
 * Runs the library workbench as an Equinox application: start creates the display, runs the
 * workbench until it exits and maps its return code to an application exit code, and stop closes a
 * running workbench. The anonymous advisors open the library perspective first and give each
 * window a status line, a menu bar and a cool bar.
 */
package com.dravera.ie.pascal.library.ui.application;

import com.dravera.ie.pascal.common.presentaion.statusLine.StatusLineContributionItem;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Starts the workbench with the library perspective.
 */
public class LibraryApplication implements IApplication {

	/**
	 * Id of the status line item that the quick find writes its warnings to.
	 */
	private static final String STATUS_LINE_WARNING_ID = "SRCF_WARNING"; //$NON-NLS-1$

	@Override
	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			int code = PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {

				@Override
				public String getInitialWindowPerspectiveId() {
					return LibraryPerspective.ID;
				}

				@Override
				public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
					configurer.setShowStatusLine(true);
					configurer.setShowMenuBar(true);
					configurer.setShowCoolBar(true);
					return new WorkbenchWindowAdvisor(configurer) {

						@Override
						public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer actionBarConfigurer) {
							return new ActionBarAdvisor(actionBarConfigurer) {

								@Override
								protected void fillMenuBar(IMenuManager menuBar) {
									// The menu bar gets only the additions marker, so its menus
									// come from contributions placed in that group.
									menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
								}

								@Override
								protected void fillStatusLine(IStatusLineManager statusLine) {
									// Each window's status line gets its own item under the
									// warning id.
									statusLine.add(new StatusLineContributionItem(STATUS_LINE_WARNING_ID));
								}
							};
						}
					};
				}
			});
			// RETURN_RESTART from the workbench becomes EXIT_RESTART so the platform starts the
			// application again; any other code ends with EXIT_OK.
			return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			// Disposed in finally so the display is released even when the workbench throws.
			display.dispose();
		}
	}

	@Override
	public void stop() {
		if (PlatformUI.isWorkbenchRunning()) {
			Display display = PlatformUI.getWorkbench().getDisplay();
			// stop may be called from a thread other than the UI thread, so the close runs
			// synchronously on the workbench display.
			display.syncExec(() -> PlatformUI.getWorkbench().close());
		}
	}
}
