/*
 * Shows a group of check boxes, one per library element type plus archived and use-case toggles,
 * and applies the filter as soon as any box changes rather than when the dialog closes. Each click
 * goes through the shared selectionListener, which fixes dependent boxes, turns the checked boxes
 * into element-type names through the label-to-type map, and hands them to applyFilters.
 * applyFilters pushes them to the library view manager, stores them through FilterUtil and
 * refreshes an open library view. The Cancel button is relabeled to restore defaults and is
 * enabled only while the boxes differ from the default state.
 */
package com.dravera.ie.pascal.library.ui.dialogs;

import com.dravera.ie.pascal.common.languages.Language;
import com.dravera.ie.pascal.common.presentaion.dialog.PilzCustomDialog;
import com.dravera.ie.pascal.common.presentaion.layout.PilzGridLayoutFactory;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.ui.util.FilterUtil;
import com.dravera.ie.pascal.library.ui.util.LibraryElementType;
import com.dravera.ie.pascal.library.ui.views.LibraryView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * This is the dialog to set user defined filters in the library.
 */
public class FilterDialog extends PilzCustomDialog {

	/**
	 * Inner container created by createFilterBox that holds the check box group.
	 */
	protected Composite compo;
	/**
	 * Manufacturer and device set are always checked and disabled; the other six boxes start from
	 * the state FilterUtil reports.
	 */
	private Button manu;
	private Button lib;
	private Button func;
	private Button grp;
	private Button part;
	private Button deviceSet;
	private Button showArchive;
	private Button showUsecase;

	private Button _buttonOK;
	private Button _buttonCancel;
	/**
	 * Every check box in a fixed order, and getFilters emits names in this order. It stays null
	 * until createCheckBoxList runs, so cancelPressed and getFilters need the dialog area to be
	 * built first.
	 */
	private List<Button> checkBoxList = null;
	/**
	 * Maps each box's visible label to its element type, so the labels must be distinct: with two
	 * equal labels, only the type put last would remain.
	 */
	private Map<String, LibraryElementType> filterLibElementTypeMap = null;
	private final FilterUtil filterUtil = FilterUtil.getInstance();

	public FilterDialog(Shell parentShell) {
		super(parentShell, LibraryMessages.FilterDialog_PageTitle, LibraryMessages.FilterDialog_Title, false);

	}

	protected void createControl(Composite parent) {
		FormToolkit toolkit = new FormToolkit(parent.getShell().getDisplay());
		// The toolkit is disposed together with the parent composite, so its resources live
		// exactly as long as the dialog area.
		parent.addDisposeListener(event -> toolkit.dispose());
		Composite client1 = new Composite(parent, SWT.NONE);
		GridLayout client1Layout = PilzGridLayoutFactory.getGridLayoutZero();
		client1Layout.marginWidth = 0;
		client1Layout.marginHeight = 0;
		client1.setLayout(client1Layout);
		client1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		createFilterBox(client1, toolkit);

		setMessage(LibraryMessages.FilterDialog_Description, IMessageProvider.ERROR);
		setHelpAvailable(false);

	}

	/**
	 * Method to create check button group
	 * 
	 * @param client
	 * @param toolkit
	 */
	protected void createFilterBox(Composite client, FormToolkit toolkit) {

		compo = toolkit.createComposite(client);
		compo.setLayout(PilzGridLayoutFactory.getGridLayoutZero());

		// The boxes must exist before createCheckBoxList reads their labels to build the map.
		constructCheckBoxGroup(compo, toolkit);

		createCheckBoxList();
	}

	/**
	 * Method to create the check boxes
	 */
	private void constructCheckBoxGroup(Composite parent, FormToolkit toolkit) {
		Composite client = toolkit.createComposite(parent, SWT.WRAP);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		client.setLayout(layout);

		Group chk_group = new Group(client, SWT.NONE);

		GridLayout dirGridLayout = PilzGridLayoutFactory.getGridLayoutForPilzStandard();
		dirGridLayout.numColumns = 3;
		chk_group.setLayout(dirGridLayout);

		GridData dirGridData = new GridData(GridData.FILL_HORIZONTAL);
		chk_group.setLayoutData(dirGridData);

		// Checked and disabled, so the manufacturer name is always in the filter list.
		manu = new Button(chk_group, SWT.CHECK);
		setText(manu, LibraryMessages.Manufacturer);
		manu.setSelection(true);
		manu.setEnabled(false);
		manu.addSelectionListener(selectionListener);

		lib = new Button(chk_group, SWT.CHECK);
		setText(lib, LibraryMessages.Library);
		// Initial state comes from FilterUtil, keyed by the element type's name.
		lib.setSelection(filterUtil.isEnabled(LibraryElementType.LibraryInformation.toString()));
		lib.addSelectionListener(selectionListener);

		func = new Button(chk_group, SWT.CHECK);
		setText(func, LibraryMessages.Functions);
		func.setSelection(filterUtil.isEnabled(LibraryElementType.FunctionElement.toString()));
		func.addSelectionListener(selectionListener);

		grp = new Button(chk_group, SWT.CHECK);
		setText(grp, LibraryMessages.Group);
		grp.setSelection(filterUtil.isEnabled(LibraryElementType.Group.toString()));
		grp.addSelectionListener(selectionListener);

		deviceSet = new Button(chk_group, SWT.CHECK);
		setText(deviceSet, LibraryMessages.DeviceSet);
		// Like manufacturer, device set can't be unchecked.
		deviceSet.setSelection(true);
		deviceSet.setEnabled(false);
		deviceSet.addSelectionListener(selectionListener);

		part = new Button(chk_group, SWT.CHECK);
		setText(part, LibraryMessages.PartNumber);
		part.setSelection(filterUtil.isEnabled(LibraryElementType.PartNumber.toString()));
		part.addSelectionListener(selectionListener);

		showArchive = new Button(chk_group, SWT.CHECK);
		setText(showArchive, LibraryMessages.FilterDialog_ShowArchived);
		showArchive.setSelection(filterUtil.isEnabled(LibraryElementType.ShowArchive.toString()));
		showArchive.addSelectionListener(selectionListener);

		showUsecase = new Button(chk_group, SWT.CHECK);
		setText(showUsecase, LibraryMessages.FilterDialog_ShowUseCase);
		showUsecase.setSelection(filterUtil.isEnabled(LibraryElementType.UseCase.toString()));
		showUsecase.addSelectionListener(selectionListener);

	}

