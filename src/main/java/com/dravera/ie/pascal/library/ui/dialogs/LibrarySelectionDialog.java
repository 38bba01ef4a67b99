/*
 * Lets the user move libraries between a hidden list (left table) and a selected list (right
 * table) before confirming. Both tables take the same PreferenceLibraryListProvider as input and
 * differ only in their content provider. The four arrow buttons share one listener, which moves
 * entries inside that provider and then refreshes both tables. Nothing outside the dialog changes
 * until OK, which copies both lists into the LibraryList singleton, saves them to the preference
 * store and refreshes the library view if it is open.
 */
package com.dravera.ie.pascal.library.ui.dialogs;

import com.dravera.ie.pascal.common.presentaion.layout.PilzGridLayoutFactory;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.ui.core.LibraryList;
import com.dravera.ie.pascal.library.ui.dialogs.provider.PrefHiddenListContentProvider;
import com.dravera.ie.pascal.library.ui.dialogs.provider.PrefSelectedListContentProvider;
import com.dravera.ie.pascal.library.ui.dialogs.provider.PreferenceLibraryListProvider;
import com.dravera.ie.pascal.library.ui.dialogs.provider.PreferenceListLabelProvider;
import com.dravera.ie.pascal.library.ui.models.view.LibraryInformation;
import com.dravera.ie.pascal.library.ui.util.PreferenceLibraryListUtil;
import com.dravera.ie.pascal.library.ui.views.LibraryView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog to add and remove Libraries.
 * 
 *
 */
public class LibrarySelectionDialog extends TitleAreaDialog implements ILibraryDialogConstants {

	private TableViewer selectedListViewer;
	private TableViewer unSelectedListViewer;

	private Label selectedListLabel;
	private Label unSelectedListLabel;

	private Button add;
	private Button remove;
	private Button addAll;
	private Button removeAll;

	/**
	 * Last selection reported by each table; the arrow listener reads them when add or remove is
	 * pressed.
	 */
	private ISelection unSelectedListSelection;
	private ISelection selectedListSelection;
	/**
	 * Working lists that both tables display; created in initializeViewerContents.
	 */
	private PreferenceLibraryListProvider librarySelectionList;

	/**
	 * Creates a library selection dialog
	 * 
	 * @param parentShell
	 */
	public LibrarySelectionDialog(final Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(LibraryMessages.LibraryPreferenceDialogTitle);
	}

	@Override
	protected Control createContents(final Composite parent) {
		final Control createContents = super.createContents(parent);

		// Title and message are set after super.createContents, once the title area exists.
		setTitle(LibraryMessages.LibraryPreferenceDialogTitle);
		setMessage(LibraryMessages.LibraryPreferenceDialogDescription);

		return createContents;
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite composite = createSelectionComposite(parent);

		createListViewerComponents(composite);

		return composite;
	}

	private Composite createSelectionComposite(final Composite parent) {

		final Composite librarySelection = new Composite(parent, SWT.NONE);

		final GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;

		final GridLayout gridlayout = new GridLayout(1, false);

		librarySelection.setLayoutData(gridData);
		librarySelection.setLayout(gridlayout);

		return librarySelection;
	}

	private void createListViewerComponents(final Composite composite) {

		final GridData layoutData = new GridData();
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.verticalAlignment = GridData.FILL;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;

		final Group selectionPanelGrp = new Group(composite, SWT.NONE);
		selectionPanelGrp.setLayoutData(layoutData);

		// Three columns: the creation order below fills row one with the two labels around a blank
		// spacer, and row two with the hidden table, the button group and the selected table, so
		// reordering these calls moves the widgets.
		final GridLayout dirGridLayout = new GridLayout(3, false);
		dirGridLayout.horizontalSpacing = 15;
		selectionPanelGrp.setLayout(dirGridLayout);

		createListViewerLabels(selectionPanelGrp);

		unSelectedListViewer = createListViewer(selectionPanelGrp, true);

		createNavigationButtons(selectionPanelGrp);

		selectedListViewer = createListViewer(selectionPanelGrp, false);

		// Needs both tables to exist. The add and remove buttons then start disabled until a table
		// selection enables one of them.
		initializeViewerContents();

		disableAddRemoveButtons();
	}

