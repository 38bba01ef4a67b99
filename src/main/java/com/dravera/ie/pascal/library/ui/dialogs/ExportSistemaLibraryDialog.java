/*
 * Runs a dialog that exports a device library as Sistema library files, one export per selected
 * language. createPilzDialogArea builds the widgets from top to bottom: the manufacturer, library
 * and version fields, the checkbox component tree, the properties group and the destination group.
 * Every edit, combo change or tree check goes through validateAndFillFields, which keeps at most
 * one error and enables OK only when there is none. A library passed to the constructor fixes both
 * combos to it; otherwise picking a manufacturer refills the library combo, and the library
 * selection listener refreshes the dependent fields. okPressed checks for files it would
 * overwrite, exports each language under a progress dialog, then reports errors, warnings or
 * success.
 */
package com.dravera.ie.pascal.library.ui.dialogs;

import com.dravera.ie.pascal.common.PAScalDisplay;
import com.dravera.ie.pascal.common.PilzCommonPlugin;
import com.dravera.ie.pascal.common.presentaion.dialog.PilzMessageDialog;
import com.dravera.ie.pascal.common.presentaion.dialog.PilzTitleAreaDialog;
import com.dravera.ie.pascal.common.presentaion.layout.PilzGridLayoutFactory;
import com.dravera.ie.pascal.help.PAScalHelpHandler;
import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.DeviceSet;
import com.dravera.ie.pascal.library.Language;
import com.dravera.ie.pascal.library.LanguageDef;
import com.dravera.ie.pascal.library.common.LibraryCommonUtil;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.common.util.ImportExportFileUtil;
import com.dravera.ie.pascal.library.common.util.LanguageKeyData;
import com.dravera.ie.pascal.library.common.validators.LibraryFileType;
import com.dravera.ie.pascal.library.exception.LibraryException;
import com.dravera.ie.pascal.library.export.ExportObject;
import com.dravera.ie.pascal.library.export.IResponse;
import com.dravera.ie.pascal.library.export.IResultMessage;
import com.dravera.ie.pascal.library.export.MessageType;
import com.dravera.ie.pascal.library.service.FunctionType;
import com.dravera.ie.pascal.library.ui.ITreeCheckStateListener;
import com.dravera.ie.pascal.library.ui.LibraryUIPlugin;
import com.dravera.ie.pascal.library.ui.core.LibraryManager;
import com.dravera.ie.pascal.library.ui.core.LibraryUIObject;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.ui.dialogs.validation.ImportExportCommonValidator;
import com.dravera.ie.pascal.library.ui.models.view.DeviceSetElement;
import com.dravera.ie.pascal.library.ui.views.CheckBoxLibraryViewer;
import com.dravera.ie.pascal.library.ui.views.ResultViewer;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ExportSistemaLibraryDialog extends PilzTitleAreaDialog
		implements ITreeCheckStateListener {
	private Text _directoryText;
	private Button _browseButton;
	/**
	 * Export directory shown in the destination field; it is loaded from the preference store and
	 * written back there in okPressed, so the next dialog reopens at the same place.
	 */
	protected String _directory_path = ""; //$NON-NLS-1$

	private Group group_browser;
	private Combo languageCombo = null;
	private Combo libraryCombo = null;
	private Combo manufacturerCombo = null;
	ArrayList<String> _languageCode = null;
	private Composite properties_composite;
	Text exportFileNameText = null;
	String exportFileName = null;
	private CheckBoxLibraryViewer treeView;
	private Button editableCheckButton;
	/**
	 * Mirrors the changeable checkbox (default true) and is passed unchanged into every
	 * ExportObject.
	 */
	boolean isChangeable = true;
	private ComboViewer libraryComboViewer;
	private final LibraryManager libManager;
	/* curently selected library information */
	private DeviceLibrary selectedLibrary;
	/**
	 * Last selection of the library combo viewer; isValidLibrarySeelction treats anything other
	 * than a DeviceLibrary here as no selection.
	 */
	IStructuredSelection librarySelection;
	private String selectedLangChoice = "en"; //$NON-NLS-1$
	/**
	 * hasErrors and errorMessage hold only the most recent validation failure; each
	 * writeErrorMessages call replaces the earlier text.
	 */
	private boolean hasErrors = false;
	private String errorMessage = ""; //$NON-NLS-1$
	/**
	 * Editable libraries of the chosen manufacturer; replaced on each manufacturer change and
	 * emptied first so a stale list is never shown.
	 */
	private List<Object> librariesPresent = new ArrayList<Object>();
	/**
	 * Set only after every widget exists; validateAndFillFields does nothing before that, because
	 * listeners fire during construction (for example the version setText) while later fields are
	 * still null.
	 */
	private boolean isDialogCreated = false;
	private Text libraryVersionText;
	private List<FunctionType> selectedFunctions;
	/**
	 * True when the chosen manufacturer has no editable library, so the library error can name
	 * that manufacturer instead of asking for a selection.
	 */
	private boolean noLibrariesToExport;
	/**
	 * Trimmed text of the version field, kept current by versionModifyListener and compared
	 * against the library's own version.
	 */
	private String libraryVersion = ""; //$NON-NLS-1$

	public ExportSistemaLibraryDialog(final Shell parent,
			final DeviceLibrary deviceLibrary) {
		super(
				parent,
				LibraryMessages.ExportAsSistemaLibrary_Title,
				LibraryMessages.ExportLibraryDialog_Component_library);
		this.libManager = LibraryManager.getInstance();
		selectedLibrary = deviceLibrary;
		final IPreferenceStore prefs = PilzCommonPlugin.getDefault()
				.getPreferenceStore();
		// With no stored value, an Eclipse preference store returns the empty string, which
		// validation later reports as a missing export location.
		_directory_path = prefs
				.getString("libraryExportLastDirectory"); //$NON-NLS-1$
	}

	@Override
	protected Control createContents(final Composite parent) {
		final Control control = super.createContents(parent);
		// Called after super.createContents so that the dialog area and every field exist before
		// the page state and first message are set.
		setErrorMessage(null);
		setDialogImageDescriptor(LibraryUIPlugin
				.getImageDescriptor("icons/dialogs/export.gif"));//$NON-NLS-1$
		parent.addHelpListener(new HelpListener() {
			@Override
			public void helpRequested(final HelpEvent e) {
				PAScalHelpHandler.getInstance().launchContextSensitiveHelp(
						"DIA_EXPORT_LIBRARY"); //$NON-NLS-1$
			}
		});
		// OK stays disabled until validateAndFillFields finds no error.
		setPageComplete(false);
		// Shows a neutral information message, not an error, while no manufacturer is chosen yet.
		warnIfManufactureNotSelected();
		return control;
	}

	@Override
	protected Control createPilzDialogArea(final Composite parent) {

		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		final GridLayout gridLayout = PilzGridLayoutFactory
				.getGridLayoutForPilzStandard();
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);
		// The order matters: the manufacturer combo must be filled before createLibraryField reads
		// its selection, and the tree must exist before library changes try to refresh it.
		createLibrarySelectionArea(composite);
		createLibraryTreeSelectionArea(composite);
		createCheckBoxArea(composite);
		createBrowserArea(composite);
		// From here on, listeners run full validation.
		isDialogCreated = true;
		return composite;
	}

	private void createLibrarySelectionArea(final Composite composite) {
		createManufacturerField(composite);
		createLibraryField(composite);
		createLibraryVersionField(composite);
	}

	private void createLibraryVersionField(final Composite composite) {
		final Label label_language_LibraryVersion = new Label(composite,
				SWT.NONE);
		label_language_LibraryVersion
				.setText(LibraryMessages.ImportLanguageLibraryDialog_LibraryVersion);
		libraryVersionText = new Text(composite, SWT.FLAT | SWT.BORDER);
		libraryVersionText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		libraryVersionText.addModifyListener(versionModifyListener);
		libraryVersionText.setEnabled(false);
		libraryVersionText.setToolTipText(libraryVersion);
		libraryVersionText.setTextLimit(ILibraryDialogConstants.tVERSION);
		// Fills the version from selectedLibrary when a library is fixed; otherwise the field
		// stays empty and disabled until a library is chosen.
		updateLibraryVersionField();
	}

	private final ModifyListener versionModifyListener = new ModifyListener() {
		@Override
		public void modifyText(final ModifyEvent e) {
			// Each keystroke revalidates, so an invalid or lower version disables OK at once.
			libraryVersion = libraryVersionText.getText().trim();
			validateAndFillFields();
		}
	};

	private void createManufacturerField(final Composite composite) {
		final Label manufacturerLabel = new Label(composite, SWT.NONE);
		manufacturerLabel
				.setText(LibraryMessages.ExportLibraryDialog_Select_Manufacturer);
		manufacturerCombo = new Combo(composite, SWT.FLAT | SWT.READ_ONLY | SWT.DROP_DOWN);
		manufacturerCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		manufacturerCombo.setData("name", //$NON-NLS-1$
				"manufacturerCombo"); //$NON-NLS-1$
		// Index 0 is always the placeholder entry, which is why validation treats a selection
		// index of 0 or less as no manufacturer.
		manufacturerCombo.add(LibraryMessages.LibraryDialog_Manufacturer_Select);
		if (selectedLibrary != null) {
			// For a fixed library the combo holds just the placeholder and its manufacturer, with
			// the manufacturer selected and the combo locked.
			manufacturerCombo.add(selectedLibrary.getManufacturer().getName());
			manufacturerCombo.select(1);
			manufacturerCombo.setEnabled(false);
		} else {
			manufacturerCombo.select(0);
			// The listener is added only in free mode; a fixed library never changes manufacturer.
			manufacturerCombo.addSelectionListener(manufacturerComboListener);
			refreshManufacturerCombo();
		}
	}

	private final SelectionAdapter manufacturerComboListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(final SelectionEvent e) {
			updateLibraryComboFields();
			validateAndFillFields();
		}
	};

	private void createLibraryField(final Composite composite) {
		final Label libraryTypeLabel = new Label(composite, SWT.NONE);
		libraryTypeLabel
				.setText(LibraryMessages.ExportLibraryDialog_Select_Library);
		libraryCombo = new Combo(composite, SWT.FLAT | SWT.READ_ONLY | SWT.DROP_DOWN);
		libraryCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		libraryComboViewer = new ComboViewer(libraryCombo);
		libraryComboViewer.setContentProvider(ArrayContentProvider
				.getInstance());
		// Libraries are listed by their manufacturer's DB file name; placeholder strings fall back
		// to their own text.
		libraryComboViewer.setLabelProvider(libraryLabelProvider);
		libraryComboViewer.setData("name", //$NON-NLS-1$
				"libraryCombo"); //$NON-NLS-1$
		if (selectedLibrary != null) {
			libraryCombo.setEnabled(false);
			final List<DeviceLibrary> libraries = new ArrayList<DeviceLibrary>();
			libraries.add(selectedLibrary);
			libraryComboViewer.setInput(libraries.toArray());
			// Stored directly because the selection listener is not attached in this mode, so
			// librarySelection must be set by hand for isValidLibrarySeelction to pass.
			librarySelection = new StructuredSelection(selectedLibrary);
			libraryComboViewer.setSelection(librarySelection);
		} else {
			// In free mode the list starts with just the placeholder, and then
			// updateLibraryComboFields refills it from the manufacturer chosen above.
			libraryComboViewer.setInput(new String[] { LibraryMessages.LibraryDialog_Library_Select });
			libraryComboViewer
					.addSelectionChangedListener(librarySelectionChangeListener);
			updateLibraryComboFields();
		}
	}

	private void updateTreeField(final DeviceLibrary library) {

		// A null library clears the tree; the tree may not exist yet when this runs before
		// createLibraryTreeSelectionArea.
		if (library == null || treeView == null) {
			if (treeView != null) {
				treeView.refreshLibraryTree(null);
			}
			return;
		}
		final LibraryUIObject libraryUIObj = new LibraryUIObject(library);
		treeView.refreshLibraryTree(libraryUIObj);
	}

	protected void createLibraryTreeSelectionArea(final Composite composite) {
		treeView = new CheckBoxLibraryViewer(null);
		treeView.createCheckTree(composite);
		// The dialog listens to check changes so that checking or unchecking components
		// revalidates through checkStateChanged.
		treeView.addStateChangeListeners(this);
		updateTreeField(selectedLibrary);
	}

	protected void createBrowserArea(final Composite composite) {
		group_browser = new Group(composite, SWT.NONE);
		group_browser
				.setText(LibraryMessages.ExportLibraryDialog_Export_destination);
		final GridLayout gridLayout = PilzGridLayoutFactory
				.getGridLayoutForPilzStandard();
		// Three columns per row: label, text field and browse button; the file name row below
		// fills its third cell with an empty label.
		gridLayout.numColumns = 3;
		group_browser.setLayout(gridLayout);

		final GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// Spans both columns of the outer two-column layout so the group takes the full width.
		gridData.horizontalSpan = 2;
		group_browser.setLayoutData(gridData);

		final Label directoryLabel = new Label(group_browser, SWT.NONE);
		directoryLabel
				.setText(LibraryMessages.ExportLibraryDialog_Directory);

		_directoryText = new Text(group_browser, SWT.BORDER);
		_directoryText.setText(_directory_path != null ? _directory_path : ""); //$NON-NLS-1$

		_directoryText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		_directoryText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				_directory_path = _directoryText.getText().trim();
				// Every edit of the path revalidates, including the setText from the browse
				// button, so choosing a folder updates OK at once.
				_directoryText.setFocus();
				validateAndFillFields();
			}
		});
		_browseButton = new Button(group_browser, SWT.NONE);
		_browseButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}

			@Override
			public void widgetSelected(final SelectionEvent e) {
				final DirectoryDialog directoryDialog = new DirectoryDialog(group_browser.getShell());
				directoryDialog
						.setText(LibraryMessages.ExportLibraryDialog_Browse_for_folder);
				directoryDialog
						.setMessage(LibraryMessages.ExportLibraryDialog_select_the_export_destination);
				final String directoryPath = directoryDialog.open();
				// A null result means the folder dialog was cancelled; the current path is then
				// kept.
				if (directoryPath != null) {
					_directoryText.setText(directoryPath);
					_directory_path = directoryPath;
				}
			}

		});
		_browseButton.setText(LibraryMessages.ExportLibraryDialog_Browse);

		createFileTextArea(group_browser);

	}

	/*
	 * To create filename filed
	 */
	protected void createFileTextArea(final Composite browser_group) {
		final Label lblName = new Label(browser_group, SWT.NONE);
		lblName.setText(LibraryMessages.ExportAsSistemaLibrary_Name);
		exportFileNameText = new Text(browser_group, SWT.BORDER);
		// Starts as the empty text of the new field, so the later isEmpty check never sees null.
		exportFileName = exportFileNameText.getText();
		exportFileNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		exportFileNameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				exportFileName = exportFileNameText.getText().trim();
				exportFileNameText.setFocus();
				validateAndFillFields();
			}
		});

		// Takes the third column of the name row so the supported-version label starts a new row.
		new Label(browser_group, SWT.NONE); // Filler for new row
		final Label supportedVersionsLabel = new Label(browser_group, SWT.NONE);
		supportedVersionsLabel
				.setText(LibraryMessages.ExportAsSistemaLibrary_Supported_Version);

		final Text supportedVersions = new Text(browser_group,
				SWT.BORDER | SWT.READ_ONLY);
		supportedVersions.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Shows the supported Sistema version as read-only information; it is not used by the
		// export itself.
		supportedVersions.setText(LibraryCommonUtil
				.getMostRecentSistemaVersionSupported());

		// The file name field is enabled only while a library is selected; validation checks the
		// name only when the field is enabled.
		updateFileTextFileds();
	}

	protected void createCheckBoxArea(final Composite parent) {
		final Group props_group = new Group(parent, SWT.NONE);
		props_group
				.setText(LibraryMessages.ExportLibraryDialog_Library_properties);
		final GridLayout gridLayout = PilzGridLayoutFactory
				.getGridLayoutForPilzStandard();
		gridLayout.numColumns = 2;
		props_group.setLayout(gridLayout);

		final GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		props_group.setLayoutData(gridData);
		properties_composite = props_group;
		populateCheckBoxArea(properties_composite);
	}

	/**
	 * build editableCheckbox
	 */
	protected void buildEditableCheckbox() {
		editableCheckButton = new Button(properties_composite, SWT.CHECK);
		editableCheckButton
				.setText(LibraryMessages.ExportLibraryDialog_Changeable);
		editableCheckButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		editableCheckButton.setSelection(true);
		editableCheckButton.setData("name", //$NON-NLS-1$
				"editableCheckButton"); //$NON-NLS-1$
		// Reads back the default just set, so isChangeable starts true before the user touches the
		// box.
		isChangeable = editableCheckButton.getSelection();
		editableCheckButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}

			@Override
			public void widgetSelected(final SelectionEvent e) {
				isChangeable = editableCheckButton.getSelection();
			}
		});
	}



	protected void populateCheckBoxArea(final Composite composite) {
		// The checkbox and the language composite share the properties group's two columns, so
		// they sit side by side.
		buildEditableCheckbox();
		final Composite languageComposite = new Composite(composite, SWT.NONE);
		final GridLayout languageLayout = new GridLayout();
		languageLayout.numColumns = 2;
		languageComposite.setLayout(languageLayout);

		final Label lblLanguage = new Label(languageComposite, SWT.NONE);
		lblLanguage.setText(LibraryMessages.ExportAsSistemaLibrary_Language);
		languageCombo = new Combo(languageComposite, SWT.BORDER | SWT.READ_ONLY);
		languageCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL
				| GridData.HORIZONTAL_ALIGN_BEGINNING));
		languageCombo.addSelectionListener(languageComboListener);
		updateLanguageComboFileds();
	}

	private final SelectionAdapter languageComboListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(final SelectionEvent e) {
			// A read-only combo gives an index of an existing item when it fires, so getItem does
			// not need a range check here.
			final int index = languageCombo.getSelectionIndex();
			selectedLangChoice = languageCombo.getItem(index);
		}
	};

	private void refreshManufacturerCombo() {
		// Appended after the placeholder at index 0, so manufacturer i of the set ends up at combo
		// index i plus one.
		final Set<String> manufactures = LibraryViewManager.getInstance()
				.getManufactures();
		for (final String manufacterName : manufactures) {
			manufacturerCombo.add(manufacterName);
		}
		// With exactly one manufacturer it is preselected at index 1; createLibraryField then
		// reads that selection and fills the library combo without any user action.
		if (manufactures.size() == 1) {
			manufacturerCombo.select(1);
		}
	}

	private void updateLibraryComboFields() {
		// Resets the library state first, so every path below starts from no selected library and
		// no stale list.
		libraryComboViewer.getCombo().removeAll();
		libraryCombo.setEnabled(false);
		noLibrariesToExport = false;
		librariesPresent.clear();
		selectedLibrary = null;
		DeviceLibrary lib = null;

		libraryComboViewer
				.add(LibraryMessages.LibraryDialog_Library_Select);

		if (manufacturerCombo != null
				&& manufacturerCombo.getSelectionIndex() > 0) {
			final String manufacturerName = manufacturerCombo
					.getItem(manufacturerCombo.getSelectionIndex());
			librariesPresent = LibraryManager.getInstance()
					.getEditableLibrariesByManufacturer(manufacturerName);
			libraryCombo.setEnabled(true);

			// With several libraries the placeholder is appended after them and selected: for 3
			// libraries they take indexes 0 to 2 and select(3) picks the placeholder, so the user
			// must choose one.
			if (!librariesPresent.isEmpty() && librariesPresent.size() > 1) {
				libraryComboViewer.setInput(librariesPresent.toArray());
				libraryComboViewer
						.add(LibraryMessages.LibraryDialog_Library_Select);
				libraryCombo.select(librariesPresent.size());
			} else if (!librariesPresent.isEmpty()) {
				// With one library it is selected through the viewer, which goes through
				// librarySelectionChangeListener and sets selectedLibrary; lib also feeds the tree
				// refresh below.
				libraryComboViewer.setInput(librariesPresent.toArray());
				libraryComboViewer.setSelection(new StructuredSelection(
						librariesPresent.get(0)));
				lib = (DeviceLibrary) librariesPresent.get(0);
			} else if (librariesPresent.isEmpty()) {
				// No editable library for this manufacturer: only the placeholder remains, and
				// validation explains why.
				noLibrariesToExport = true;
			}
		}

		// The version field and language combo then read selectedLibrary, which is set only in the
		// single-library case.
		updateTreeField(lib);
		updateLibraryVersionField();
		updateLanguageComboFileds();
	}

	private final LabelProvider libraryLabelProvider = new LabelProvider() {
		@Override
		public String getText(final Object element) {
			if (element instanceof DeviceLibrary) {
				final DeviceLibrary library = (DeviceLibrary) element;
				return library.getManufacturer().getDBFileName();
			} else {
				return super.getText(element);
			}
		}
	};

	private final ISelectionChangedListener librarySelectionChangeListener = new ISelectionChangedListener() {
		@Override
		public void selectionChanged(final SelectionChangedEvent event) {
			// Every dependent field is rebuilt from the new selection, in order, before
			// revalidation, because validation reads the version text and the tree state.
			librarySelection = (IStructuredSelection) event.getSelection();
			selectedLibrary = null;
			if (librarySelection.getFirstElement() instanceof DeviceLibrary) {
				selectedLibrary = (DeviceLibrary) librarySelection
						.getFirstElement();
			}
			updateLibraryVersionField();
			updateTreeField(selectedLibrary);
			updateLanguageComboFileds();
			updateFileTextFileds();
			validateAndFillFields();

		}

	};

	private void updateLibraryVersionField() {
		// Called once before the version field exists, from updateLibraryComboFields during
		// createLibraryField.
		if (libraryVersionText == null) {
			return;
		}

		libraryVersionText.setEnabled(false);
		libraryVersionText.setText(""); //$NON-NLS-1$
		if (selectedLibrary != null) {
			libraryVersionText.setEnabled(true);
			// Setting the text fires versionModifyListener, so libraryVersion follows the
			// library's stored version.
			libraryVersionText.setText(selectedLibrary.getManufacturer()
					.getVersion());
		}
	}

	private void updateFileTextFileds() {
		if (exportFileNameText != null) {
			if (selectedLibrary != null) {
				exportFileNameText.setEnabled(true);
			} else {
				exportFileNameText.setEnabled(false);
			}
		}
	}

	@SuppressWarnings("boxing")
	private void updateLanguageComboFileds() {
		// The language combo is built after the library field, so the early calls arrive while it
		// is still null.
		if (languageCombo == null) {
			return;
		}
		languageCombo.removeAll();
		if (selectedLibrary != null) {
			languageCombo.setEnabled(true);
			// Keys are collected into a HashSet, so duplicate keys appear once and their order in
			// the combo is not fixed.
			final Set<String> keys = getLanguageKeys(selectedLibrary);
			// The all-languages entry appears only with two or more language keys, and it is
			// placed first so select(0) picks it.
			final boolean allLanguagesOptionAllowed = !keys.isEmpty()
					&& keys.size() > 1;
			if (allLanguagesOptionAllowed) {
				languageCombo
						.add(LibraryMessages.ExportLanguageLibraryDialog_All_languages_option);
			}
			for (final String key : keys) {
				languageCombo.add(getFormattedKey(key));
			}
			// Picks the all-languages entry when there are two or more keys; with one key it picks
			// that language.
			languageCombo.select(0);
			return;
		}
		languageCombo.setEnabled(false);
	}

	private String getFormattedKey(final String key) {
		final LanguageKeyData keyData = new LanguageKeyData(key);
		// Turns a raw language key into the text shown in the combo; getExportLanguages maps that
		// text back to a locale code.
		return keyData.getDisplayLanagugeKey();
	}

	private Set<String> getLanguageKeys(final DeviceLibrary selectedLibrary) {
		final Language language = selectedLibrary.getManufacturer()
				.getLanguage();
		final Set<String> languageKeys = new HashSet<String>();
		// Reads every LanguageDef of the manufacturer's language keys; no library is checked for
		// null here, so callers pass a non-null library.
		for (final LanguageDef languageDef : language.getLanguageKeys()
				.getLanguageDef()) {
			languageKeys.add(languageDef.getLanguageKey());
		}
		return languageKeys;
	}

	@Override
	protected void okPressed() {
		/* save the directory name for next dialog use */
		final IPreferenceStore prefs = PilzCommonPlugin.getDefault()
				.getPreferenceStore();
		// Saved before the export starts, so the directory is kept even when the user declines to
		// overwrite.
		prefs.setValue(
				"libraryExportLastDirectory", //$NON-NLS-1$
				_directory_path);
		final List<DeviceSetElement> deviceSets = treeView
				.getSelectedDeviceSet();
		selectedFunctions = treeView.getSelectedFunctions();

		// Builds a new library from the checked device sets while keeping the current library's
		// information, so only checked components are exported.
		final DeviceLibrary lib = libManager
				.getNewLibraryFromDeviceSetUsingCurrentLibInfomation(
						selectedLibrary, deviceSets);
		// The export languages are read from the combo once here; both the overwrite probe and the
		// export use this list.
		final List<String> exportLanguages = getExportLanguages();
		final List<IResponse> exportResults = new ArrayList<IResponse>();


		try {
			// First step, Check if any of the files will have to be overwritten
			//

			final String[] subsystem_labels = getFunctionNames(selectedFunctions);
			boolean export_will_overwrite = false;

			// Depending on how many sub systems this library holds, warn the
			// user whether any of the files will actually be overwritten

			for (final String curLanguageCode : exportLanguages) {
				// Checks each language against each selected function; break leaves only the inner
				// loop, so later languages are still checked, but one existing file is enough.
				for (int cur_subsystem_index = 0; cur_subsystem_index < subsystem_labels.length; cur_subsystem_index++) {
					String cur_subsystem = subsystem_labels[cur_subsystem_index];
					// In a Japanese default locale (any country) subsystems are keyed by their
					// 1-based position (index 0 becomes "1") instead of the function name, so the
					// overwrite probe generates the same names the export writes.
					if (Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage())) {
						cur_subsystem = "" + (cur_subsystem_index + 1); //$NON-NLS-1$
					}

					// The probe uses the same directory, name, language and subsystem arguments
					// that getExportObject passes to the export, so it predicts its target file
					// names.
					final String proposedPath = ImportExportFileUtil.generateSistemaFilename
								(_directory_path + File.separator ,
								exportFileName,
								curLanguageCode,
								cur_subsystem);
					final File file = new File(proposedPath);
					if (file.exists()) {
						export_will_overwrite = true;
						break;
					}
				}
			}

			if (export_will_overwrite) {

				final int result = PilzMessageDialog
						.openPilzConfirmQuestionDialog(
								PAScalDisplay.getDisplay().getActiveShell(),
								LibraryMessages.ExportLibraryDialog_Confirmation,
								LibraryMessages.ExportAsSistema_Allow_overwrite);

				// Any answer other than the first button leaves the method without closing, so the
				// dialog stays open for changes.
				if (result != 0) {
					return;
				}
			}

			// run blocks until the export thread ends, so exportResults is complete before the
			// report loop reads it.
			final ProgressMonitorDialog progMon = new ProgressMonitorDialog(PAScalDisplay.getDisplay().getActiveShell());

			// The export runs in a forked, non-cancelable thread; a LibraryException for one
			// language becomes a response with one error message, reported below, and the
			// remaining languages still export.
			progMon.run(true, false, new IRunnableWithProgress() {
				@Override
				public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(LibraryMessages.ExportAsSistema_Progress_Bar_Export_Task, IProgressMonitor.UNKNOWN);

					for (final String curLanguageCode : exportLanguages) {
						try {
							final ExportObject expObject = getExportObject(curLanguageCode);
							exportResults.add(libManager.exportLibrary(monitor,expObject, LibraryFileType.SistemaLibFile.toString()));
						} catch (LibraryException e) {
							e.printStackTrace();
							// The failure response is collected so that the report loop below
							// shows its error message.
							exportResults.add(LibraryManager.exportFailure(e));
						}
					}
				}

				/**
				 * Returns Export Object based on version updated or not.
				 * @param curLanguageCode
				 * @return
				 */
				private ExportObject getExportObject(final String curLanguageCode) {
					// Only a changed version carries the new version; both carry the user's
					// changeable flag.
					if (ImportExportCommonValidator.hasLibraryVersionChanged(selectedLibrary, libraryVersion)) {
						final ExportObject expObject = new ExportObject(_directory_path+ File.separator, exportFileName, curLanguageCode, isChangeable, lib, selectedFunctions);
						expObject.setVersion(libraryVersion);
						expObject.setVersionUpdateRequired(true);
						return expObject;
					}
					return new ExportObject(_directory_path
							+ File.separator, exportFileName,
							curLanguageCode, isChangeable,
							lib, selectedFunctions);
				}
			});


			boolean messageShown = false;
			// The first error message found opens an error dialog and returns without closing, so
			// later responses are not reported and the dialog stays open.
			for (final IResponse curResult : exportResults) {
				if (curResult.noErrorsHappened() == false) {
					String warningMessage = ""; //$NON-NLS-1$

					for (final IResultMessage result : curResult.getResultMessages()) {
						if (result.getType() == MessageType.error) {

							PilzMessageDialog.openPilzErrorDialog(getShell(),
									LibraryMessages.PAScalLibType,
									result.getText());
							return;
						}
						if (result.getType() == MessageType.warning) {
							// Warnings of one response are joined with line breaks; each response
							// that has warnings opens its own result viewer.
							if (warningMessage.isEmpty() == false) {
								warningMessage += "\n"; //$NON-NLS-1$
							}
							warningMessage += result.getText();
							continue;
						}
					}// for

					if (warningMessage.isEmpty() == false) {
						final String completeWarningMessage = LibraryMessages.ExportAsSistema_Complete_with_exceptions
								+ "\n\n" + warningMessage; //$NON-NLS-1$

						final ResultViewer resultsViewer = new ResultViewer(
								getShell(), LibraryMessages.PAScalLibType,
								LibraryMessages.ExportAsSistema_Progress_Bar_Export_Task,
								completeWarningMessage);
						resultsViewer.open();
						messageShown = true;
					}
				}
			}
			// The success message appears only when no warning viewer opened; a response marked as
			// failed but holding no error or warning message also ends here.
			if (messageShown == false) {
				PilzMessageDialog.openInformation(getShell(),
						LibraryMessages.PAScalLibType,
						LibraryMessages.ExportLibraryDialog_Successful_Export);
			}

		} catch (final Exception e) {
			// Any exception from the probe, the export run or the reporting shows the disk-full
			// warning; the dialog then still closes with OK.
			PilzMessageDialog
			.openPilzWarningDialog(
					this.getShell(),
					LibraryMessages.PAScalLibType,
					LibraryMessages.ScalcProject_Disk_full_warning_creating_or_saving);

			e.printStackTrace();

		}
		setReturnCode(OK);
		close();
	}

	/**
	 * @param selectedFunctions
	 */
	private String[] getFunctionNames(final List<FunctionType> selectedFunctions) {
		// An empty or null list of functions gives null, not an empty array.
		String[] list = null;
		if (selectedFunctions == null || selectedFunctions.isEmpty()) {
			return list;
		}

		list = new String[selectedFunctions.size()];

		int i =0;
		// Uses each enum constant's name, which becomes the subsystem part of the file name
		// outside a Japanese locale.
		for(final FunctionType funtion : selectedFunctions){
			list[i] = funtion.name();
			i++;
		}
		return list;
	}

	private List<String> getExportLanguages() {
		final List<String> exportLanguages = new ArrayList<String>();
		if (languageCombo != null) {
			final int index = languageCombo.getSelectionIndex();
			// An index of -1 means nothing is selected, which gives an empty list and so no
			// export.
			if (index != -1) {
				selectedLangChoice = languageCombo.getItem(index);
				if (selectedLangChoice
						.compareToIgnoreCase(LibraryMessages.ExportAsSistemaLibrary_All_languages_option) == 0) {
					exportLanguages.addAll(getLanguageKeys(selectedLibrary));
				} else {
					exportLanguages.add(LibraryCommonUtil.getLanguageLocaleCode(selectedLangChoice));
				}
			}
		}
		return exportLanguages;
	}

	private void validateAndFillFields() {
		if (!isDialogCreated) {
			return;
		}
		// Checks run in a fixed order, and each step after the first runs only while no error
		// exists, so the first failure is the message shown.
		clearErrorMessages();
		// Index 0 is the placeholder; with no manufacturer, the dependent fields are disabled so
		// none can be edited before one is chosen.
		if (manufacturerCombo.getSelectionIndex() <= 0) {
			writeErrorMessages(LibraryMessages.ExportLanguageLibraryDialog_SelectManufacturer);
			libraryCombo.setEnabled(false);
			languageCombo.setEnabled(false);
			exportFileNameText.setEnabled(false);
		}
		// && binds tighter than ||: this fails when the library combo is enabled with no library
		// chosen, or when the stored selection is not a DeviceLibrary.
		if (!hasErrors && (libraryCombo.isEnabled() && selectedLibrary == null || !isValidLibrarySeelction())) {
			writeErrorMessages(getSelectLibraryErrorMessage());

		}
		if (!hasErrors && (selectedLibrary != null && libraryVersionText != null)) {
			// An empty version is reported before the format check; any other text goes through
			// validateVersion.
			if (libraryVersion.isEmpty()) {
				writeErrorMessages(LibraryMessages.ExportLibraryDialog_selectVersion);
			} else {
				validateVersion(libraryVersion);
			}
		}
		if (!hasErrors && treeView != null && selectedLibrary != null) {
			final DeviceSet deviceSet = selectedLibrary.getManufacturer()
					.getDevices();
			// An empty device list gets its own message before the check for ticked components,
			// because nothing could be ticked.
			if (deviceSet != null && deviceSet.getDevice().isEmpty()) {
				writeErrorMessages(LibraryMessages.ExportLibraryDialog_This_library_does_not_contain_any_component);
			}

			else if (!treeView.hasElementsChecked()) {
				writeErrorMessages(LibraryMessages.ExportLibraryDialog_At_least_one_component_must_be_checked);
			}
		}
		if (!hasErrors && _directoryText != null) {
			// Only checked once the destination field exists; an empty path asks for a location,
			// anything else must exist on disk.
			if (_directory_path.isEmpty()) {
				writeErrorMessages(LibraryMessages.ExportLanguageLibraryDialog_selectExportLocation);
			} else {
				validateDirectoryPath(_directory_path);
			}
		}
		// The file name is required only while its field is enabled, which is while a library is
		// selected.
		if (!hasErrors && exportFileNameText != null
				&& exportFileNameText.isEnabled() && exportFileName.isEmpty()) {
			writeErrorMessages(LibraryMessages.ExportLanguageLibraryDialog_selectFileName);
		}
		updatePageStatus();
	}

	private String getSelectLibraryErrorMessage() {
		String selectLibErrorMsg = LibraryMessages.LibraryDialog_Library_Select;
		// When the manufacturer has no editable libraries, the message names that manufacturer
		// instead of asking for a selection.
		if (noLibrariesToExport) {
			final String manufacturerName = manufacturerCombo
					.getItem(manufacturerCombo.getSelectionIndex());
			selectLibErrorMsg = NLS
					.bind(LibraryMessages.ExportLibraryDialog_OnlyEditableLibrariesToExport,
							new Object[] { manufacturerName });
		}
		return selectLibErrorMsg;
	}

	private void validateDirectoryPath(final String directoryPath) {
		if (directoryPath == null || directoryPath.isEmpty()) {
			return;
		}
		final File file = new File(directoryPath);
		// Existence is the only check made here.
		if (!file.exists()) {
			writeErrorMessages(NLS
					.bind(LibraryMessages.ExportLanguageLibraryDialog_DirectoryDoesNotExist,
							new Object[] { directoryPath }));
		}
	}

	private void writeErrorMessages(final String message) {
		hasErrors = true;
		errorMessage = message;
	}

	private void clearErrorMessages() {
		hasErrors = false;
		errorMessage = ""; //$NON-NLS-1$
	}

	private void updatePageStatus() {
		// The error text comes from the last writeErrorMessages call; with no error,
		// setMessage(null) also clears the initial manufacturer hint.
		if (hasErrors) {
			setErrorMessage(getValidationErrorMessages());
			setPageComplete(false);
		} else {
			setMessage(null);
			setPageComplete(true);
		}

	}

	private boolean isValidLibrarySeelction() {
		if (librarySelection != null) {
			// The placeholder string counts as no selection.
			if (librarySelection.getFirstElement()
					.equals(LibraryMessages.LibraryDialog_Library_Select)) {
				return false;
			}
			if (librarySelection.getFirstElement() instanceof DeviceLibrary) {
				return true;
			}
		}
		return false;
	}

	private String getValidationErrorMessages() {
		return errorMessage;
	}

	public void warnIfManufactureNotSelected() {
		// Shown as information so that the dialog does not open with an error; once a manufacturer
		// is set, full validation runs instead.
		if (manufacturerCombo.getSelectionIndex() <= 0) {
			setMessage(
					LibraryMessages.ExportLanguageLibraryDialog_SelectManufacturer,
					IMessageProvider.INFORMATION);

		} else {
			validateAndFillFields();
		}

	}

	@Override
	public void checkStateChanged(final boolean state) {
		// Any tick change in the component tree can change whether a component is checked, so the
		// whole form is checked again.
		validateAndFillFields();
	}

	private void validateVersion(final String version) {
		// checks for a string of numbers (maximum 9) followed by a full stop followed
		// by another string of numbers (maximum 9) etc, with exactly 3 sets of strings
		// of numbers

		final Pattern p = Pattern.compile("\\d{1,9}\\.\\d{1,9}\\.\\d{1,9}"); //$NON-NLS-1$
		final Matcher m = p.matcher(version);
		if (m.matches()) {
			final String currentVersion = selectedLibrary.getManufacturer().getVersion();
			final int result = LibraryCommonUtil.compareVersions(version, currentVersion);
			// A negative compareVersions result rejects the typed version, and the message shows
			// both the typed and the stored version.
			if (result < 0) {
				writeErrorMessages(NLS.bind(LibraryMessages.ExportLibraryDialog_LibraryVersion_Invalid, new Object [] {version, currentVersion }));
			}
		} else {
			writeErrorMessages(LibraryMessages.LibraryDialog_Validation_Library_Version_SyntaxIncorrect);
		}
	}
}
