/*
 * Provides a search dialog that looks up a pattern in the tree of the library view open in the
 * active workbench page, keeps a history of past patterns in its drop-down, and shows a "no
 * results" message in that view's status line. createControl builds the area, then createSearch
 * and constructTextSearchForLibraries set up the combo, its history and one QuickFind. A search
 * runs when a history entry is selected or Find is pressed (okPressed to searchMatch), and F3 or a
 * repeated pattern steps to the next match. The field lastText is shared by the listeners and
 * searchMatch to tell a new pattern from one already searched, and _button_find must be created in
 * createButtonsForButtonBar before any key release reaches updateFindButtonStatus.
 */
package com.dravera.ie.pascal.library.ui.dialogs;

import com.dravera.ie.pascal.common.presentaion.dialog.PilzCustomDialog;
import com.dravera.ie.pascal.common.presentaion.layout.PilzGridLayoutFactory;
import com.dravera.ie.pascal.common.presentaion.statusLine.StatusLineContributionItem;
import com.dravera.ie.pascal.common.resources.CommonMessages;
import com.dravera.ie.pascal.help.PAScalHelpHandler;
import com.dravera.ie.pascal.library.ui.dialogs.provider.HistoryContentProvider;
import com.dravera.ie.pascal.library.ui.search.QuickFind;
import com.dravera.ie.pascal.library.ui.views.LibraryView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/*
 * Dialog to search pou's by name
 */
public class FindComponentDialog extends PilzCustomDialog
{

    /**
     * Default OK button labelled as Find, enabled only while the combo holds text.
     */
    public Button _button_find;

    /** Search value list */
    private CCombo combo_search;
    private ComboViewer comboViewer_search;

    /**
     * Past search strings, whose list is the combo viewer's input, so new entries show after the
     * viewer is refreshed.
     */
    private HistoryContentProvider _historyContent;
    /**
     * Kept for the dialog's life so F3 and repeated Find presses step through the results of the
     * last search.
     */
    private QuickFind _libraryQuickFind;
    /**
     * Status line item found by the id "SRCF_WARNING"; it stays null until a search has run, hence
     * the null checks before it is cleared.
     */
    private StatusLineContributionItem contribution;
    /**
     * Pattern of the last search run, compared ignoring case, so "Timer" after "timer" counts as
     * the same pattern and steps to the next match.
     */
    private String lastText;
    private boolean lastTextCheck = true;
    /**
     * Holds the search controls and takes the focus after each search.
     */
    protected Composite compo;

    public FindComponentDialog(Shell parentShell) {
        super(parentShell, CommonMessages.FindComponent_Dialog_Title, CommonMessages.LibrarySearch_Search);

    }

    protected void createControl(Composite parent)
    {
        FormToolkit toolkit = new FormToolkit(parent.getShell().getDisplay());
        // The toolkit is disposed with the parent so its resources are released when the dialog
        // closes.
        parent.addDisposeListener(event -> toolkit.dispose());

        Composite client = new Composite(parent, SWT.NONE);
        GridLayout clientLayout = PilzGridLayoutFactory.getGridLayoutZero();
        clientLayout.marginWidth = 0;
        clientLayout.marginHeight = 0;
        client.setLayout(clientLayout);
        client.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Create Attributes
        createSearch(client, toolkit);

        setMessage(CommonMessages.FindComponentDialog_Description, DialogPage.INFORMATION);
        helpSystem = PlatformUI.getWorkbench().getHelpSystem();
        setHelpAvailable(true);
        // Opens the context help page for the library search dialog when the user asks for help.
        parent.addHelpListener(new HelpListener() {

            public void helpRequested(HelpEvent e)
            {
                PAScalHelpHandler.getInstance().launchContextSensitiveHelp("DIA_LIBRARY_SEARCH");
            }

        });
    }

    protected void createSearch(Composite client, FormToolkit toolkit)
    {
        // Create the Quick Find composite
        compo = toolkit.createComposite(client);
        compo.setLayout(new TableWrapLayout());
        compo.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout gridLayout_attributes = PilzGridLayoutFactory.getGridLayoutHolder();
        gridLayout_attributes.numColumns = 1;
        // This grid layout replaces the TableWrapLayout set above and is the one in effect.
        compo.setLayout(gridLayout_attributes);

        // Create the search combo
        constructTextSearchForLibraries(compo, toolkit);
    }