	private void createListViewerLabels(final Group selectionPanelGrp) {
		unSelectedListLabel = new Label(selectionPanelGrp, SWT.NONE);
		unSelectedListLabel.setText(LibraryMessages.LibraryPreferenceUnSelectedTabelLabel);

		final Label notVisible = new Label(selectionPanelGrp, SWT.NONE);
		notVisible.setText(""); //NON-NLS-1

		selectedListLabel = new Label(selectionPanelGrp, SWT.NONE);
		selectedListLabel.setText(LibraryMessages.LibraryPreferenceSelectedTabelLabel);
	}

	/**
	 * isHiddenViewer picks which list the table shows: true for the hidden list, false for the
	 * selected list.
	 */
	private TableViewer createListViewer(final Group selectionPanelGrp, final boolean isHiddenViewer) {

		final GridData listViewerData = new GridData(GridData.FILL_BOTH);
		listViewerData.grabExcessVerticalSpace = true;
		listViewerData.verticalSpan = 1;
		listViewerData.widthHint = 120;

		final TableViewer listViewer = new TableViewer(selectionPanelGrp);
		listViewer.getControl().setLayoutData(listViewerData);

		listViewer.setLabelProvider(new PreferenceListLabelProvider());

		if (isHiddenViewer) {
			listViewer.setContentProvider(new PrefHiddenListContentProvider());
		} else {
			listViewer.setContentProvider(new PrefSelectedListContentProvider());
		}
		return listViewer;
	}

	private void createNavigationButtons(final Composite composite) {

		final Group button_Group = new Group(composite, SWT.NONE);

		final GridLayout dirGridLayout = PilzGridLayoutFactory.getGridLayoutForPilzStandard();
		dirGridLayout.numColumns = 1;

		button_Group.setLayout(dirGridLayout);

		add = new Button(button_Group, SWT.PUSH);
		add.setText(ADD_ARROW);
		// All four buttons share arrowButtonListener, which tells them apart by their text, so the
		// four arrow constants must differ. The listener is a field initialised during
		// construction, so it already exists when this runs.
		add.addSelectionListener(arrowButtonListener);
		add.setVisible(true);

		addAll = new Button(button_Group, SWT.PUSH);
		addAll.setText(ADD_ALL_ARROW);
		addAll.addSelectionListener(arrowButtonListener);
		addAll.setVisible(true);

		remove = new Button(button_Group, SWT.PUSH);
		remove.setText(REMOVE_ARROW);
		remove.addSelectionListener(arrowButtonListener);
		remove.setVisible(true);

		removeAll = new Button(button_Group, SWT.PUSH);
		removeAll.setText(REMOVE_ALL_ARROW);
		removeAll.addSelectionListener(arrowButtonListener);
		removeAll.setVisible(true);

	}