	/**
	 * Method to put all the buttons in a list.
	 */
	private void createCheckBoxList() {
		// Both collections are rebuilt from scratch, pairing each button with its element type in
		// the same order.
		checkBoxList = new ArrayList<Button>();
		filterLibElementTypeMap = new HashMap<String, LibraryElementType>();

		checkBoxList.add(manu);
		filterLibElementTypeMap.put(manu.getText(), LibraryElementType.ManufacturerElement);
		checkBoxList.add(lib);
		filterLibElementTypeMap.put(lib.getText(), LibraryElementType.LibraryInformation);
		checkBoxList.add(func);
		filterLibElementTypeMap.put(func.getText(), LibraryElementType.FunctionElement);
		checkBoxList.add(grp);
		filterLibElementTypeMap.put(grp.getText(), LibraryElementType.Group);
		checkBoxList.add(deviceSet);
		filterLibElementTypeMap.put(deviceSet.getText(), LibraryElementType.DeviceSetElement);
		checkBoxList.add(part);
		filterLibElementTypeMap.put(part.getText(), LibraryElementType.PartNumber);
		checkBoxList.add(showArchive);
		filterLibElementTypeMap.put(showArchive.getText(), LibraryElementType.ShowArchive);
		checkBoxList.add(showUsecase);
		filterLibElementTypeMap.put(showUsecase.getText(), LibraryElementType.UseCase);

	}

	/**
	 * Method body that always executes when the widget is selected.
	 */
	SelectionListener selectionListener = new SelectionListener() {

		@Override
		public void widgetSelected(SelectionEvent event) {
			// Only Show Archived, Part Number and Show Use Case take part in dependencies;
			// whichever box was clicked, the full set of checked boxes is reapplied, not just the
			// changed one.
			Button b = (Button) event.getSource();
			if (b.getText().equalsIgnoreCase(LibraryMessages.FilterDialog_ShowArchived)
					|| b.getText().equalsIgnoreCase(LibraryMessages.PartNumber) || b.getText().equalsIgnoreCase(LibraryMessages.FilterDialog_ShowUseCase)) {
				checkDependency(b.getText());
			}
			List<String> filters = getFilters(b.getText());
			// With manufacturer and device set fixed on, the list holds at least their two names
			// once the map is built.
			if (filters != null && !filters.isEmpty()) {
				applyFilters(filters);
			}
		}

		// Keeps the rule that Show Archived and Show Use Case can be checked only together with
		// Part Number: checking either forces Part Number on, and clearing Part Number clears
		// both. Example: with Part Number off, checking Show Archived checks Part Number too, so
		// both names go into the filter list. In SWT, setSelection raises no selection event, so
		// these changes don't re-enter the listener.
		private void checkDependency(final String text) {
			if (text.equalsIgnoreCase(LibraryMessages.FilterDialog_ShowArchived)) {
				if (showArchive.getSelection() && !part.getSelection()) {
					part.setSelection(true);
				}
			} else if (text.equalsIgnoreCase(LibraryMessages.FilterDialog_ShowUseCase)) {
				if (showUsecase.getSelection() && !part.getSelection()) {
					part.setSelection(true);
				}
			} else if (text.equalsIgnoreCase(LibraryMessages.PartNumber)) {
				if (!part.getSelection() && showArchive.getSelection()) {
					showArchive.setSelection(false);
				}
				if (!part.getSelection() && showUsecase.getSelection()) {
					showUsecase.setSelection(false);
				}
			}

		}

		// method to get all selected filter options as list
		private List<String> getFilters(final String text) {
			// Returns null when there are no boxes; otherwise it returns the element-type names of
			// the checked boxes in list order, skipping any label the map lacks.
			boolean hasCheckBoxes = (checkBoxList != null & !checkBoxList.isEmpty());
			List<String> filterList = null;
			String filter = null;
			if (hasCheckBoxes) {
				filterList = new ArrayList<String>();
				for (Button button : checkBoxList) {
					if (button.getSelection()) {
						filter = getFilterName(button.getText());
						if (filter != null) {
							filterList.add(filter);
						}
					}
				}
			}
			return filterList;
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			// Nothing to do
		}
	};