    /**
     * <p>
     * Method to construct the search combo viewer.
     * </p>
     * 
     * @param composite
     * @param toolkit
     */
    protected void constructTextSearchForLibraries(Composite composite, FormToolkit toolkit)
    {
        _libraryQuickFind = new QuickFind();
        _historyContent = new HistoryContentProvider("QuickFind");

        // Text search
        combo_search = new CCombo(composite, SWT.DROP_DOWN | SWT.BORDER);
        GridData gd_combo_search = new GridData(GridData.FILL_HORIZONTAL);
        combo_search.setLayoutData(gd_combo_search);
        combo_search.setText("");

        combo_search.setToolTipText(CommonMessages.LibrarySearch_Textsearch_Tooltip);

        comboViewer_search = new ComboViewer(combo_search);
        comboViewer_search.setContentProvider(new ArrayContentProvider());
        // The viewer shows the history list itself, so adding to the history and calling refresh
        // updates the drop-down.
        comboViewer_search.setInput(_historyContent.getHistory());

        comboViewer_search.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event)
            {
                ISelection selection = event.getSelection();
                // Ignores events with nothing selected, such as those raised when the viewer
                // content changes.
                if (selection.isEmpty())
                    return;

                IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.dravera.ie.pascal.library.ui.views.LibraryView");
                // When the library view is not open in the active page the selection does nothing.
                if (view == null)
                {
                    return;
                }
                LibraryView libraryView = (LibraryView) view;
                TreeViewer libraryViewer = libraryView.getTreeViewer();

                // Clears any earlier result before searching the tree for the selected pattern.
                _libraryQuickFind.clearResult(libraryViewer);
                _libraryQuickFind.performTextsearchInTree(libraryViewer, 0, combo_search.getText());
                // Records the pattern so keyReleased and searchMatch treat it as already searched.
                lastText = combo_search.getText();

                IStatusLineManager statusLineManager = libraryView.getActionBars().getStatusLineManager();
                contribution = (StatusLineContributionItem) statusLineManager.find("SRCF_WARNING");

                // selectFirstMatch returns false when nothing matched; the status line then shows
                // the no-results text, otherwise it is cleared.
                if (!_libraryQuickFind.selectFirstMatch())
                {
                    contribution.setErrorText(CommonMessages.LibrarySearch_No_Results_Found);
                }
                else
                    contribution.setErrorText("");

                // Refreshes the drop-down so history changes show.
                comboViewer_search.refresh();
                updateFindButtonStatus();
                // Set focus again to enter valid pattern
                compo.setFocus();
            }
        });
        combo_search.addKeyListener(new KeyListener() {

            public void keyPressed(KeyEvent e)
            {
                // F3 steps to the next match of the current search without running it again.
                if (e.keyCode == Action.findKeyCode("F3"))
                {
                    selectNextMatch();
                    compo.setFocus();
                }
            }

            public void keyReleased(KeyEvent e)
            {
                if (lastTextCheck)
                    lastTextCheck = false;

                // It is already processed in selectionChanged, so no need to do
                if (combo_search.getText().equalsIgnoreCase(lastText))
                    return;

                updateFindButtonStatus();

            }

        });
    }

    public void searchMatch()
    {
        // Add previous selected item to history
        if (combo_search.getText().isEmpty())
            // return because empty string is not needed to add to history
            return;

        // Pressing Find twice with "Timer" runs the search on the first press, which sets
        // lastText, and only steps to the next match on the second.
        if (combo_search.getText().equalsIgnoreCase(lastText))
        {
            // If we use find button, lastText is already added to history
            // So select next match then
            selectNextMatch();
            return;
        }

        // A new pattern is stored in the history and in lastText before the search, so a later
        // press with the same text steps instead of searching again.
        _historyContent.addStringToHistory(combo_search.getText());
        lastText = combo_search.getText();

        IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.dravera.ie.pascal.library.ui.views.LibraryView");
        if (view == null)
        {
            return;
        }

        LibraryView libraryView = (LibraryView) view;
        TreeViewer libraryViewer = libraryView.getTreeViewer();

        _libraryQuickFind.performTextsearchInTree(libraryViewer, 0, combo_search.getText());

        IStatusLineManager statusLineManager = libraryView.getActionBars().getStatusLineManager();
        contribution = (StatusLineContributionItem) statusLineManager.find("SRCF_WARNING");

        if (!_libraryQuickFind.selectFirstMatch())
        {
            contribution.setErrorText(CommonMessages.LibrarySearch_No_Results_Found);
        }
        else
            contribution.setErrorText("");

        // Puts the newest history entry back into the combo after the search.
        combo_search.setText(_historyContent.getLastHistoryEntry());

    }

    public void selectNextMatch()
    {
        // Nothing to search for with an empty string
        if (combo_search.getText().isEmpty())
            return;

        // QuickFind steps within the results of the last search it ran.
        _libraryQuickFind.selectNextMatch();

    }

    public boolean isTextEntered()
    {
        // Any non-empty text counts, including only spaces.
        if (combo_search.getText().isEmpty())
            return false;
        else
            return true;
    }

    @Override
    public Point getInitialSize()
    {
        // Fixed starting size in pixels.
        return new Point(480, 220);
    }

    @Override
    protected void okPressed()
    {
        // super.okPressed is not called, so the dialog stays open for further searches.
        searchMatch();
        compo.setFocus();
    }

    @Override
    protected void cancelPressed()
    {
        // Clears the no-results message so it does not stay in the library view's status line
        // after the dialog closes.
        if (contribution != null)
            contribution.setErrorText("");
        super.cancelPressed();
    }

    protected void createButtonsForButtonBar(Composite parent)
    {
        // Created as the default button, so pressing Enter runs Find; it starts disabled because
        // the combo is empty.
        _button_find = createButton(parent, IDialogConstants.OK_ID, CommonMessages.LibrarySearch_Search, true);
        updateFindButtonStatus(false);

        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    /**
     * <p>
     * Updates the status of the buttons.
     * </p>
     */
    private void updateFindButtonStatus()
    {

        if (isTextEntered())

            updateFindButtonStatus(true);
        else
        {
            // With the combo emptied, any no-results message from the last search is cleared as
            // well.
            if (contribution != null)
                contribution.setErrorText("");

            updateFindButtonStatus(false);
        }

    }

    private void updateFindButtonStatus(boolean enable)
    {
        _button_find.setEnabled(enable);
    }

    /**
     * Set from the workbench in createControl.
     */
    IWorkbenchHelpSystem helpSystem = null;

    @Override
    protected int getShellStyle()
    {
        // Only title, close and border trim with no modality flag, so the shell is modeless,
        // letting the library view be used while it is open, and cannot be resized.
        return SWT.DIALOG_TRIM;
    }

}
