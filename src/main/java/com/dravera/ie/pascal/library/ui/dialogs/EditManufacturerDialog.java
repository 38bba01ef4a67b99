/*
 * Dialog for renaming one or more manufacturers together and editing their library fields. The
 * constructor keeps copies of the given manufacturers. The dialog area stacks a name field above a
 * group. In that group, a single-selection tree of the manufacturers sits on the left, and the
 * fields built by LibraryDialog for the selected manufacturer sit on the right. Typing a name
 * writes it into every manufacturer and re-validates them, which sets the error message and
 * enables or disables OK. On OK, each manufacturer is compared with its copy at the same index and
 * handed to LibraryViewManager to be saved; a save failure keeps the dialog open.
 */
package com.dravera.ie.pascal.library.ui.dialogs;

import com.dravera.ie.pascal.common.presentaion.dialog.PilzMessageDialog;
import com.dravera.ie.pascal.common.presentaion.layout.PilzGridLayoutFactory;
import com.dravera.ie.pascal.common.util.DataValidator;
import com.dravera.ie.pascal.common.util.SWTUtil;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.exception.LibraryException;
import com.dravera.ie.pascal.library.ui.commands.util.ElementAction;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.ui.dialogs.provider.LibraryTreeContentProvider;
import com.dravera.ie.pascal.library.ui.dialogs.provider.LibraryTreeLabelProvider;
import com.dravera.ie.pascal.library.ui.dialogs.validation.ManufacturerDialogValidator;
import com.dravera.ie.pascal.library.ui.models.dialogs.Manufacturer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * <p>
 * Serves the creation of a dialog to rename a manufacturer.
 * </p>
 * 
 */
@SuppressWarnings("restriction")
public class EditManufacturerDialog extends TitleAreaDialog implements ILibraryDialogConstants {

	/**
	 * Tree listing the manufacturers; its single selection decides whose library fields are shown
	 * on the right.
	 */
	private TreeViewer viewer;

	private final ElementAction elementAction;
	/**
	 * Manufacturers edited in place by the name field and saved in okPressed; createDialogArea
	 * reads index 0, so the list must not be empty.
	 */
	private final List<Manufacturer> manufacturers;
	/**
	 * Two-column parent holding the tree column and the current rightSide.
	 */
	private Composite libraryComposite;
	/**
	 * Library field composite currently shown; it is disposed and rebuilt whenever the tree
	 * selection changes.
	 */
	private Composite rightSide;

	/**
	 * Name of the first manufacturer when the dialog area was built; it is the name field's
	 * initial text and is passed to the validator.
	 */
	private String originalName;
	/**
	 * Copies made in the constructor, in the same order as manufacturers, so okPressed can pair
	 * them by index to detect edits.
	 */
	private final List<Manufacturer> originalManufacturers;
	/**
	 * True when at least one manufacturer is not editable; the shared name field is then disabled
	 * for all of them.
	 */
	private boolean hasReadOnlyLibrary;