	private void initializeViewerContents() {

		librarySelectionList = new PreferenceLibraryListProvider();

		// Selecting in the selected table enables remove and disables add, and selecting in the
		// hidden table does the reverse. Add all and remove all are never disabled.
		selectedListViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(final SelectionChangedEvent event) {
				disableAddButtons();
				selectedListSelection = event.getSelection();

			}
		});
		// Both tables get the same provider instance, so a move made through it shows in both
		// after the refresh.
		selectedListViewer.setInput(librarySelectionList);

		unSelectedListViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(final SelectionChangedEvent event) {
				disableRemoveButtons();
				unSelectedListSelection = event.getSelection();

			}
		});
		unSelectedListViewer.setInput(librarySelectionList);
	}

	SelectionAdapter arrowButtonListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(final SelectionEvent event) {

			final Button button = (Button) event.widget;

			// Each branch checks its own button text, and both tables are refreshed afterwards.
			// Add moves every LibraryInformation in the last hidden-table selection to the
			// selected list; other element types are skipped, and a null or non-structured
			// selection does nothing.
			if (button.getText().equals(ADD_ARROW)) {
				if (unSelectedListSelection != null && unSelectedListSelection instanceof StructuredSelection) {

					final StructuredSelection selection = (StructuredSelection) unSelectedListSelection;
					for (final Object element : selection.toArray()) {
						if (element instanceof LibraryInformation) {
							final LibraryInformation libInfo = (LibraryInformation) element;
							librarySelectionList.addToSelectedLibrary(libInfo);
						}
					}
				}
			}
			if (button.getText().equals(ADD_ALL_ARROW)) {
				// Passes a copy of the hidden list. The flag false here and true for remove all
				// match the pairing updateToLibraryList uses for the selected and hidden lists.
				final List<LibraryInformation> list = new ArrayList<>(librarySelectionList.getHiddenList());
				librarySelectionList.addAllToList(list, false);
			}

			if (button.getText().equals(REMOVE_ARROW)) {

				// Remove mirrors add, moving the last selected-table selection to the hidden list.
				if (selectedListSelection != null && selectedListSelection instanceof StructuredSelection) {

					final StructuredSelection selection = (StructuredSelection) selectedListSelection;
					for (final Object element : selection.toArray()) {
						if (element instanceof LibraryInformation) {
							final LibraryInformation libInfo = (LibraryInformation) element;
							librarySelectionList.addToHiddenLibrary(libInfo);
						}
					}
				}
			}
			if (button.getText().equals(REMOVE_ALL_ARROW)) {
				final List<LibraryInformation> list = new ArrayList<>(librarySelectionList.getSelectedList());
				librarySelectionList.addAllToList(list, true);
			}

			refreshViewer();
		}

		/**
		 * Refresh the both the List viewer
		 */
		private void refreshViewer() {
			selectedListViewer.refresh();
			unSelectedListViewer.refresh();

		}
	};

	/**
	 * Called on a selected-table selection, where only remove applies.
	 */
	private void disableAddButtons() {
		add.setEnabled(false);
		remove.setEnabled(true);
	}

	/**
	 * Called on a hidden-table selection, where only add applies.
	 */
	private void disableRemoveButtons() {
		remove.setEnabled(false);
		add.setEnabled(true);
	}

	private void disableAddRemoveButtons() {
		add.setEnabled(false);
		remove.setEnabled(false);
	}

	@Override
	public Point getInitialSize() {
		return new Point(500, 550);
	}

	@Override
	protected void okPressed() {
		// The global list is updated and saved before the library view refreshes, so the refresh
		// comes after the new lists are in place; super.okPressed then closes the dialog.
		updateToLibraryList();
		saveToPreferenceStore();
		refreshLibraryView();

		super.okPressed();
	}

	private void refreshLibraryView() {
		// findView only looks up an already open view, so nothing is refreshed when the library
		// view is closed.
		final IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView("com.dravera.ie.pascal.library.ui.views.LibraryView"); //NON-NLS-1

		if (view != null) {
			final LibraryView libview = (LibraryView) view;
			libview.refresh();
		}
	}

	private void updateToLibraryList() {
		// false goes with the selected list and true with the hidden list, the same pairing
		// saveToPreferenceStore uses.
		LibraryList.getInstance().addAllToList(librarySelectionList.getSelectedList(), false);
		LibraryList.getInstance().addAllToList(librarySelectionList.getHiddenList(), true);
	}

	private void saveToPreferenceStore() {
		PreferenceLibraryListUtil.getInstance().saveToPreferenceStore(librarySelectionList.getHiddenList(), true);
		PreferenceLibraryListUtil.getInstance().saveToPreferenceStore(librarySelectionList.getSelectedList(), false);
	}

}
