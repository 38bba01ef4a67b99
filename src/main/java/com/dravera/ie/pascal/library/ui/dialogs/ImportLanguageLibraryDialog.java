package com.dravera.ie.pascal.library.ui.dialogs;

import com.dravera.ie.application.log.ApplicationLogger;
import com.dravera.ie.pascal.common.PAScalDisplay;
import com.dravera.ie.pascal.common.presentaion.dialog.PilzMessageDialog;
import com.dravera.ie.pascal.common.presentaion.dialog.PilzTitleAreaDialog;
import com.dravera.ie.pascal.common.presentaion.layout.PilzGridLayoutFactory;
import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.common.imports.IImportDetails;
import com.dravera.ie.pascal.library.common.imports.ImportContentProviderFactory;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.common.util.ILibraryConstants;
import com.dravera.ie.pascal.library.common.validators.LibraryFileType;
import com.dravera.ie.pascal.library.exception.LibraryException;
import com.dravera.ie.pascal.library.export.IResponse;
import com.dravera.ie.pascal.library.export.IResultMessage;
import com.dravera.ie.pascal.library.export.MessageType;
import com.dravera.ie.pascal.library.export.Response;
import com.dravera.ie.pascal.library.export.ResultMessage;
import com.dravera.ie.pascal.library.service.ImportObject;
import com.dravera.ie.pascal.library.ui.LibraryUIPlugin;
import com.dravera.ie.pascal.library.ui.core.LibraryManager;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.ui.dialogs.validation.ImportLanguageLibraryDialogValidator;
import com.dravera.ie.pascal.library.ui.views.ResultViewer;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This class represents a dialog to import the Language library. The dialog
 * imports the file selected by the user.
 * 
 */
public class ImportLanguageLibraryDialog extends PilzTitleAreaDialog {
	private Text languagePathTextField;
	private Button browseButton;
	protected String language_file_path;// This is the path of the
											// selected language file
	private Group group_browser; // Group to browse the language
	// file

	// ---- This is for language Library properties
	private Combo libraryCombo = null; // this is a combo box which show
										// the library.
	private Combo manufacturerCombo = null; // this is combo box which is
											// for manufacturer.
	// ----- This is for language properties
	private Text langauge_Manufacturer = null; // This is manufacturers name
												// shown in the dialog
	private Text language_LibraryName = null; // This is LibraryName shown
												// in the dialog
	private Text language_LibraryVersion = null;// This is language
												// library version shown
												// in the dialog
	private Text languageVersion = null;// This is a version of Language shown
										// in the dialog
	private Text languageName = null; // This is the language name shown in the dialog
	private final ImportLanguageLibraryDialogValidator validator;
	boolean isChangeable = true;
	boolean isExportable = true;
	private ComboViewer libraryComboViewer;
	private DeviceLibrary selectedLibrary;
	private IResponse response = null;
	private ImportObject importObj;
	private IStructuredSelection librarySelection; // will contain the current selected library
	private final ApplicationLogger logger = ApplicationLogger.getLogger(ImportLanguageLibraryDialog.class);
	private List<Object> librariesPresent = new ArrayList<>(); // will hold the libraries of
																// the current selected manufacturer
	private boolean isDialogCreated = false; // make it true post dialog is created
	private boolean noLibrariesToExport = false; // true when the selected manufacturer has no library
	private static final String NAME = "name"; //$NON-NLS-1$

	/**
	 * This is constructor
	 * 
	 * @param parentShell
	 *            The parent shell instance.
	 */
	public ImportLanguageLibraryDialog(final Shell parentShell) {

		// Passes the dialog title and the title-area caption shown above the import controls.
		super(parentShell, LibraryMessages.ImportLanguageLibraryDialog_Title,
				LibraryMessages.ImportLanguageLibraryDialog_Language_library);

		this.validator = new ImportLanguageLibraryDialogValidator();
		setHelpAvailable(false);
	}

	@Override
	protected Control createContents(final Composite parent) {

		// The dialog area is built inside super.createContents, so every widget field exists from
		// here on and isDialogCreated is already true.
		final Control control = super.createContents(parent);
		setErrorMessage(null);
		setDialogImageDescriptor(LibraryUIPlugin.getImageDescriptor("icons/dialogs/import.gif")); //$NON-NLS-1$
		// OK stays disabled until a valid file has been checked against the selected library.
		setPageComplete(false);
		// Runs after the widgets exist, so when a single manufacturer was preselected the
		// properties are validated and filled at once.
		warnIfManufactureNotSelected();
		return control;
	}