	// method to apply selected filters into library
	private void applyFilters(final List<String> filters) {
		// The list is copied into a String array, the form LibraryViewManager and FilterUtil take.
		Object java_obj_array[] = filters.toArray(); // returns an array of
														// Object
		String str_array[] = new String[java_obj_array.length];
		System.arraycopy(java_obj_array, 0, str_array, 0, java_obj_array.length);

		// The manager gets the new filters before the view is refreshed, so the refresh shows
		// them.
		LibraryViewManager.getInstance().applyFilters(str_array);
		// findView returns null when the library view isn't open in the active page, and then no
		// refresh happens.
		IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.dravera.ie.pascal.library.ui.views.LibraryView"); //$NON-NLS-1$
		filterUtil.savePreferenceFilters(str_array);

		if (view != null) {
			LibraryView libview = (LibraryView) view;
			libview.refresh();
		}
		// Re-evaluated after every apply so the defaults button tracks the current state.
		checkResetButtonStatus();
	}

	// method to set text of checkbox
	private void setText(final Button button, final String text) {
		button.setText(text);
	}

	@Override
	public Point getInitialSize() {

		Point point = null;
		String locale = Locale.getDefault().toString();
		Language language = Language.getLanguageByLanguageKey(locale);

		// Italian labels get a wider dialog, 490 instead of 410 pixels, with the height fixed at
		// 300.
		if (language == Language.ITALIAN) {
			point = new Point(490, 300);
		} else {
			point = new Point(410, 300);
		}

		return point;
	}

	@Override
	protected void cancelPressed() {
		// Cancel acts as a defaults button, and the dialog stays open because super.cancelPressed
		// isn't called. Every box is checked except Show Use Case, which is cleared; the disabled
		// boxes are already checked.
		for (Button button : checkBoxList) {
			if (button.getText().equalsIgnoreCase(LibraryMessages.FilterDialog_ShowUseCase)) {
				button.setSelection(false);
			} else {
				if (!button.getSelection()) {
					button.setSelection(true);
				}
			}
		}
		// The applied names match the boxes just set, and the button is then disabled because the
		// state now equals the default.
		applyFilters(getDefaultFilters());
		_buttonCancel.setEnabled(false);
	}

	/*
	 * method to return filter name from the check box text
	 */
	private String getFilterName(final String text) {
		// Returns null when the map isn't built yet or the label has no entry.
		if (filterLibElementTypeMap != null && !filterLibElementTypeMap.isEmpty() && filterLibElementTypeMap.get(text) != null) {
			return filterLibElementTypeMap.get(text).toString();
		}
		return null;
	}

	/**
	 * Returns the list which contains default filters value.
	 * 
	 * @return the default filter names
	 */
	private List<String> getDefaultFilters() {
		// Lookups use the same message strings that setText put on the buttons, so they hit the
		// map keys. Show Use Case is left out, matching its unchecked default.
		List<String> filterList = new ArrayList<String>();
		filterList.add(getFilterName(LibraryMessages.Manufacturer));
		filterList.add(getFilterName(LibraryMessages.Library));
		filterList.add(getFilterName(LibraryMessages.Functions));
		filterList.add(getFilterName(LibraryMessages.Group));
		filterList.add(getFilterName(LibraryMessages.DeviceSet));
		filterList.add(getFilterName(LibraryMessages.PartNumber));
		filterList.add(getFilterName(LibraryMessages.FilterDialog_ShowArchived));
		return filterList;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// OK is relabeled Apply and Cancel becomes Defaults; the defaults button starts disabled
		// when the loaded state already equals the default.
		_buttonOK = getButton(IDialogConstants.OK_ID);
		_buttonOK.setText(LibraryMessages.FilterDialog_ApplyButton);

		_buttonCancel = getButton(IDialogConstants.CANCEL_ID);
		_buttonCancel.setText(LibraryMessages.FilterDialog_DefaultsButton);
		checkResetButtonStatus();
	}

	private void checkResetButtonStatus() {
		boolean resetEnabled = true;
		// Reset is disabled only when every box except Show Use Case is checked and Show Use Case
		// is not, which is exactly the state cancelPressed restores. Example: if the stored state
		// has Group off, the button starts enabled.
		if (manu.getSelection() && deviceSet.getSelection() && func.getSelection() && grp.getSelection() && part.getSelection() && showArchive.getSelection()
				&& lib.getSelection() && !showUsecase.getSelection()) {
			resetEnabled = false;
		}
		_buttonCancel.setEnabled(resetEnabled);
	}

}
