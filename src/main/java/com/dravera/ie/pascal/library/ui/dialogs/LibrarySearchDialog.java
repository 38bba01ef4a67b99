/*
 * Collects a search parameter and a value for library elements, then hands them to a background
 * search whose results appear in a result view. The parameter combo is read-only and filled once.
 * Choosing a parameter either switches the value combo to a fixed read-only list or back to
 * editable free text backed by the search history. Each edit of the value re-runs validation,
 * which enables or disables the Search (OK) button and sets the info or error message. On OK the
 * value is normalised, stored in the history and passed with the parameter to a scheduled
 * LibrarySearchJob.
 */
package com.dravera.ie.pascal.library.ui.dialogs;

import com.dravera.ie.pascal.common.presentaion.dialog.PilzTitleAreaDialog;
import com.dravera.ie.pascal.common.resources.CommonMessages;
import com.dravera.ie.pascal.help.PAScalHelpHandler;
import com.dravera.ie.pascal.library.ui.dialogs.provider.HistoryContentProvider;
import com.dravera.ie.pascal.library.ui.dialogs.provider.ParameterContentProvider;
import com.dravera.ie.pascal.library.ui.dialogs.provider.SearchValueContentProvider;
import com.dravera.ie.pascal.library.ui.search.LibrarySearchJob;
import com.dravera.ie.pascal.library.ui.search.LibrarySearchJobListener;
import com.dravera.ie.pascal.library.ui.views.LibrarySearchResultView;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.AbstractListViewer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog to search for Library elements
 * 
 *
 */
public class LibrarySearchDialog extends PilzTitleAreaDialog {

	/**
	 * the id for the library search dialog
	 */
	public static final String ID = "com.dravera.ie.pascal.emf.library.librarySearch";

	/**
	 * paraContProvider supplies the parameter entries; searchValContProvider decides through
	 * checkLimitation whether a parameter gets a fixed value list, and supplies that list.
	 */
	private final ParameterContentProvider paraContProvider;
	private final SearchValueContentProvider searchValContProvider;

	private CCombo comboParameter;
	private CCombo comboValue;

	private StructuredViewer viewerParameter;
	private StructuredViewer viewerSearchValue;

	/**
	 * Reused content providers: providerParameter feeds the parameter combo and
	 * providerSearchValue the fixed value lists, while the history list gets a new
	 * ArrayContentProvider each time it is shown.
	 */
	private final ArrayContentProvider providerParameter;
	private final ArrayContentProvider providerSearchValue;

	/**
	 * The history is keyed by the name passed in the constructor. okPressed adds each submitted
	 * value to it, and both the initial setup and the free-text branch show it in the value combo.
	 */
	private final HistoryContentProvider providerHistory;

	private Button _button_search;

	/**
	 * validateSearchValue rejects inputs containing either doubled separator before any number
	 * parsing.
	 */
	private final String TWO_COMMAS = ",,";
	private final String POINT = ".";
	private final String TWO_POINTS = "..";

	/**
	 * Prefixes and fixed values that getSearchValueText uses to build the submitted value for the
	 * PL and SILCL parameters.
	 */
	private final String PL_STRING = "PL_";
	private final String NO_PL_STRING = "PL_na";
	private final String SIL_STRING = "SIL_";
	private final String NO_SIL_STRING = "SIL_na";

	/**
	 * Creates a library search dialog
	 * 
	 * @param parentShell
	 */
	public LibrarySearchDialog(final Shell parentShell) {
		super(parentShell, CommonMessages.LibrarySearch_Shell_Title, CommonMessages.LibrarySearch_Library_Search);

		paraContProvider = new ParameterContentProvider();
		searchValContProvider = new SearchValueContentProvider();
		providerHistory = new HistoryContentProvider("LibrarySearch"); // NON-NLS-1
		providerParameter = new ArrayContentProvider();
		providerSearchValue = new ArrayContentProvider();

	}