	/**
	 * This function creates the dialog area contents.
	 */
	@Override
	protected Control createPilzDialogArea(final Composite parent) {

		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		final GridLayout gridLayout = PilzGridLayoutFactory.getGridLayoutForPilzStandard();
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);
		createLibrarySelectionArea(composite);
		createBrowserArea(composite);
		// Set last so that listeners fired while the combos are filled during construction do not
		// run validateAndFillProperties on half-built widgets.
		isDialogCreated = true;
		return composite;
	}

	/**
	 * Creates manufacturer name and library name selection.
	 * 
	 * @param composite
	 *            the composite
	 */
	private void createLibrarySelectionArea(final Composite composite) {

		final Group group = new Group(composite, SWT.NONE);
		group.setText(LibraryMessages.ImportLanguageLibraryDialog_SelectLibrary);
		final GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		group.setLayoutData(gridData);
		final GridLayout grid = PilzGridLayoutFactory.getGridLayoutForPilzStandard();
		grid.numColumns = 2;
		group.setLayout(grid);
		createManufacturerField(group);
		createLaibraryField(group);
	}

	/**
	 * Creates the manufacturer field in the dialog
	 * 
	 * @param composite
	 *            the composite
	 */
	private void createManufacturerField(final Composite composite) {

		final Label manufacturerLabel = new Label(composite, SWT.NONE);
		manufacturerLabel.setText(LibraryMessages.ExportLibraryDialog_Select_Manufacturer);
		manufacturerCombo = new Combo(composite, SWT.READ_ONLY | SWT.SINGLE | SWT.FLAT);
		manufacturerCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		manufacturerCombo.setData(NAME, "manufacturerCombo"); //$NON-NLS-1$
		// Index 0 is always the "select" prompt, so a real manufacturer has an index of 1 or more;
		// other methods rely on this.
		manufacturerCombo.add(LibraryMessages.LibraryDialog_Manufacturer_Select);
		manufacturerCombo.select(0); // pre select the combo
		manufacturerCombo.addSelectionListener(this.manufacturerComboListener);
		// Must follow the prompt entry so that index 1 is the first real manufacturer.
		refreshManufacturerCombo();
	}

	/**
	 * Listener for manufacturer name field in the dialog
	 */
	private final SelectionAdapter manufacturerComboListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(final SelectionEvent selectionEvent) {

			updateLibraryComboFields();
			validateAndFillProperties();
		}
	};

	/**
	 * Creates the library field in the dialog
	 * 
	 * @param composite
	 *            the composite
	 */
	private void createLaibraryField(final Composite composite) {

		final Label libraryTypeLabel = new Label(composite, SWT.NONE);
		libraryTypeLabel.setText(LibraryMessages.ExportLibraryDialog_Select_Library);
		libraryCombo = new Combo(composite, SWT.READ_ONLY | SWT.SINGLE | SWT.FLAT);
		libraryCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.libraryComboViewer = new ComboViewer(libraryCombo);
		this.libraryComboViewer.setContentProvider(ArrayContentProvider.getInstance());
		this.libraryComboViewer.setLabelProvider(this.libraryLabelProvider);
		this.libraryComboViewer.setData(NAME, "libraryCombo"); //$NON-NLS-1$
		// The viewer starts with only the prompt string; real libraries replace it once a
		// manufacturer is chosen.
		this.libraryComboViewer.setInput(new String[] { LibraryMessages.LibraryDialog_Library_Select });
		this.libraryComboViewer.addSelectionChangedListener(this.selectionChangeListener);
		// Runs while the manufacturer combo may already hold a preselected entry, so the library
		// list matches it from the start.
		updateLibraryComboFields();
	}

	/**
	 * Creates the Browser Area in the dialog
	 * 
	 * @param composite
	 *            The parent object.
	 */
	protected void createBrowserArea(final Composite composite) {

		group_browser = new Group(composite, SWT.NONE);
		group_browser.setText(LibraryMessages.ImportLanguageLibraryDialog_SelectLangaugeLibrary);
		GridLayout gridLayout = PilzGridLayoutFactory.getGridLayoutForPilzStandard();
		gridLayout.numColumns = 3;
		group_browser.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		group_browser.setLayoutData(gridData);
		// Label for Directory
		final Label directoryLabel = new Label(group_browser, SWT.NONE);
		directoryLabel.setText(LibraryMessages.ExportLibraryDialog_Directory);

		this.languagePathTextField = new Text(this.group_browser, SWT.BORDER);
		languagePathTextField.setText("");
		languagePathTextField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		languagePathTextField.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(final ModifyEvent modifyEvent) {

				// The path is trimmed, so surrounding spaces never reach the validator or the File
				// built from it.
				ImportLanguageLibraryDialog.this.language_file_path = ImportLanguageLibraryDialog.this.languagePathTextField
						.getText().trim();
				ImportLanguageLibraryDialog.this.languagePathTextField.setFocus();
				// Any edit, including each keystroke and text set by the browse button, validates
				// again and refills the property fields.
				validateAndFillProperties();
			}
		});

		this.browseButton = new Button(this.group_browser, SWT.NONE);// browse button to select the file
		browseButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}

			/**
			 * This listener function opens up the file browser which allows the user to select the file to
			 * import
			 */
			@Override
			public void widgetSelected(final SelectionEvent selectionEvent) {
				final FileDialog fileDialog = new FileDialog(group_browser.getShell());
				fileDialog.setText(LibraryMessages.ImportLanguageLibraryDialog_Select_FileLocation);
				fileDialog.setFilterExtensions(ILibraryConstants.LANGUAGE_LIBRARY_FILTER);
				// open() returns null when the user cancels; the text field and
				// language_file_path are then left unchanged.
				final String selectedPath = fileDialog.open();
				if (languagePathTextField != null && selectedPath != null) {
					language_file_path = selectedPath;
					// Setting the text fires the modify listener, which validates the chosen file.
					languagePathTextField.setText(language_file_path);
				}
			}
		});

		browseButton.setText(LibraryMessages.ImportLanguageLibraryDialog_Browse);
		createLanguageSelectionArea(group_browser);
	}

	/**
	 * Creates the Language properties display fields.
	 * 
	 * @param browser_group
	 *            group parameter.
	 * */
	protected void createLanguageSelectionArea(final Composite browser_group) {

		final Label label_langauge_Manufacturer = new Label(browser_group, SWT.NONE);
		label_langauge_Manufacturer.setText(LibraryMessages.ImportLanguageLibraryDialog_Manufacturer);
		langauge_Manufacturer = new Text(browser_group, SWT.READ_ONLY | SWT.BORDER);
		langauge_Manufacturer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The browser group has three columns, so one empty label fills the column under the
		// browse button and the next label starts on a new row.
		addFillerLabel(browser_group);
		// Library name
		final Label label_language_LibraryName = new Label(browser_group, SWT.NONE);
		label_language_LibraryName.setText(LibraryMessages.ImportLanguageLibraryDialog_LibraryName);
		language_LibraryName = new Text(browser_group, SWT.READ_ONLY | SWT.BORDER);
		language_LibraryName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		addFillerLabel(browser_group);
		// Library version
		final Label label_language_LibraryVersion = new Label(browser_group, SWT.NONE);
		label_language_LibraryVersion.setText(LibraryMessages.ImportLanguageLibraryDialog_LibraryVersion);
		language_LibraryVersion = new Text(browser_group, SWT.READ_ONLY | SWT.BORDER);
		language_LibraryVersion.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		addFillerLabel(browser_group);
		// Language name
		final Label label_languageName = new Label(browser_group, SWT.NONE);
		label_languageName.setText(LibraryMessages.ImportLanguageLibraryDialog_LanguageName);
		languageName = new Text(browser_group, SWT.READ_ONLY | SWT.BORDER);
		languageName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		addFillerLabel(browser_group);
		// Language version
		final Label label_languageVersion = new Label(browser_group, SWT.NONE);
		label_languageVersion.setText(LibraryMessages.ImportLanguageLibraryDialog_LanguageVersion);
		languageVersion = new Text(browser_group, SWT.READ_ONLY | SWT.BORDER);
		languageVersion.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	/**
	 * This function add the filler label to the composite specified
	 * 
	 * @param composite Composite the parent element to which label need to be added
	 */
	private void addFillerLabel(final Composite composite) {

		new Label(composite, SWT.NONE);
	}

	/**
	 * This method used to refresh the manufacturer combo.
	 */
	private void refreshManufacturerCombo() {

		final Set<String> manufactures = LibraryViewManager.getInstance().getManufactures();
		for (final String manufacterName : manufactures) {
			this.manufacturerCombo.add(manufacterName);
		}
		// With exactly one manufacturer it is preselected; index 1 because index 0 is the prompt.
		if (manufactures.size() == 1) {
			this.manufacturerCombo.select(1);
		}
	}

	/**
	 * This method used to update the library names based on manufacturer in the library combo box.
	 */
	private void updateLibraryComboFields() {

		// Clears the items directly on the combo, so each refresh starts from a known empty state
		// before the prompt is added again.
		this.libraryComboViewer.getCombo().removeAll();
		this.libraryCombo.setEnabled(false);
		this.librariesPresent.clear();
		// Clearing the selection and the no-library flag keeps a choice from the previous
		// manufacturer out of the next validation.
		this.selectedLibrary = null;
		this.noLibrariesToExport = false;

		this.libraryComboViewer.add(LibraryMessages.LibraryDialog_Library_Select);
		// Index 0 is the prompt and -1 means nothing is selected; either way the library combo
		// stays disabled and holds only the prompt.
		if (manufacturerCombo != null && manufacturerCombo.getSelectionIndex() > 0) {
			final String manufacturerName = this.manufacturerCombo
					.getItem(this.manufacturerCombo.getSelectionIndex());
			this.librariesPresent = LibraryManager.getInstance()
					.getAllLibrariesFromManufacturer(manufacturerName);
			this.libraryCombo.setEnabled(true);
			// With more than one library the prompt is added after the libraries and selected, so
			// the user must pick one; for example 3 libraries put the prompt at index 3.
			if (!this.librariesPresent.isEmpty() && this.librariesPresent.size() > 1) {
				this.libraryComboViewer.setInput(this.librariesPresent.toArray());
				this.libraryComboViewer.add(LibraryMessages.LibraryDialog_Library_Select);
				this.libraryCombo.select(this.librariesPresent.size());
			} else if (!this.librariesPresent.isEmpty()) {
				this.libraryComboViewer.setInput(this.librariesPresent.toArray());
				// With exactly one library it is selected directly, which fires the selection
				// listener and sets selectedLibrary.
				this.libraryComboViewer.setSelection(new StructuredSelection(this.librariesPresent.get(0)));
			} else {
				// The validator is told through this flag that the manufacturer has no library to
				// check the file against.
				this.noLibrariesToExport = true;
			}
		}
	}

	/**
	 * Label provider showing the database file name of each library in the library combo box
	 */
	private final LabelProvider libraryLabelProvider = new LabelProvider() {
		@Override
		public String getText(final Object element) {

			if (element instanceof DeviceLibrary) {
				final DeviceLibrary library = (DeviceLibrary) element;
				// The label is the manufacturer's database file name, not a name of the library
				// itself.
				return library.getManufacturer().getDBFileName();
			}
			return super.getText(element);
		}
	};

	/**
	 * The listener Interface of the change in the selection of the library combo box
	 */
	private final ISelectionChangedListener selectionChangeListener = new ISelectionChangedListener() {
		@Override
		public void selectionChanged(final SelectionChangedEvent event) {

			ImportLanguageLibraryDialog.this.librarySelection = (IStructuredSelection) event.getSelection();
			// Reset first, so selecting the prompt string leaves selectedLibrary null.
			ImportLanguageLibraryDialog.this.selectedLibrary = null;
			if (ImportLanguageLibraryDialog.this.librarySelection.getFirstElement() instanceof DeviceLibrary) {
				ImportLanguageLibraryDialog.this.selectedLibrary = (DeviceLibrary) ImportLanguageLibraryDialog.this.librarySelection
						.getFirstElement();
			}
			validateAndFillProperties();
		}
	};

	/**
	 * This method is used to initiate validation and fill the language properties on the dialog
	 */
	private void validateAndFillProperties() {

		// Listeners can fire while the widgets are still being built; validating then would touch
		// fields that are not yet set.
		if (!this.isDialogCreated)
			return;
		// Messages and property fields are cleared on every run, so stale results from a previous
		// file or library are never shown.
		clearValidationMessages();
		clearLanguageProperties();
		final boolean isValidFile = this.validator.isValidFile(language_file_path, LibraryFileType.LanguageFile);
		if (isValidFile) {
			final IImportDetails details = ImportContentProviderFactory.getImportDetails(
					LibraryFileType.LanguageFile, getLanguageLibraryFile());
			updateLibraryInfo(details);
			// Reads the current manufacturer item; with nothing chosen this is the prompt text at
			// index 0.
			final String manufacturerName = this.manufacturerCombo.getItem(this.manufacturerCombo
					.getSelectionIndex());
			this.validator.checkSelectedFileAgainstTheLibrarySelected(details, this.selectedLibrary,
					this.noLibrariesToExport, manufacturerName);
			updatePageStatus();
		} else {
			// An invalid or empty path shows the validator's errors and keeps OK disabled.
			setErrorMessage(this.validator.getErrorMessages());
			setPageComplete(false);
		}
	}

	/**
	 * This method is used to clear language properties on the dialog
	 */
	private void clearLanguageProperties() {

		if (this.langauge_Manufacturer != null) {
			this.langauge_Manufacturer.setText(""); //$NON-NLS-1$
		}
		if (this.language_LibraryName != null) {
			this.language_LibraryName.setText(""); //$NON-NLS-1$
		}
		if (this.language_LibraryVersion != null) {
			this.language_LibraryVersion.setText(""); //$NON-NLS-1$
		}
		if (this.languageName != null) {
			this.languageName.setText(""); //$NON-NLS-1$
		}
		if (this.languageVersion != null) {
			this.languageVersion.setText(""); //$NON-NLS-1$
		}
	}

	/**
	 * This method is used to clear validation messages on the dialog
	 */
	private void clearValidationMessages() {

		setMessage(""); //$NON-NLS-1$
		this.validator.clearErrorMessages();
	}

	/**
	 * This method will update the page complete status of the dialog. If any errors occurred in the import language file it
	 * displays the error messages.
	 */
	private void updatePageStatus() {

		if (this.validator.hasError()) {
			setErrorMessage(this.validator.getErrorMessages());
			setPageComplete(false);
		} else {
			// A null message clears the title-area message once validation passed.
			setMessage(null);
			setPageComplete(true);
		}
	}

	/**
	 * The file path of the file to import.
	 * 
	 * @return File represents the language library file to import.
	 */
	private File getLanguageLibraryFile() {

		return new File(this.language_file_path);
	}

	/**
	 * Fills the language property fields from the given import details.
	 * 
	 * 1.Updates the library name 2.Updates the Manufacturer Name 3.Updates the library version 4.Updates the
	 * language version 5.Updates the language name
	 * 
	 * @param details
	 *            the details read from the selected file
	 */
	protected void updateLibraryInfo(final IImportDetails details) {

		// A null details object leaves the fields empty, as clearLanguageProperties already
		// cleared them.
		if (details != null) {
			language_LibraryName.setText(details.getLibraryFileName());

			langauge_Manufacturer.setText(details.getManufactureName());

			language_LibraryVersion.setText(details.getLibraryVersion());

			languageVersion.setText(details.getLanguageVersion());

			languageName.setText(details.getLanguageName());
		}

	}

	/**
	 * This function is called when the user presses OK. It imports the selected language library file.
	 */
	@Override
	protected void okPressed() {

		// The validator is released before the import runs, as the dialog closes afterwards in
		// every case.
		this.validator.dispose();
		processImport();
		// The return code is OK even when the import failed; the outcome is reported only through
		// the message dialogs.
		setReturnCode(Window.OK);
		close();
	}

	/**
	 * This function will display Progress Bar while importing and also show the results summary after import is
	 * successful.
	 */
	private void processImport() {

		try {
			final ProgressMonitorDialog progMon = new ProgressMonitorDialog(PAScalDisplay.getDisplay()
					.getActiveShell());
			// The path is trimmed as it was for validation.
			this.importObj = new ImportObject(this.languagePathTextField.getText().trim());
			// Runs in a separate thread and cannot be cancelled; run blocks until the import is
			// done, so response is set before it is read below.
			progMon.run(true, false, new IRunnableWithProgress() {
				@Override
				public void run(final IProgressMonitor monitor) throws InvocationTargetException,
						InterruptedException {

					monitor.beginTask(LibraryMessages.ImportLibraryDialog_Progress_Bar_Import_Task, IProgressMonitor.UNKNOWN);
					try {
						ImportLanguageLibraryDialog.this.response = LibraryManager.getInstance()
								.importLibrary(monitor, ImportLanguageLibraryDialog.this.importObj,
										getFileType().toString());
					} catch (final LibraryException exception) {
						ImportLanguageLibraryDialog.this.logger.logError(exception.getMessage(), exception);
						// A LibraryException is turned into a response with one error message, so
						// the checks below handle it like any other failed import.
						ImportLanguageLibraryDialog.this.response = new Response();
						ImportLanguageLibraryDialog.this.response
								.addMessage(new ResultMessage(NLS.bind(
										LibraryMessages.Import_VDMA_Unexpected_ERROR,
										ImportLanguageLibraryDialog.this.language_file_path), MessageType.error));
					}
				}
			});
			boolean messageShown = false;
			if ((this.response != null) && !this.response.noErrorsHappened()) {
				String warningMessage = "";
				for (final IResultMessage result : this.response.getResultMessages()) {
					// The first error is shown alone and ends processing; warnings before it are
					// dropped and no success message follows.
					if (result.getType() == MessageType.error) {
						PilzMessageDialog.openPilzErrorDialog(getShell(), LibraryMessages.PAScalLibType,
								result.getText());
						return;
					} else if (result.getType() == MessageType.warning) {
						// Warnings are joined with newlines and shown together after the whole
						// list is read.
						if (!warningMessage.isEmpty()) {
							warningMessage = warningMessage + "\n";
						}
						warningMessage = warningMessage + result.getText();
					}

				}
				if (!warningMessage.isEmpty()) {
					final String completeWarningMessage = LibraryMessages.ImportLibraryDialog_Complete_with_exceptions
							+ "\n\n" + warningMessage;
					final ResultViewer resultsViewer = new ResultViewer(getShell(),
							LibraryMessages.PAScalLibType,
							LibraryMessages.ImportLibraryDialog_Progress_Bar_Import_Task,
							completeWarningMessage);
					resultsViewer.open();
					messageShown = true;
				}
			} else if (this.response == null) {
				PilzMessageDialog.openPilzErrorDialog(getShell(), LibraryMessages.PAScalLibType,
						LibraryMessages.Import_VDMA_Unexpected_ERROR);
				messageShown = true;
				return;
			}
			if (!messageShown) {
				PilzMessageDialog.openInformation(getShell(), LibraryMessages.PAScalLibType,
						LibraryMessages.ImportLibraryDialog_Successful_Import);
			}
		} catch (final Exception exception) {
			this.logger.logError(exception.getMessage(), exception);
			PilzMessageDialog.openPilzErrorDialog(getShell(), LibraryMessages.PAScalLibType,
					LibraryMessages.Import_VDMA_Unexpected_ERROR);
		}
		// Reached on success, warnings and caught exceptions; the early returns skip it, and
		// okPressed closes the dialog in those cases.
		setReturnCode(Window.OK);
		close();
	}

	/**
	 * This function will return the type of file to be imported. In this case it would be Language file.
	 * 
	 * @return the type of file to import
	 */
	private LibraryFileType getFileType() {

		return LibraryFileType.LanguageFile;
	}

	/**
	 * This method is used to check if a manufacturer is selected or not and set an information message.
	 */
	public void warnIfManufactureNotSelected() {

		// Index 0 is the prompt and -1 means no selection, so both count as no manufacturer
		// chosen.
		if (this.manufacturerCombo.getSelectionIndex() <= 0) {
			setMessage(LibraryMessages.ExportLanguageLibraryDialog_SelectManufacturer, IMessageProvider.INFORMATION);
		} else {
			validateAndFillProperties();
		}
	}
}