	/**
	 * Constructs a <code>EditManufacturerDialog</code> object.
	 * 
	 * @param parentShell
	 *            The parent shell
	 * @param manufacturers
	 *            The selected manufacturers
	 */
	public EditManufacturerDialog(final Shell parentShell, final List<Manufacturer> manufacturers, ElementAction elementAction) {
		super(parentShell);
		this.manufacturers = manufacturers;
		this.elementAction = elementAction;
		this.originalManufacturers = new LinkedList<Manufacturer>();
		// Each manufacturer is copied through the copy constructor before any editing; one
		// non-editable entry is enough to lock the name field.
		for (Manufacturer manufacturer : manufacturers) {
			this.originalManufacturers.add(new Manufacturer(manufacturer));
			if(!manufacturer.isEditable()) {
				hasReadOnlyLibrary = true;
			}
		}
		setHelpAvailable(false);
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 * @param newShell
	 *            The shell to configure
	 */
	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(LibraryMessages.ManufacturerDialog_Window_Title);
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 * @param parent
	 *            The parent composite
	 * @return the content control of this dialog
	 */
	@Override
	protected Control createContents(final Composite parent) {
		// Title and message are set after super.createContents, because the title area exists only
		// once it has run.
		final Control createContents = super.createContents(parent);
		setTitle(LibraryMessages.ManufacturerDialog_Title);
		setMessage(LibraryMessages.ManufacturerDialog_Message);

		return createContents;
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 * @param parent
	 *            The parent composite to contain the dialog area
	 * @return the dialog area control
	 */
	@Override
	protected Control createDialogArea(final Composite parent) {
		Composite composite = createMainComposite(parent);
		// get the first manufacturer name
		Manufacturer manufacturer = manufacturers.get(0);
		// Must be set before createManufacturerComposite, which uses it as the field's initial
		// text.
		this.originalName = manufacturer.getManufacturerName();
		// The manufacturer group is created first, so it appears above the library group in the
		// one-column main composite.
		createManufacturerComposite(composite);
		createLibraryComposite(composite, manufacturer);
		return composite;
	}

	private void createLibraryComposite(Composite parent, Manufacturer manufacturer) {
		final Group group = new Group(parent, SWT.NONE);
		group.setText(LibraryMessages.ManufacturerDialog_Libraries_Group);
		group.setLayout(new GridLayout(1, false));
		this.libraryComposite = new Composite(group, SWT.NONE);
		this.libraryComposite.setLayout(new GridLayout(2, false));

		Composite leftSide = createLeftSideComposite(libraryComposite);
		createTreeViewer(leftSide);
		// Built first for the first manufacturer without relayout, since the dialog has not been
		// sized yet.
		createLibraryFieldsComposite(manufacturer, false);
		// Selecting the manufacturer with reveal set scrolls it into view; a resulting selection
		// event reaches treeSelectionChanged, which rebuilds the right side.
		setTreeSelection(manufacturer);
	}

	private void createManufacturerComposite(Composite parent) {
		final Group group = new Group(parent, SWT.NONE);
		group.setText(LibraryMessages.ManufacturerDialog_Manufacturer_Group);
		group.setLayout(new GridLayout(1, false));
		final Composite manufacturerComposite = new Composite(group, SWT.NONE);
		manufacturerComposite.setLayout(new GridLayout(2, false));

		Composite leftSide = createLeftSideComposite(manufacturerComposite);
		createManufacturerLabel(leftSide);
		Composite rightSide = createRightSideComposite(manufacturerComposite);
		createManufacturerText(rightSide);
	}

	private void createManufacturerText(Composite parent) {
		final Text manufacturerNameTxt = new Text(parent, SWT.BORDER);
		manufacturerNameTxt.setTextLimit(tNAME);
		manufacturerNameTxt.setEnabled(!hasReadOnlyLibrary);
		// The text is set before the modify listener is added, so this initial value does not run
		// validateBusinessRules before the OK button exists.
		manufacturerNameTxt.setText(originalName); // original name
		manufacturerNameTxt.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// The same name is assigned to every manufacturer, and validation runs after each
				// assignment; only the last run sees all of them renamed.
				for (Manufacturer manufacturer : manufacturers) {
					manufacturer.setManufacturerName(manufacturerNameTxt.getText());
					validateBusinessRules();
				}
			}
		});