	@Override
	protected Control createPilzDialogArea(final Composite parent) {

		// One tab holds the whole form. The child composite gets no layout, so the setBounds pixel
		// positions place the labels and combos.
		final TabFolder searchFolder = new TabFolder(parent, SWT.NONE);
		searchFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		final Composite searchComp = new Composite(searchFolder, SWT.NONE);

		final Label labelParameter = new Label(searchComp, SWT.NONE);
		labelParameter.setBounds(10, 20, 200, 20);
		labelParameter.setText(CommonMessages.LibrarySearch_Parameter);

		final Label labelValue = new Label(searchComp, SWT.NONE);
		labelValue.setBounds(10, 80, 400, 20);
		labelValue.setText(CommonMessages.LibrarySearch_Search_value);

		comboParameter = new CCombo(searchComp, SWT.BORDER | SWT.DROP_DOWN);
		comboParameter.setBounds(10, 40, 300, 20);
		comboParameter.setLayoutData(new GridData(SWT.TOP, SWT.LEFT, true, true, 2, 1));
		// The parameter can only be picked from the list, never typed.
		comboParameter.setEditable(false);
		comboParameter.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		comboParameter.setVisibleItemCount(10);

		comboValue = new CCombo(searchComp, SWT.BORDER | SWT.DROP_DOWN);
		comboValue.setBounds(10, 100, 300, 20);
		comboValue.setLayoutData(new GridData(SWT.TOP, SWT.LEFT, true, true, 2, 1));
		comboValue.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		viewerParameter = new ComboViewer(comboParameter);
		viewerParameter.setContentProvider(providerParameter);
		// The first parameter entry is preselected below, so this content must not be empty, or
		// getElementAt(0) returns null and the toString call fails.
		viewerParameter.setInput(paraContProvider.getParameterContent());

		viewerSearchValue = new ComboViewer(comboValue);
		viewerSearchValue.setContentProvider(new ArrayContentProvider());
		viewerSearchValue.setInput(providerHistory.getHistory());

		comboParameter.setText(((AbstractListViewer) viewerParameter).getElementAt(0).toString());
		// The modify listener is registered only after this line, so clearing the text here does
		// not run setSearchButton, and the Search button stays disabled as created.
		comboValue.setText(""); //NON-NLS-1

		viewerParameter.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(final SelectionChangedEvent event) {

				final ISelection selection = event.getSelection();

				// A false result means the parameter has a fixed set of values. The value combo
				// becomes read-only, shows that set and preselects its first entry, and that
				// setText fires the modify listener so the button state is recomputed. Otherwise
				// the fixed content is cleared and the combo returns to editable free text over
				// the history, keeping whatever text it already had.
				if (!searchValContProvider.checkLimitation(selection.toString())) {
					comboValue.setEditable(false);
					viewerSearchValue.setContentProvider(providerSearchValue);
					viewerSearchValue.setInput(searchValContProvider.getSearchValueContent());
					comboValue.setText(((AbstractListViewer) viewerSearchValue).getElementAt(0).toString());
					setDefaultMessage();

				} else {
					comboValue.setEditable(true);
					searchValContProvider.deleteSearchContent();
					viewerSearchValue.setContentProvider(new ArrayContentProvider());
					viewerSearchValue.setInput(providerHistory.getHistory());
					setDefaultMessage();
				}
			}
		});

		comboValue.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				setSearchButton();
			}

		});

		final TabItem searchTab = new TabItem(searchFolder, SWT.NONE);
		searchTab.setText(CommonMessages.LibrarySearch_Library_Search);
		searchTab.setControl(searchComp);

		return parent;

	}

	@Override
	protected Control createContents(final Composite parent) {
		// The message is set after super.createContents because the title area that shows it
		// exists only then.
		final Control contents = super.createContents(parent);
		setDefaultMessage();

		parent.addHelpListener(new HelpListener() {

			/*
			 * (non-Javadoc)
			 * @see org.eclipse.swt.events.HelpListener#helpRequested(org.eclipse.swt.events.HelpEvent)
			 */
			@Override
			public void helpRequested(final HelpEvent e) {
				// Pressing help on the dialog opens context help under this id.
				PAScalHelpHandler.getInstance().launchContextSensitiveHelp("DIA_LIBRARY_SEARCH_ADVANCED");
			}
		});

		return contents;
	}

	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);

		// Fixed size, which initializeBounds then centers.
		shell.setSize(450, 400);

	}

	@Override
	protected void initializeBounds() {
		super.initializeBounds();

		// Get the  monitor
		final Shell shell = getShell();
		// Centers on the monitor that holds the shell. For example, a 1920x1080 monitor at (0,0)
		// and a 450x400 dialog give x = (1920-450)/2 = 735 and y = (1080-400)/2 = 340.
		final Monitor primary = shell.getMonitor();

		// Get the bounds of the screen
		final Rectangle bounds = primary.getBounds();

		// Get the bounds of the dialog
		final Rectangle rect = shell.getBounds();

		// Calculate the position for center the dialog
		final int x = bounds.x + (bounds.width - rect.width) / 2;
		final int y = bounds.y + (bounds.height - rect.height) / 2;
		shell.setLocation(x, y);
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {

		// The Search button uses the OK id, so pressing it runs okPressed. It is the default
		// button but starts disabled until setSearchButton accepts a value.
		_button_search = createButton(parent, IDialogConstants.OK_ID, CommonMessages.LibrarySearch_Search, true);
		_button_search.setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

	}

	@Override
	protected void okPressed() {

		// The converted value goes to the history and the job, while the raw combo text is kept
		// for the result view's tooltip.
		final String searchValue = getSearchValueText();
		final String toolTipSearchValue = comboValue.getText();

		providerHistory.addStringToHistory(searchValue);

		try {
			// Opens or activates the result view by id. The cast requires that view to be a
			// LibrarySearchResultView.
			final IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView("com.dravera.ie.pascal.Library.search.resultView"); //NON-NLS-1
			final LibrarySearchResultView searchView = (LibrarySearchResultView) view;

			final String searchParameter = comboParameter.getText();

			final LibrarySearchJob searchJob = new LibrarySearchJob("Search job", searchParameter, searchValue); //NON-NLS-1

			searchView.updateToolTipAndText(searchParameter, toolTipSearchValue);

			final LibrarySearchJobListener jobListener = new LibrarySearchJobListener(searchView);
			searchJob.addJobListener(jobListener);
			// The listener is attached before scheduling, so it receives the job's events from the
			// start.
			searchJob.schedule();

		} catch (final Exception e) {
			// Any failure here is only printed; the dialog still closes below.
			e.printStackTrace();
		}

		super.okPressed();
	}

	/**
	 * Builds the value sent to the search. For PL and SILCL, compared ignoring case, the
	 * no-correspondence entry maps to NO_PL_STRING or NO_SIL_STRING, and any other value gets the
	 * PL_ or SIL_ prefix, so PL with value d gives PL_d. For all other parameters, commas become
	 * points, so 0,5 becomes 0.5.
	 */
	private String getSearchValueText() {

		String searchValue = comboValue.getText();
		final String searchParameter = comboParameter.getText();

		if (searchParameter.equalsIgnoreCase(CommonMessages.LibrarySearch_PL)) {
			if (searchValue.equalsIgnoreCase(CommonMessages.LibrarySearch_No_Correspondence)) {
				searchValue = NO_PL_STRING;
			} else {
				searchValue = PL_STRING + searchValue;
			}
		} else if (searchParameter.equalsIgnoreCase(CommonMessages.LibrarySearch_SILCL)) {
			if (searchValue.equalsIgnoreCase(CommonMessages.LibrarySearch_No_Correspondence)) {
				searchValue = NO_SIL_STRING;
			} else {
				searchValue = SIL_STRING + searchValue;
			}
		} else {
			if (searchValue.contains(",")) {
				searchValue = searchValue.replace(",", ".");
			}
		}
		return searchValue;
	}

	/**
	 * Checks the search value text, and enables or disables the search button depending on the search parameter and the search value.
	 * In case of B10d, Mission Time, PFHD and MTTF only positive values are allowed.
	 */
	private void setSearchButton() {
		// Empty text disables Search and restores the info message. A valid value enables Search,
		// while an invalid one disables it and leaves the error message that validateSearchValue
		// set.
		if (comboValue.getText().isEmpty()) {
			_button_search.setEnabled(false);
			setDefaultMessage();

		} else if (!comboValue.getText().isEmpty() && validateSearchValue(comboValue.getText())) {
			_button_search.setEnabled(true);
			setDefaultMessage();

		} else {
			_button_search.setEnabled(false);
		}
	}

	/**
	 * Checks the search value text, and validates it, if it represents a valid search.
	 * 
	 * @param text
	 * @return false, if parameter is not valid, otherwise true
	 */
	private boolean validateSearchValue(String text) {

		// Doubled separators are rejected for every parameter.
		if (text.contains(TWO_POINTS) || text.contains(TWO_COMMAS)) {
			setErrorMessage();
			return false;
		} else if (comboParameter.getText().equals(CommonMessages.LibrarySearch_B10d) ||
				comboParameter.getText().equals(CommonMessages.LibrarySearch_Mission_Time) ||
				comboParameter.getText().equals(CommonMessages.LibrarySearch_MTTF) ||
				comboParameter.getText().equals(CommonMessages.LibrarySearch_PFHD)) {

			// For the four numeric parameters, the text must parse as a double above zero once
			// commas become points. For example, 0,5 gives 0.5 and passes, 0 or -3 fail, and
			// non-numeric text fails through NumberFormatException.
			try {
				if (text.contains(",")) {
					text = text.replace(",", ".");
				}

				final double value = Double.valueOf(text).doubleValue();

				if (value > 0) {
					return true;

				} else {
					setErrorMessage();
					return false;
				}

			} catch (final NumberFormatException e) {
				setErrorMessage();
				return false;
			}
		} else {
			// Other parameters accept any text without doubled separators.
			return true;
		}

	}

	/**
	 * Sets a default message
	 */
	private void setDefaultMessage() {
		setMessage(CommonMessages.LibrarySearch_Default_Message, IMessageProvider.INFORMATION);
	}

	/**
	 * Sets an error message
	 */
	private void setErrorMessage() {
		setMessage(CommonMessages.LibrarySearch_Invalid_value, IMessageProvider.ERROR);
	}
}
