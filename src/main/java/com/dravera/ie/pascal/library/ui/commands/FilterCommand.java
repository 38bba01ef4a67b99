/*
 * Toolbar handler that opens the filter dialog and keeps the toolbar item's icon and tooltip in
 * step with the filter state held by the shared FilterUtil instance.
 */
package com.dravera.ie.pascal.library.ui.commands;

import com.dravera.ie.pascal.common.PAScalDisplay;
import com.dravera.ie.pascal.library.ui.LibraryUIPlugin;
import com.dravera.ie.pascal.library.ui.dialogs.FilterDialog;
import com.dravera.ie.pascal.library.ui.util.FilterUtil;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

/**
 * The <tt> {@link FilterCommand} </tt> executes the filter option in the
 * toolbar
 */
public class FilterCommand extends AbstractHandler implements IElementUpdater {

    /**
     * Singleton fetched once per handler instance, from which updateElement reads the current
     * filter state.
     */
    private final FilterUtil util = FilterUtil.getInstance();

    public FilterCommand() {
    }

    public static final String COMMAND_ID = "com.dravera.ie.pascal.library.ui.command.Filter";

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Opening filter dialog
        FilterDialog filterDialog = new FilterDialog(PAScalDisplay.getDisplay().getActiveShell());
        // Because the dialog blocks, execute returns only after it closes.
        filterDialog.setBlockOnOpen(true);
        filterDialog.open();

        return null;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void updateElement(UIElement element, Map parameters) {

        // Update filter icon
        if (util.isLibraryTreeFiltered()) {
            element.setIcon(LibraryUIPlugin.getImageDescriptor("icons/app/10-filter_apply.png"));
        } else {
            element.setIcon(LibraryUIPlugin.getImageDescriptor("icons/app/09-filter.png"));
        }

        // Update tool tip text
        element.setTooltip(util.getAppliedFiltersToolTip());
    }

}
