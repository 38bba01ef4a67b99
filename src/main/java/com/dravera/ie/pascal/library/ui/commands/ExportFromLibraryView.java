/*
 * Base handler for export actions started from the library view. A subclass stores the id of the
 * real export command with setCommandId and then calls execute. execute looks that command up and
 * runs it with the library selected in the view as the context's default variable. getLibrary
 * supplies that library, and execute uses an empty list when there is none.
 */
package com.dravera.ie.pascal.library.ui.commands;

import com.dravera.ie.pascal.common.util.WorkbenchUtil;
import com.dravera.ie.pascal.library.ui.models.view.LibraryInformation;
import com.dravera.ie.pascal.library.ui.views.LibraryView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Basic class for export commands executed from library view
 */
public class ExportFromLibraryView extends AbstractHandler {

    /**
     * Id of the command that execute forwards to, which must be set before execute runs, as the
     * subclasses do at the start of their own execute.
     */
    private String commandId;

    /**
     * Get selected library instance
     */
    protected LibraryInformation getLibrary() {

        // The view is found by its id on the active workbench page, and its tree viewer gives the
        // current selection.
        IWorkbenchPage activePage = WorkbenchUtil.getActivePageFromWorkbench();
        LibraryView view = (LibraryView) activePage.findView("com.dravera.ie.pascal.library.ui.views.LibraryView");
        ISelection selection = view.getTreeViewer().getSelection();
        // Returns null unless exactly one library node is selected.
        if (selection.isEmpty() || !(selection instanceof TreeSelection)) {
            return null;
        }

        TreeSelection treeSele = (TreeSelection) selection;
        if (treeSele.size() == 1 && treeSele.getFirstElement() instanceof LibraryInformation) {
            return (LibraryInformation) treeSele.getFirstElement();
        }
        return null;
    }

    protected void setCommandId(String commandId) {
        this.commandId = commandId;
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {

        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);

        // lookup the command
        ICommandService cmdService = window.getService(ICommandService.class);
        Command cmd = cmdService.getCommand(commandId);

        // create a list of parameters
        List<Parameterization> parameters = new ArrayList<Parameterization>();
        // The target command runs without parameters, because the parameter list is always empty.
        ParameterizedCommand pc = new ParameterizedCommand(cmd,
                parameters.toArray(new Parameterization[parameters.size()]));

        IHandlerService handlerService = window.getService(IHandlerService.class);
        // Without a selected library the target handler finds no LibraryInformation (an empty list).
        LibraryInformation library = getLibrary();
        // The library is the default variable, with no parent context, so a handler that checks
        // getDefaultVariable for LibraryInformation, as getLibraryFromExecutionEvent does, treats
        // the empty list as no library.
        IEvaluationContext context = new EvaluationContext(null, library != null ? library : Collections.emptyList());
        try {
            // No trigger event is passed, so the command runs only against the context built here.
            return handlerService.executeCommandInContext(pc, null, context);

        } catch (Exception e) {
            // Any execution failure is handed on to the caller of this command.
            throw new ExecutionException(e.getMessage(), e);
        }
    }
}
