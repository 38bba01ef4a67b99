/*
 * Shows a dialog for picking a manufacturer, one of its editable libraries, a version, a language,
 * a destination folder and a file name, then exports that library as a library file once the user
 * accepts a disclaimer. The constructor restores the last export folder from the preference store,
 * and createPilzDialogArea builds the controls in a fixed order. Every modify or selection
 * listener ends in validateAndFillFields, which runs the checks in sequence, keeps the message of
 * the first check that fails and enables OK only when none fails. okPressed saves the folder, asks
 * before overwriting, runs the export in a progress dialog and then reports errors, warnings or
 * success. Subclasses can change the file type, the library checks and the changeable flag through
 * the protected hooks.
 */
package com.dravera.ie.pascal.library.ui.dialogs;

import com.dravera.ie.pascal.common.PAScalDisplay;
import com.dravera.ie.pascal.common.PilzCommonPlugin;
import com.dravera.ie.pascal.common.presentaion.dialog.PilzMessageDialog;
import com.dravera.ie.pascal.common.presentaion.dialog.PilzTitleAreaDialog;
import com.dravera.ie.pascal.common.presentaion.layout.PilzGridLayoutFactory;
import com.dravera.ie.pascal.common.util.SWTUtil;
import com.dravera.ie.pascal.help.PAScalHelpHandler;
import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.Language;
import com.dravera.ie.pascal.library.LanguageDef;
import com.dravera.ie.pascal.library.Manufacturer;
import com.dravera.ie.pascal.library.ValidationType;
import com.dravera.ie.pascal.library.common.LibraryCommonUtil;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.common.util.LanguageKeyData;
import com.dravera.ie.pascal.library.common.validators.LibraryFileType;
import com.dravera.ie.pascal.library.exception.LibraryException;
import com.dravera.ie.pascal.library.export.ExportObject;
import com.dravera.ie.pascal.library.export.IResponse;
import com.dravera.ie.pascal.library.export.IResultMessage;
import com.dravera.ie.pascal.library.export.MessageType;
import com.dravera.ie.pascal.library.ui.LibraryUIPlugin;
import com.dravera.ie.pascal.library.ui.core.LibraryManager;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.ui.dialogs.validation.ImportExportCommonValidator;
import com.dravera.ie.pascal.library.ui.views.ResultViewer;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ExportVdmaLibraryDialog extends PilzTitleAreaDialog{

	protected Text _directoryText;
	protected Button _browseButton;
	/**
	 * Trimmed text of the directory field; seeded from the "libraryExportLastDirectory" preference
	 * in the constructor and written back in okPressed, so the next dialog opens on the last
	 * folder used.
	 */
	protected String _directory_path = "";
	private Group group_browser;
	protected Combo languageCombo=null;
	protected Combo libraryCombo = null;
	private Combo manufacturerCombo = null;
	private Text disclaimerTxt;
	private Button disclaimerAgreementBtn;
	private Text exportFileNameText = null;

	/**
	 * Trimmed file name joined to the directory with File.separator; an empty value only counts as
	 * an error while the name field is enabled.
	 */
	private String exportFileName = "";
	
	private ComboViewer libraryComboViewer;
	private final LibraryManager libManager;
	/**
	 * When passed in, the manufacturer and library combos are locked to this library; otherwise
	 * manufacturer changes reset it to null and the library selection listener sets it.
	 */
	private DeviceLibrary selectedLibrary;
	/**
	 * Holds the display text of the chosen language item until okPressed replaces it with the
	 * value from getSelectedLanguage, which getExportObject then hands to the export.
	 */
	private String selectedLangChoice = "en";
	/**
	 * Written by the progress runnable and read in okPressed after run returns; null there means
	 * the export produced no response.
	 */
	private IResponse result;
	/**
	 * Validation state: once a check sets hasErrors, each later check is skipped, so errorMessage
	 * keeps the first failure only.
	 */
	private boolean hasErrors = false;
	private String errorMessage = "";
	private List<Object> librariesPresent = new ArrayList<>();
	/**
	 * Becomes true only after every control exists; until then validateAndFillFields returns at
	 * once, because building fields fires modify events (for example, setText on the version
	 * field) while later controls are still null.
	 */
	protected boolean isDialogCreated = false;
	/**
	 * Either set directly for a preset library or taken from the viewer's selection events; it may
	 * hold the placeholder string instead of a DeviceLibrary.
	 */
	private IStructuredSelection librarySelection;
	private Text libraryVersionText;
	private String libraryVersion = "";
	/**
	 * Set when the chosen manufacturer has no editable libraries, so the select-library error
	 * names that manufacturer instead of asking for a selection.
	 */
	private boolean noLibrariesToExport;

	public static final int DIALOG_WIDTH = 700;
	public static final int DIALOG_HEIGHT = 600;
	protected boolean isEditable = false;
	/**
	 * Reset to true in isValidLibrarySeelction and lowered by isValidLibrary; when false, the
	 * select-library error becomes the VDMA validation message.
	 */
	private boolean isValidLibraryType;

	/**
	 * Create the dialog.
	 */
	public ExportVdmaLibraryDialog(Shell parent, DeviceLibrary deviceLibrary) {
		// Titles come from the library messages; only the last export folder is restored here, and
		// the widgets are built later by the dialog framework.
		super(parent, LibraryMessages.ExportLibraryDialog_Export_library,
				LibraryMessages.ExportLibraryDialog_Component_library);
		libManager = LibraryManager.getInstance();
		selectedLibrary = deviceLibrary;
		IPreferenceStore prefs = PilzCommonPlugin.getDefault()
				.getPreferenceStore();
		_directory_path = prefs.getString("libraryExportLastDirectory");
	}

	@Override
	protected Control createContents(Composite parent) {
		// The OK button stays disabled until validation passes, and the title bar only shows a
		// hint, not an error, when the dialog first opens.
		Control control = super.createContents(parent);
		setErrorMessage(null);

		setDialogImageDescriptor(LibraryUIPlugin.getImageDescriptor("icons/dialogs/export.gif"));
		parent.addHelpListener(new HelpListener() {

			@Override
			public void helpRequested(final HelpEvent e) {
				PAScalHelpHandler.getInstance().launchContextSensitiveHelp(
						"DIA_EXPORT_LIBRARY");
			}

		});
		setPageComplete(false);
		warnIfManufactureNotSelected();

		return control;
	}

	@Override
	protected Control createPilzDialogArea(final Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);

		// Two columns let each label and its control share a row; the destination and disclaimer
		// groups span both columns.
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = PilzGridLayoutFactory.getGridLayoutForPilzStandard();
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);

		// Order matters: the library field reads the manufacturer combo's selection, and
		// validation must wait for the last control, so isDialogCreated is set only after all of
		// them.
		createLibrarySelectionArea(composite);
		createLanguageCombo(composite);
		addFillerLabel(composite);
		createBrowserArea(composite);
		createDisclaimer(composite);		
		isDialogCreated = true;
		return composite;
	}

	/**
	 * The manufacturer combo must exist before the library field, whose updateLibraryComboFields
	 * reads its selection; the version field fills itself when created, because earlier refreshes
	 * return early while it is still null.
	 */
	protected void createLibrarySelectionArea(Composite composite) {
		createManufacturerField(composite);
		createLibraryField(composite);
		createLibraryVersionField(composite);
	}

	/**
	 * The version field stays disabled until a library is chosen, is filled with that library's
	 * current version and is limited to ILibraryDialogConstants.tVERSION characters.
	 */
	private void createLibraryVersionField(Composite composite) {
		Label label_language_LibraryVersion = new Label(composite,
				SWT.NONE);
		label_language_LibraryVersion.setText(LibraryMessages.ImportLanguageLibraryDialog_LibraryVersion);

		libraryVersionText = new Text(composite, SWT.BORDER | SWT.FLAT);
		libraryVersionText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		libraryVersionText.addModifyListener(versionModifyListener);
		libraryVersionText.setEnabled(false);
		libraryVersionText.setToolTipText(libraryVersion);
		libraryVersionText.setTextLimit(ILibraryDialogConstants.tVERSION);
		updateLibraryVersionField();
	}
	
	/**
	 * Fires both on typing and on setText from updateLibraryVersionField, so libraryVersion always
	 * follows the field and is revalidated each time.
	 */
	private final ModifyListener versionModifyListener= new ModifyListener() {
		@Override
		public void modifyText(final ModifyEvent e) {
			libraryVersion = libraryVersionText.getText().trim();
			validateAndFillFields();
		}
	};
	
	/**
	 * Index 0 is a placeholder prompt and real manufacturers start at index 1, which is why
	 * validation treats any index of 0 or less as no choice.
	 */
	private void createManufacturerField(Composite composite) {
		Label manufacturerLabel = new Label(composite,
				SWT.NONE);
		manufacturerLabel.setText(LibraryMessages.ExportLibraryDialog_Select_Manufacturer);
		
		manufacturerCombo = new Combo(composite, SWT.FLAT | SWT.READ_ONLY | SWT.DROP_DOWN);

		GridData gridData = new GridData(
				GridData.FILL_HORIZONTAL);
		manufacturerCombo.setLayoutData(gridData);
		manufacturerCombo.setData("name", "manufacturerCombo");

		manufacturerCombo.add(LibraryMessages.LibraryDialog_Manufacturer_Select);
		// A preset library shows only its own manufacturer, selected and locked without a
		// listener; otherwise every known manufacturer is listed and changes are tracked.
		if (selectedLibrary != null) {
			manufacturerCombo.add(selectedLibrary.getManufacturer().getName());
			manufacturerCombo.select(1);
			manufacturerCombo.setEnabled(false);
		} else {
			manufacturerCombo.select(0);
			manufacturerCombo
					.addSelectionListener(manufacturerComboListener);
			refreshManufacturerCombo();
		}
	}
	
	/**
	 * Changing the manufacturer discards the chosen library, refills the library combo for the new
	 * manufacturer and revalidates.
	 */
	private final SelectionAdapter manufacturerComboListener = new SelectionAdapter() {

		@Override
		public void widgetSelected(final SelectionEvent e) {
			selectedLibrary=null;
			updateLibraryComboFields();
			validateAndFillFields();
		}

	};
	
	/**
	 * The viewer input can mix the placeholder string with DeviceLibrary objects; the label
	 * provider shows a library by its manufacturer's DB file name.
	 */
	private void createLibraryField(Composite composite) {
		final Label libraryTypeLabel = new Label(composite, SWT.NONE);
		libraryTypeLabel.setText(LibraryMessages.ExportLibraryDialog_Select_Library);

		libraryCombo = new Combo(composite, SWT.FLAT | SWT.READ_ONLY | SWT.DROP_DOWN);
		libraryCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		libraryComboViewer = new ComboViewer(libraryCombo);
		libraryComboViewer.setContentProvider(ArrayContentProvider.getInstance());
		libraryComboViewer.setLabelProvider(libraryLabelProvider);
		libraryComboViewer.setData("name", "libraryCombo");
		// For a preset library, the selection is stored directly, so isValidLibrarySeelction can
		// check it without any selection event.
		if(selectedLibrary != null) {
			libraryCombo.setEnabled(false);
			final List<DeviceLibrary> libraries = new ArrayList<>();
			libraries.add(selectedLibrary);
			libraryComboViewer.setInput(libraries.toArray());
			librarySelection = new StructuredSelection(selectedLibrary);
			libraryComboViewer.setSelection(librarySelection);
		} else {
			libraryComboViewer.setInput(new String[]{LibraryMessages.LibraryDialog_Library_Select});
			libraryComboViewer
			.addSelectionChangedListener(librarySelectionChangeListener);
			updateLibraryComboFields();
		}
	}
	
	/**
	 * The disclaimer spans both columns and is sized from SWTUtil.getStringWidth with 15 and 40;
	 * the export stays blocked until its checkbox is ticked.
	 */
	private void createDisclaimer(Composite composite) {
		Group disclaimerGroup = new Group(composite, SWT.NONE);
		disclaimerGroup.setText(LibraryMessages.ExportLibraryDialog_DisclaimerGroup);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		disclaimerGroup.setLayout(layout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		disclaimerGroup.setLayoutData(gridData);
		disclaimerTxt = new Text(disclaimerGroup, SWT.MULTI | SWT.BORDER | SWT.WRAP
				| SWT.V_SCROLL);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = SWTUtil.getStringWidth(15, disclaimerTxt);
		data.widthHint = SWTUtil.getStringWidth(40, disclaimerTxt);
		disclaimerTxt.setLayoutData(data);
		disclaimerTxt.setText(LibraryMessages.ExportLibraryDialog_DisclaimerGroup_DisclaimerTxt);
		// reject every edit so the disclaimer text stays unchanged
		disclaimerTxt.addListener(SWT.Verify, new Listener() {
			public void handleEvent(Event event) {
				event.doit = false;
			}
		});
		disclaimerAgreementBtn = new Button(disclaimerGroup, SWT.CHECK);
		disclaimerAgreementBtn.setText(LibraryMessages.ExportLibraryDialog_DisclaimerGroup_ConfirmTxt);
		disclaimerAgreementBtn.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				validateAndFillFields();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}

		});
	}

	/**
	 * Three columns hold the folder label, text and browse button on one row and the file-name
	 * label and text on the next.
	 */
	protected void createBrowserArea(Composite composite) {
		group_browser = new Group(composite, SWT.NONE);
		group_browser.setText(LibraryMessages.ExportLibraryDialog_Export_destination);
		GridLayout gridLayout = PilzGridLayoutFactory.getGridLayoutForPilzStandard();
		gridLayout.numColumns = 3;
		group_browser.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		group_browser.setLayoutData(gridData);

		Label directoryLabel = new Label(group_browser, SWT.NONE);
		directoryLabel.setText(LibraryMessages.ExportLibraryDialog_Directory);

		_directoryText = new Text(group_browser, SWT.BORDER);
		_directoryText.setText(_directory_path != null ? _directory_path : ""); //$NON-NLS-1$
		_directoryText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		_directoryText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				// Keeps the stored path trimmed and revalidates on each keystroke, so a folder
				// that does not exist disables OK straight away.
				_directory_path = _directoryText.getText().trim();
				_directoryText.setFocus();
				validateAndFillFields();
			}
		});

		_browseButton = new Button(group_browser, SWT.NONE);
		_browseButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
				// Not handled
			}

			@Override
			public void widgetSelected(final SelectionEvent e) {
				DirectoryDialog directoryDialog = new DirectoryDialog(group_browser.getShell());
				directoryDialog.setText(LibraryMessages.ExportLibraryDialog_Browse_for_folder);
				directoryDialog.setMessage(LibraryMessages.ExportLibraryDialog_select_the_export_destination);
				// A null result means the user cancelled, so the current path is kept; setText
				// fires the modify listener, which revalidates before the path is stored again
				// untrimmed.
				String directoryPath = directoryDialog.open();
				if (directoryPath != null) {
					_directoryText.setText(directoryPath);
					_directory_path = directoryPath;
				}
			}
		});

		_browseButton.setText(LibraryMessages.ExportLibraryDialog_Browse);

		createFileTextArea(group_browser);
	}

	/**
	 * The file-name field stays disabled until a library is chosen; see updateFileTextFileds.
	 */
	protected void createFileTextArea(Composite browser_group) {
		Label lblName = new Label(browser_group, SWT.NONE);
		lblName.setText(LibraryMessages.ExportAsSistemaLibrary_Name);

		exportFileNameText = new Text(browser_group, SWT.BORDER);
		exportFileNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		exportFileNameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				exportFileName = exportFileNameText.getText().trim();
				exportFileNameText.setFocus();
				validateAndFillFields();
			}
		});
		updateFileTextFileds();
	}

	private void updateFileTextFileds() {
		// Validation checks for an empty name only while this field is enabled, so no name is
		// required before a library exists.
		if (exportFileNameText != null) {
			if (selectedLibrary != null) {
				exportFileNameText.setEnabled(true);
			} else {
				exportFileNameText.setEnabled(false);
			}
		}
	}

	protected void createLanguageCombo(Composite composite) {
		Label lblLanguage = new Label(composite, SWT.NONE);
		lblLanguage.setText(LibraryMessages.ExportLanguageLibraryDialog_Language);

		// Read-only, so the selection index always points at one of the items added in
		// updateLanguageComboFileds.
		languageCombo = new Combo(composite, SWT.READ_ONLY | SWT.DROP_DOWN);
		languageCombo.setLayoutData(new GridData());

		languageCombo
				.addSelectionListener(languageComboListener);
		updateLanguageComboFileds();
	}

	private final SelectionAdapter languageComboListener = new SelectionAdapter() {

		@Override
		public void widgetSelected(final SelectionEvent e) {
			// Stores the display text, not a locale code; getSelectedLanguage converts it when OK
			// is pressed.
			int index = languageCombo.getSelectionIndex();
			selectedLangChoice = languageCombo.getItem(index);
		}
	};

	private void refreshManufacturerCombo() {
		Set<String> manufactures = LibraryViewManager.getInstance()
				.getManufactures();
		// Names are appended after the placeholder, so the first manufacturer sits at index 1.
		for (String manufacterName : manufactures) {
			manufacturerCombo.add(manufacterName);
		}
		// if only one entry to select. Select it for user
		if (manufactures.size() == 1) {
			manufacturerCombo.select(1);
		}
	}

	private void updateLibraryComboFields() {
		// Everything is reset first, so a manufacturer with no selection leaves only the disabled
		// placeholder and no chosen library.
		libraryComboViewer.getCombo().removeAll();
		libraryCombo.setEnabled(false);
		librariesPresent.clear();
		selectedLibrary=null;
		noLibrariesToExport = false;
		libraryComboViewer.add(LibraryMessages.LibraryDialog_Library_Select);

		if (manufacturerCombo != null
				&& manufacturerCombo.getSelectionIndex() > 0) {
			String manufacturerName = manufacturerCombo
					.getItem(manufacturerCombo.getSelectionIndex());
			librariesPresent = LibraryManager.getInstance()
					.getEditableLibrariesByManufacturer(manufacturerName);
			libraryCombo.setEnabled(true);
			// With several libraries, e.g. 3, the placeholder is appended at index 3 and selected,
			// so the user has to pick one; a single library is preselected; none sets
			// noLibrariesToExport with the combo enabled but only the placeholder shown.
			if (!librariesPresent.isEmpty() && librariesPresent.size() > 1) {
				libraryComboViewer.setInput(librariesPresent.toArray());
				libraryComboViewer.add(LibraryMessages.LibraryDialog_Library_Select);
				libraryCombo.select(librariesPresent.size());
			} else if (!librariesPresent.isEmpty()) {
				libraryComboViewer.setInput(librariesPresent.toArray());
				libraryComboViewer.setSelection(new StructuredSelection(librariesPresent.get(0)));
			} else {
				noLibrariesToExport = true;
			}
		}
		// Dependent fields are refreshed because selectedLibrary was just cleared, which disables
		// the version field and the language combo.
		updateLibraryVersionField();
		updateLanguageComboFileds();
	}
	private final LabelProvider libraryLabelProvider = new LabelProvider() {

		@Override
		public String getText(final Object element) {
			if (element instanceof DeviceLibrary) {
				DeviceLibrary library = (DeviceLibrary) element;
				return library.getManufacturer().getDBFileName();
			}
			return super.getText(element);
		}
	};
	private final ISelectionChangedListener librarySelectionChangeListener = new ISelectionChangedListener() {

		@Override
		public void selectionChanged(final SelectionChangedEvent event) {
			// Choosing the placeholder leaves selectedLibrary null; the version, language and name
			// fields then follow the new state before the whole form is revalidated.
			librarySelection = (IStructuredSelection) event
					.getSelection();
			selectedLibrary=null;
			if (librarySelection.getFirstElement() instanceof DeviceLibrary  ) {
				selectedLibrary = (DeviceLibrary) librarySelection.getFirstElement();

			}
			updateLibraryVersionField();
			updateLanguageComboFileds();
			updateFileTextFileds();
			validateAndFillFields();
		}
	};
	private void updateLibraryVersionField() {

		// Returns early while the field is not yet built, as happens when the library field is
		// filled before it.
		if(libraryVersionText == null) {
			return;
		}

		libraryVersionText.setEnabled(false);
		// Clearing and refilling the text fires versionModifyListener, so libraryVersion resets to
		// the library's stored version whenever the selection changes.
		libraryVersionText.setText("");

		if(selectedLibrary != null) {
			libraryVersionText.setEnabled(true);
			libraryVersionText.setText(selectedLibrary.getManufacturer().getVersion());
		}
	}

	private void updateLanguageComboFileds() {
		if(languageCombo == null) {
			return;
		}
		languageCombo.removeAll();
		// With several keys, e.g. two, the items are the all-languages option followed by the two
		// formatted keys, and index 0 makes "all" the default; with one key only that key is
		// listed.
		if (selectedLibrary != null) {
			languageCombo.setEnabled(true);
			List<String> keys = getLanguageKeys(selectedLibrary);
			boolean moreThanOneLanguagePresent = !keys.isEmpty() && keys.size() > 1;
			if (moreThanOneLanguagePresent) {
				languageCombo.add(LibraryMessages.ExportLanguageLibraryDialog_All_languages_option);
				for (String key : keys) {
					languageCombo.add(getFormattedKey(key));
				}
			} else {
				languageCombo.add(getFormattedKey(keys.get(0)));
			}

			languageCombo.select(0);
		} else {
			languageCombo.setEnabled(false);
		}
	}

	/**
	 * LanguageKeyData turns a raw language key into the text shown in the combo.
	 */
	private String getFormattedKey(String key) {
		LanguageKeyData keyData = new LanguageKeyData(key);
		return keyData.getDisplayLanagugeKey();
	}

	/**
	 * Keys come in the order of the manufacturer's language definitions, which sets the order of
	 * the combo items.
	 */
	private List<String> getLanguageKeys(DeviceLibrary selectedLibrary) {
		Language language = selectedLibrary.getManufacturer().getLanguage();
		List<String> languageKeys = new LinkedList<>();
		for (LanguageDef languageDef : language.getLanguageKeys()
				.getLanguageDef()) {
			languageKeys.add(languageDef.getLanguageKey());
		}
		return languageKeys;
	}

	@Override
	protected void okPressed() {
		try {
			IPreferenceStore prefs = PilzCommonPlugin.getDefault()
					.getPreferenceStore();
			// The folder is saved before anything else, so it is remembered even if the user
			// declines to overwrite or the export fails.
			prefs.setValue("libraryExportLastDirectory", _directory_path);

			boolean export_will_overwrite = false;
			// Example: folder "C:\out" and name "lib.xml" give "C:\out\lib.xml"; if that file
			// exists, any answer other than the first button returns and leaves the dialog open.
			String proposedPath = _directory_path + File.separator
					+ exportFileName ;
			File file = new File(proposedPath);
			if (file.exists()) {
				export_will_overwrite = true;
			}

			// If file exists ask for overwriting
			if (export_will_overwrite
					&& PilzMessageDialog
							.openPilzConfirmQuestionDialog(
									PAScalDisplay.getDisplay().getActiveShell(),
									LibraryMessages.ExportLibraryDialog_Confirmation,
									LibraryMessages.ExportLanguageLibraryDialog_Allow_overwrite) != 0) {
				return;

			}

			ProgressMonitorDialog progMon = new ProgressMonitorDialog(
					PAScalDisplay.getDisplay().getActiveShell());
			// The language is read here on the UI thread, because the runnable runs on a separate
			// thread and must not touch widgets.
			selectedLangChoice = getSelectedLanguage();
			// Runs forked and cannot be cancelled; a LibraryException is turned into a failure
			// response, so result carries the error back to this thread.
			progMon.run(true, false, new IRunnableWithProgress() {

				@Override
				public void run(final IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					monitor.beginTask(
							LibraryMessages.ExportLibraryDialog_Progress_Bar_Export_Task,
							IProgressMonitor.UNKNOWN);
					try {
						result = libManager.exportLibrary(monitor, getExportObject(), getLibraryFileType());
					} catch (LibraryException e) {
						e.printStackTrace();
						result = LibraryManager.exportFailure(e);
					}

				}
			});

			boolean messageShown = false;
			if (result != null && !result.noErrorsHappened()) {
				String warningMessage = "";
				// The first error message is shown and the dialog stays open; warnings are joined
				// one per line and shown together after a fixed lead-in in a ResultViewer.
				for (IResultMessage resultMessages : result
						.getResultMessages()) {
					if (resultMessages.getType() == MessageType.error) {
						PilzMessageDialog.openPilzErrorDialog(getShell(), LibraryMessages.PAScalLibType, resultMessages.getText());
						return;
					} else if (resultMessages.getType() == MessageType.warning) {
						if (!warningMessage.isEmpty()) {
							warningMessage = warningMessage + "\n";
						}
						warningMessage = warningMessage
								+ resultMessages.getText();
					}
				}

				if (!warningMessage.isEmpty()) {
					String completeWarningMessage = LibraryMessages.ExportLanguageLibraryDialog_Complete_with_exceptions
							+ "\n\n" + warningMessage;
					ResultViewer resultsViewer = new ResultViewer(getShell(), LibraryMessages.PAScalLibType,
							LibraryMessages.ExportLanguageLibraryDialog_Progress_Bar_Export_Task,
							completeWarningMessage);
					resultsViewer.open();
					messageShown = true;
				}
			} else if (result == null) {
				PilzMessageDialog
						.openPilzErrorDialog(getShell(),
								LibraryMessages.PAScalLibType,
								LibraryMessages.ExportLibraryDialog_Failed_to_export);
				messageShown = true;
				return;
			}

			// The success dialog appears only when no warning dialog was shown.
			if (!messageShown) {
				PilzMessageDialog.openInformation(getShell(), LibraryMessages.PAScalLibType,
						LibraryMessages.ExportLibraryDialog_Successful_Export);
			}
		} catch (Exception e) {
			PilzMessageDialog
			.openPilzWarningDialog(
					getShell(),
					LibraryMessages.PAScalLibType,
					LibraryMessages.ScalcProject_Disk_full_warning_creating_or_saving);
			e.printStackTrace();
		}
		setReturnCode(OK);
		close();
	}
	

	/**
	 * Returns the type of File that need to be exported.<br>
	 * Override in subclasses to change behavior.
	 * @return the VDMA library file type, the type of file that need to be exported
	 */
	protected String getLibraryFileType() {
		return LibraryFileType.VdmaLibFile.toString();
	}
	/**
	 * Checks run in a fixed order: manufacturer, library, version, folder, file name, disclaimer.
	 * Example: with a library chosen and version "1.2", the syntax message is shown and the later
	 * checks are skipped.
	 */
	private void validateAndFillFields() {

		if(!isDialogCreated) {
			return;
		}
		clearErrorMessages();
		if (manufacturerCombo.getSelectionIndex() <= 0) {
			writeErrorMessages(LibraryMessages.ExportLanguageLibraryDialog_SelectManufacturer);
		}
		// Reads as: the combo is enabled with nothing chosen, or the stored selection fails
		// isValidLibrarySeelction.
		if (!hasErrors
				&& (libraryCombo.isEnabled() && selectedLibrary == null || !isValidLibrarySeelction())) {
			writeErrorMessages(getSelectLibraryErrorMessage());
		}
		if (!hasErrors && selectedLibrary != null && libraryVersionText != null) {
			if(libraryVersion.isEmpty()) {
				writeErrorMessages(LibraryMessages.ExportLibraryDialog_selectVersion);
			} else {
				validateVersion(libraryVersion);
			
			}
		}

		if (!hasErrors && _directoryText != null) {
			if(_directory_path.isEmpty()) {
				writeErrorMessages(LibraryMessages.ExportLanguageLibraryDialog_selectExportLocation);
			} else {
				validateDirectoryPath(_directory_path);
			}
		}

		if (!hasErrors && exportFileNameText != null
				&& exportFileNameText.isEnabled() && exportFileName.isEmpty()) {
			writeErrorMessages(LibraryMessages.ExportLanguageLibraryDialog_selectFileName);
		}
		if (!hasErrors && disclaimerAgreementBtn != null && !disclaimerAgreementBtn.getSelection()) {
			writeErrorMessages(LibraryMessages.ExportLibraryDialog_Validation_PleaseAgreeToDisclaimer);
		}

		updatePageStatus();

	}

	private void validateVersion(String version) {
			// Needs exactly three dot-separated groups of 1 to 9 digits each, over the whole
			// string: "2.0.1" matches, but "1.2" and "2.0.1a" do not.
			Pattern p = Pattern.compile("\\d{1,9}\\.\\d{1,9}\\.\\d{1,9}");
			Matcher m = p.matcher(version);
			if (m.matches()) {
				String currentVersion = selectedLibrary.getManufacturer().getVersion();
				int comparison = LibraryCommonUtil.compareVersions(version, currentVersion);
				// A negative comparison result, e.g. "1.0.0" against a current "2.0.0", is
				// rejected with both versions in the message; equal or higher versions pass.
				if(comparison < 0) {
					writeErrorMessages(NLS.bind(LibraryMessages.ExportLibraryDialog_LibraryVersion_Invalid, new Object[]{version, currentVersion}));
				}
			} else {
				writeErrorMessages(LibraryMessages.LibraryDialog_Validation_Library_Version_SyntaxIncorrect);
			}
		}

	private String getSelectLibraryErrorMessage() {
		// Priority: a manufacturer with no editable libraries first, then a failed VDMA check,
		// then the plain select prompt.
		String selectLibErrorMsg = LibraryMessages.LibraryDialog_Library_Select;
		if(noLibrariesToExport) {
			String manufacturerName = manufacturerCombo
					.getItem(manufacturerCombo.getSelectionIndex());
			return NLS.bind(LibraryMessages.ExportLibraryDialog_OnlyEditableLibrariesToExport, new Object[]{manufacturerName});
		}
		if(!isValidLibraryType) {	
			return LibraryMessages.ExportLibraryDialog_VDMA_ValidationMessage;
		}
		return selectLibErrorMsg;
	}

	private boolean isValidLibrarySeelction() {
		// Returns false for a null selection, the placeholder or any element that is not a
		// DeviceLibrary; a DeviceLibrary passes unless the hook requires validation and
		// isValidLibrary rejects it.
		if (librarySelection != null) {
			isValidLibraryType = true;
			if(librarySelection.getFirstElement().equals(LibraryMessages.LibraryDialog_Library_Select)) {
				return false;
			}
				
			if (librarySelection.getFirstElement() instanceof DeviceLibrary) {
				if(isLibraryValidationRequired()) {
					DeviceLibrary deviceLibrary = (DeviceLibrary) librarySelection.getFirstElement();
					return isValidLibrary(deviceLibrary);
				}
				return true;
			} 
		}
		return false;
	}

	/**
	 * Subclasses return false to accept any selected DeviceLibrary without calling isValidLibrary.
	 */
	protected boolean isLibraryValidationRequired() {
		return true;
	}
	/**
	 * Can be overridden in subclasses to add additional checks
	 * @param deviceLibrary selected Library for export
	 * @return boolean type if deviceLibrary is valid
	 */
	protected boolean isValidLibrary(DeviceLibrary deviceLibrary){
		Manufacturer manufacturer = deviceLibrary.getManufacturer();
		// Only libraries whose manufacturer uses PASCAL validation are checked against VDMA rules
		// through the library manager; all others are accepted.
		if(manufacturer.getValidationType().equals(ValidationType.PASCAL)) {
			isValidLibraryType = libManager.isValidLibraryType(deviceLibrary, ValidationType.VDMA);
			return isValidLibraryType;
		}
		return true;
	}


	private void writeErrorMessages(final String message) {
		// Overwrites any earlier message; callers keep the first failure by checking hasErrors
		// before each later check.
		hasErrors = true;
		errorMessage = message;
	}

	private void clearErrorMessages() {
		hasErrors = false;
		errorMessage = "";
	}

	private void updatePageStatus() {
		// Errors go to the title area and disable OK; otherwise any message is cleared and OK is
		// enabled.
		if (hasErrors) {
			setErrorMessage(getValidationErrorMessages());
			setPageComplete(false);
		} else {
			setMessage(null);
			setPageComplete(true);
		}

	}

	private String getValidationErrorMessages() {
		return errorMessage;
	}

	/**
	 * Fills a grid cell, so the destination group that follows begins on a row of its own.
	 */
	protected void addFillerLabel(Composite browser_group) {
		new Label(browser_group, SWT.NONE);
	}

	private void validateDirectoryPath(String directoryPath) {

		// Only checks that the path exists; an empty path never gets here because
		// validateAndFillFields reports it separately.
		if (directoryPath != null && !directoryPath.isEmpty()) {
			final File file = new File(directoryPath);
			if (!file.exists()) {
				writeErrorMessages(NLS.bind(
						LibraryMessages.ExportLanguageLibraryDialog_DirectoryDoesNotExist,
						new Object[]{directoryPath}));

			}
		}
	}

	private String getSelectedLanguage() {
		String selectedLanguage = null;
		if (languageCombo != null) {
			// Refreshes selectedLangChoice from the current combo item, so the value stays correct
			// even if the selection listener missed a change.
			int index = languageCombo.getSelectionIndex();
			selectedLangChoice = languageCombo.getItem(index);
		}

		// The all-languages option is passed on as its display text; any other choice is turned
		// into a locale code by LibraryCommonUtil.
		if (selectedLangChoice
				.equalsIgnoreCase(LibraryMessages.ExportLanguageLibraryDialog_All_languages_option)) {
			selectedLanguage = selectedLangChoice;
		} else {
			selectedLanguage = LibraryCommonUtil
					.getLanguageLocaleCode(selectedLangChoice);
		}
		return selectedLanguage;
	}

	public void warnIfManufactureNotSelected() {
		// show a hint on the title bar if no manufacturer is selected
		if (manufacturerCombo.getSelectionIndex() <= 0) {
			setMessage(
					LibraryMessages.ExportLanguageLibraryDialog_SelectManufacturer,
					IMessageProvider.INFORMATION);
		} else {
			validateAndFillFields();
		}
	}

	/**
	 * This method returns the relative properties of library which is selected
	 * 
	 * @return the export settings for the selected library
	 */
	private ExportObject getExportObject() {

		ExportObject exportObject;
		// The new version goes into the export only when it differs from the library's stored one;
		// the directory always gets a trailing separator so the file name can be appended.
		if (ImportExportCommonValidator.hasLibraryVersionChanged(
				selectedLibrary, libraryVersion)) {
			exportObject = new ExportObject(_directory_path + File.separator,
					exportFileName, selectedLangChoice, isChangeable(),
					selectedLibrary,libraryVersion);
		} else {
			exportObject = new ExportObject(_directory_path + File.separator,
					exportFileName, selectedLangChoice, isChangeable(),
					selectedLibrary);
		}
		return exportObject;
	}
	
	/**
	 * Hook for subclasses; this dialog always passes false as the changeable flag of the
	 * ExportObject.
	 */
	protected boolean isChangeable(){
		return false;
	}
}