		GridData gridData = new GridData();
		gridData.widthHint = SWTUtil.getStringWidth(35, manufacturerNameTxt);
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = SWT.CENTER;
		manufacturerNameTxt.setLayoutData(gridData);
	}

	private void createManufacturerLabel(Composite composite) {
		final Label manufacturerLbl = new Label(composite, SWT.NONE);
		manufacturerLbl.setText(LibraryMessages.LibraryDialog_Manufacturer_Name);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.CENTER;
		manufacturerLbl.setLayoutData(gridData);
	}

	/**
	 * Creates the library fields for the given manufacturer, replacing the
	 * previous ones when the selection changed.
	 */
	private void createLibraryFieldsComposite(Manufacturer selectedManufacturer, boolean selectionChanged) {
		// Only on a change is there an old composite to remove; on the first build rightSide is
		// still null.
		if (selectionChanged && rightSide != null && !rightSide.isDisposed()) {
			rightSide.dispose();
		}
		rightSide = createRightSideComposite(this.libraryComposite);

		// A LibraryDialog owned by this dialog fills the new composite for the selected
		// manufacturer; its second argument is null.
		LibraryDialog libraryDialog = new LibraryDialog(this, null, selectedManufacturer, this.elementAction);
		libraryDialog.createLibraryDialog(rightSide);

		// The dialog is already laid out at this point, so the new controls must be laid out
		// explicitly or they would not be sized and positioned.
		if (selectionChanged) {
			rightSide.layout();
			rightSide.pack();
			rightSide.getParent().layout();
		}
	}

	private void setTreeSelection(Manufacturer selectedManufacturer) {
		List<Object> segmentsToSelected = new ArrayList<Object>();
		// add manufacturers
		segmentsToSelected.add(selectedManufacturer);
		
		// The one-segment path treats the manufacturer as a root item, matching the manufacturers
		// list set as the tree's input.
		TreeSelection treeSelection = new TreeSelection(new TreePath(segmentsToSelected.toArray()));
		viewer.setSelection(treeSelection, true);
	}

	private Composite createMainComposite(final Composite parent) {
		final Composite manufacturerComposite = new Composite(parent, SWT.NONE);

		final GridLayout gridlayout = PilzGridLayoutFactory.getGridLayoutForPilzStandard();
		// One column, so the two groups stack vertically.
		gridlayout.numColumns = 1;
		manufacturerComposite.setLayout(gridlayout);

		return manufacturerComposite;
	}

	private Composite createLeftSideComposite(final Composite parent) {
		final Composite leftSideComposite = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData();
		gridData.verticalAlignment = GridData.FILL;
		// Both groups use this fixed 200-pixel left column, so the label and the tree line up.
		gridData.widthHint = 200;
		leftSideComposite.setLayoutData(gridData);
		final GridLayout gridLayout = new GridLayout(1, false);

		gridLayout.marginHeight = 17;
		gridLayout.marginWidth = 12;
		gridLayout.verticalSpacing = 10;
		gridLayout.horizontalSpacing = 10;

		leftSideComposite.setLayout(gridLayout);
		return leftSideComposite;
	}

	private Composite createRightSideComposite(final Composite parent) {
		final Composite rightSide = new Composite(parent, SWT.NONE);

		final GridData gdRightSide = new GridData(GridData.FILL, GridData.FILL, true, true);
		// The 550 width hint is shared by the name field side and the library fields side, so both
		// right columns match.
		gdRightSide.widthHint = 550;
		rightSide.setLayoutData(gdRightSide);
		rightSide.setLayout(new GridLayout(1, true));
		return rightSide;
	}

	private void createTreeViewer(final Composite librariesTreeComposite) {
		// SWT.SINGLE allows at most one selected item, so getFirstElement in treeSelectionChanged
		// is the whole selection.
		viewer = new TreeViewer(librariesTreeComposite, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
		final GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);

		gridData.grabExcessVerticalSpace = true;
		gridData.verticalSpan = 1;
		viewer.getTree().setLayoutData(gridData);
		viewer.setContentProvider(new LibraryTreeContentProvider());
		viewer.setLabelProvider(new LibraryTreeLabelProvider());
		// The content provider receives the same list that the name field edits.
		viewer.setInput(manufacturers);
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(final SelectionChangedEvent event) {
				treeSelectionChanged();
			}
		});
	}

	/**
	 * Shows the library fields of the manufacturer selected in the tree.
	 */
	public void treeSelectionChanged() {
		final ITreeSelection newSel = (ITreeSelection) viewer.getSelection();
		// An empty selection, or an element that is not a Manufacturer, leaves the current fields
		// as they are.
		if (!newSel.isEmpty()) {
			Object selectedObject = newSel.getFirstElement();
			if (selectedObject instanceof Manufacturer) {
				final Manufacturer selectedManufacturer = (Manufacturer) selectedObject;
				createLibraryFieldsComposite(selectedManufacturer, true);
			}
		}
	}
	
	/**
	 * Validates all manufacturers and updates the error message and the OK
	 * button accordingly.
	 */
	public void validateBusinessRules() {
		// Starts valid with an empty message, so an empty list leaves OK enabled.
		DataValidator.Result state = new DataValidator.Result(true, "");
		for(Manufacturer manufacturer : manufacturers) {
			// After the first invalid result, the remaining manufacturers are not checked; with
			// three manufacturers and the second invalid, the second one's message is shown and
			// the third is skipped.
			if(null != state && state.isValid()) {
				state = ManufacturerDialogValidator.validateBusinessRulesAndMandatoryFields(manufacturer, this.elementAction, originalName);
			}
		}

		// if state is not valid then set the error message and disable ok button 
		// else reset error message and enable ok button
		if(!state.isValid()) {
			setErrorMessage(state.getMessage());
			// OK stays disabled until a later edit makes every checked manufacturer valid.
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		} else {
			// reset error message
			setErrorMessage(null);
			getButton(IDialogConstants.OK_ID).setEnabled(true);
		}
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 */
	@Override
	protected void okPressed() {
		try {
			// Index i pairs each manufacturer with the copy made at the same position in the
			// constructor.
			for (int i = 0; i < manufacturers.size(); i++) {
				Manufacturer manufacturer = manufacturers.get(i);
				// An unchanged manufacturer is saved with the one-argument update only if
				// editable; unchanged read-only ones are skipped.
				if(manufacturer.equals(originalManufacturers.get(i))) {
					if(manufacturer.isEditable()) {
						LibraryViewManager.getInstance().updateLibrary(manufacturer);
					}
				}else {
					// A changed manufacturer is passed together with its copy, so the manager
					// receives both the state before editing and the edited state.
					LibraryViewManager.getInstance().updateLibrary(originalManufacturers.get(i), manufacturer);
				}
			}
		} catch (LibraryException | IOException e) {
			e.printStackTrace();
			// The libraries after the failed one are not saved. The user is told, and the dialog
			// stays open instead of closing as if it had saved.
			PilzMessageDialog.openPilzErrorDialog(getShell(), LibraryMessages.PAScalLibType,
					LibraryMessages.ScalcProject_Disk_full_warning_creating_or_saving);
			return;
		}

		// Reached only when every update succeeded; the dialog closes with the OK return code.
		super.okPressed();
	}
}
