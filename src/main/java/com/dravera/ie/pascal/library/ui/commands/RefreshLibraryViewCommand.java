package com.dravera.ie.pascal.library.ui.commands;

import com.dravera.ie.pascal.library.common.LibraryCommonUtil;
import com.dravera.ie.pascal.library.exception.LibraryException;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.ui.views.LibraryView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The command handler to load the libraries of a path and refresh the library view. 
 * 
 */
public class RefreshLibraryViewCommand extends AbstractHandler {

	/**
	 * <p>
	 * Loads the libraries from the given path and refreshes the LibraryView.
	 * </p>
	 * <p>
	 * The command has a parameter with key <code>com.dravera.ie.pascal.library.ui.commands.refreshLibraryView.libraryPath</code>
	 * holding the libraries path.
	 * </p> 
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		/* Load library data*/
		try{
			// Both the path setter and the loader below receive this value unchecked. It is null
			// when the parameter is absent.
			String projectPath = event.getParameter("com.dravera.ie.pascal.library.ui.commands.refreshLibraryView.libraryPath"); //$NON-NLS-1$
			// sets the path
			LibraryCommonUtil.setLibrariesPath(projectPath);
			// loads the libraries of the path
			LibraryViewManager.getInstance().loadLibraries(projectPath);
		} catch(LibraryException ex){
			// ignored, the view is refreshed anyway
		}
		
        // reload the library view of a workbench
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// There is no active window when no workbench window has focus. In that case the reload
		// still happened, but the view is not refreshed.
		if (activeWorkbenchWindow != null) {
			IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
			IViewPart libraryView = activePage == null ? null
					: activePage.findView("com.dravera.ie.pascal.library.ui.views.LibraryView"); //$NON-NLS-1$
			// Does nothing without an active page or if the view is not open.
			if (libraryView instanceof LibraryView) {
				((LibraryView)libraryView).refresh();
			}
		}
		return null;
	}
}
