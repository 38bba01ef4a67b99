/*
 * Dialog that lets the user choose a library file, shows the properties read from it and then
 * imports it. Each edit of the path field runs validateAndFillProperties. That method checks the
 * file inside a non-cancelable progress dialog, works out the file type and import details, fills
 * the read-only fields and sets the page message. Flags set there, such as isLibraryExist,
 * isEditable, selectedFileType and the online-update URL, are read later by the manufacturer
 * listener and by processImport. Pressing OK disposes the validator and imports through
 * LibraryManager using the path, manufacturer and version fields. It then reports errors, warnings
 * or success and may store the library URL in the preferences.
 */
package com.dravera.ie.pascal.library.ui.dialogs;

import com.dravera.ie.application.log.ApplicationLogger;
import com.dravera.ie.pascal.common.PAScalDisplay;
import com.dravera.ie.pascal.common.PilzCommonPlugin;
import com.dravera.ie.pascal.common.presentaion.dialog.PilzMessageDialog;
import com.dravera.ie.pascal.common.presentaion.dialog.PilzTitleAreaDialog;
import com.dravera.ie.pascal.common.presentaion.layout.PilzGridLayoutFactory;
import com.dravera.ie.pascal.common.resources.CommonMessages;
import com.dravera.ie.pascal.common.util.FileExtension;
import com.dravera.ie.pascal.common.util.SWTUtil;
import com.dravera.ie.pascal.help.PAScalHelpHandler;
import com.dravera.ie.pascal.library.common.LibraryCommonUtil;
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
import com.dravera.ie.pascal.library.ui.dialogs.validation.ImportLibraryDialogValidator;
import com.dravera.ie.pascal.library.ui.views.ResultViewer;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This Class deals with the import of library feature provided by the library plugin. A library can be imported
 * from a zip, xml, pcl, pclx or slb file.
 */
public class ImportLibraryDialog extends PilzTitleAreaDialog {

	protected Button _browseButton;

	private Text _libraryPathText;

	protected Group _group;

	protected Text libraryNameTxt;

	protected Text manufacturer_name_text;

	private Text _version;

	protected Text text_changeable_result;

	protected Text text_exportable_result;

	/**
	 * Trimmed path from the path field; the browse button also writes it, and it is null after the
	 * file dialog is cancelled.
	 */
	public String _library_path;
	protected Shell _parent;
	/**
	 * Holds validation error text and, for zips, the library file found inside, between validation
	 * runs; it is disposed on both OK and Cancel.
	 */
	private final ImportLibraryDialogValidator validator;
	private Text informationTxt;
	private Text iconFileNameText;
	private Text crc32Text;

	private Text vdmaVersionText;
	private Text libraryURLText;
	private Button automaticUpdateCheckBox;
	/**
	 * Details of the file currently shown in the form; the manufacturer listener writes the edited
	 * name into it, so it is set before updateLibraryInfo can enable the manufacturer field.
	 */
	private IImportDetails importDetails;
	/**
	 * Written inside the import runnable on a worker thread and read after run returns.
	 */
	private IResponse response = null;
	private final ApplicationLogger logger = ApplicationLogger.getLogger(ImportLibraryDialog.class);
	private ImportObject importObj;
	/**
	 * True when the file is editable or its CRC was modified; passed to ImportObject during
	 * validation and import.
	 */
	private boolean isEditable;
	/**
	 * Set as a side effect of getFileType, and later passed as a string to the import.
	 */
	private LibraryFileType selectedFileType;
	/**
	 * Computed in the validation runnable from the details' URL, reset by clearLibraryProperties,
	 * and controls the online-update check box.
	 */
	private boolean isValidURLToAddToOnlineUpdate;
	/**
	 * Filled only when the URL passed that check; stored in the preferences after a successful
	 * import.
	 */
	private String onlineUpdateUrl;
	/**
	 * Result of the last validation; the runnable sets it, and clearValidationMessages and the
	 * catch block reset it to false.
	 */
	private boolean isValidFile = false;
	/**
	 * Reused across validation runs by getValidationMonitor.
	 */
	private ProgressMonitorDialog validationMonitor;
	/**
	 * Details produced by the validation runnable; reset to null before each run so that a failed
	 * run leaves no stale details.
	 */
	IImportDetails importFileDetails = null;

	/**
	 * Holds the same value as selectedFileType after a successful validation, because it is
	 * assigned from getFileType's return value.
	 */
	private LibraryFileType selectedLibraryFileType = null;
	/**
	 * Whether a library matching the details already exists; recomputed when the manufacturer is
	 * edited.
	 */
	private boolean isLibraryExist = false;

	/**
	 * The constructor.
	 */
	public ImportLibraryDialog(Shell parent) {
		super(parent, CommonMessages.ImportLibraryDialog_Import_Library, CommonMessages.ImportLibraryDialog_Component_Library);
		this._parent = parent;
		// One validator per dialog, keeping its state across validation runs until it is disposed.
		this.validator = new ImportLibraryDialogValidator();
	}

	@Override
	protected Control createContents(Composite parent) {
		Control control = super.createContents(parent);
		// Clearing any error first lets the trusted-source warning set next be the first message
		// the user sees.
		setErrorMessage(null);
		warnToImportFromTrustedSource();
		this.setDialogImageDescriptor(LibraryUIPlugin.getImageDescriptor("icons/dialogs/import.gif")); //$NON-NLS-1$
		parent.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent e) {
				try {
					// Context help is looked up by this fixed id; a failure is only printed, so
					// the dialog stays open.
					PAScalHelpHandler.getInstance().launchContextSensitiveHelp("DIA_IMPORT_ZIP_LIBRARY");
				}
				catch (Exception e1) {
					e1.printStackTrace();
				}

			}

		});
		// OK stays unavailable until a file passes validation and updatePageStatus completes the
		// page or enables the button.
		this.setPageComplete(false);
		return control;
	}

	/**
	 * Invoked when the OK button is pressed.
	 */
	@Override
	protected void okPressed() {
		// The validator is released before the import runs, and the import code below does not use
		// it.
		validator.dispose();
		processImport();
		// The dialog returns OK and closes whatever the outcome, because processImport has already
		// shown its own error, warning or success dialog.
		setReturnCode(OK);
		close();
		return;

	}

	private void processImport() {
		try {
			ProgressMonitorDialog progMon = new ProgressMonitorDialog(PAScalDisplay.getDisplay().getActiveShell());
			// An enabled manufacturer field means the CRC was modified and the name may change;
			// this flag and the typed name go into the import object.
			boolean isManafactureChange = manufacturer_name_text.isEnabled();
			String manufacturer_name = manufacturer_name_text.getText();
			importObj = new ImportObject(this._libraryPathText.getText().trim(), manufacturer_name, isManafactureChange, isEditable);
			// The version comes from the field, so a version defaulted to 1.0.0 by
			// getLibraryVersion is the one imported.
			importObj.setLibraryVersion(_version.getText());
			// fork is true and cancel is false: the runnable runs off the UI thread, so it only
			// assigns response and touches no widgets.
			progMon.run(true, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(LibraryMessages.ImportLibraryDialog_Progress_Bar_Import_Task, IProgressMonitor.UNKNOWN);
					try {
						// selectedFileType was set by the last validation run, and its string form
						// is passed as the file type.
						response = LibraryManager.getInstance().importLibrary(monitor, importObj, selectedFileType.toString());
					}
					catch (LibraryException exception) {
						logger.logError(exception.getMessage(), exception);
						// A LibraryException becomes a response holding one error message, so the
						// handling below shows it like any other import error.
						response = new Response();
						response.addMessage(new ResultMessage(NLS.bind(LibraryMessages.Import_VDMA_Unexpected_ERROR, new Object[] { importObj.getFilepath() }), MessageType.error));

					}
				}
			});

			// Tracks whether an error or warning dialog already reported the result, so that the
			// success dialog and URL storing are skipped.
			boolean messageShown = false;

			// Errors win over warnings: the first error message is shown alone and the method
			// returns before the success path.
			if (null != response && !response.noErrorsHappened()) {
				String warningMessage = ""; //$NON-NLS-1$
				for (IResultMessage result : response.getResultMessages()) {
					if (result.getType() == MessageType.error) {
						PilzMessageDialog.openPilzErrorDialog(this.getShell(), LibraryMessages.PAScalLibType, result.getText());
						return;// If atleast one error is thrown, display that as error and exit.
					}
					// Warning texts are joined with line breaks; warnings A and B give A, a line
					// break, then B.
					if (result.getType() == MessageType.warning) {
						if (!warningMessage.isEmpty()) {
							warningMessage += "\n";
						}
						warningMessage += result.getText();
					}
				}

				if (!warningMessage.isEmpty()) {
					// The summary header and a blank line come before the collected warnings in
					// the results viewer.
					String completeWarningMessage = LibraryMessages.ImportLibraryDialog_Complete_with_exceptions + "\n\n" + warningMessage;
					ResultViewer resultsViewer = new ResultViewer(this.getShell(), LibraryMessages.PAScalLibType, LibraryMessages.ImportLibraryDialog_Progress_Bar_Import_Task, completeWarningMessage);
					resultsViewer.open();
					messageShown = true;
				}

			}
			else if (null == response) {
				// A null response means the runnable produced no result; it is reported with the
				// same unexpected-error text as a thrown failure.
				PilzMessageDialog.openPilzErrorDialog(this.getShell(), LibraryMessages.PAScalLibType, NLS.bind(LibraryMessages.Import_VDMA_Unexpected_ERROR, new Object[] { importObj.getFilepath() }));
				messageShown = true;
				return;
			}
			// Reached only when no error returned early and no warning viewer opened; only then is
			// the online-update URL stored.
			if (!messageShown) {
				PilzMessageDialog.openInformation(getShell(), LibraryMessages.PAScalLibType, LibraryMessages.ImportLibraryDialog_Successful_Import);
				addURLToPreferenceList();
			}
		}
		catch (InvocationTargetException e) {
			// A failure thrown out of the runnable is reported with the file path, while an
			// interruption is only printed.
			e.printStackTrace();
			PilzMessageDialog.openPilzErrorDialog(this.getShell(), LibraryMessages.PAScalLibType, NLS.bind(LibraryMessages.Import_VDMA_Unexpected_ERROR, new Object[] { importObj.getFilepath() }));
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stores the library URL for online updates only when it passed validation and the check box
	 * is ticked.
	 */
	private void addURLToPreferenceList() {
		// Both conditions are needed: the URL passed validation and the user left the check box
		// ticked.
		if (isValidURLToAddToOnlineUpdate && automaticUpdateCheckBox.getSelection()) {
			IPreferenceStore preferenceStore = PilzCommonPlugin.getDefault().getPreferenceStore();
			if (null != preferenceStore) {
				// URLs are kept as one space-separated string under this key, so spaces inside a
				// URL are encoded first.
				String urlList = preferenceStore.getString("online_update_urls");
				onlineUpdateUrl = onlineUpdateUrl.replace(" ", "%20");
				// Example: stored list x and URL a b give " x a%20b ", which is trimmed to "x
				// a%20b"; an empty list gives just "a%20b".
				urlList = " " + urlList + " " + onlineUpdateUrl + " ";
				preferenceStore.setValue("online_update_urls", urlList.trim());
			}
		}

	}

	@Override
	protected void cancelPressed() {
		// Disposing here as well releases the validator whichever button closes the dialog.
		validator.dispose();
		super.cancelPressed();
	}

	protected Control createPilzDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = PilzGridLayoutFactory.getGridLayoutForPilzStandard();
		composite.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;

		composite.setLayoutData(gridData);
		createBrowsingArea(composite);
		createPropertiesArea(composite);
		return composite;
	}

	/*
	 * Validates the selected library file, either directly or inside a zip, and fills in its properties.
	 */
	private void validateAndFillProperties() {
		// Messages and fields from the previous file are cleared first, so a failed check leaves
		// an empty form.
		clearValidationMessages();
		clearLibraryProperties();
		// An empty, wrong-type or missing path stops here without opening the progress dialog.
		if (!isValidLibraryFile(this._library_path)) {
			return;
		}
		importFileDetails = null;
		validationMonitor = getValidationMonitor();
		boolean isManafactureChange = manufacturer_name_text.isEnabled();
		String manufacturer_name = manufacturer_name_text.getText();
		importObj = new ImportObject(_libraryPathText.getText(), manufacturer_name, isManafactureChange, isEditable);

		try {
			// Runs forked and not cancelable; the runnable only assigns fields, and the widgets
			// are filled after run returns on the UI thread.
			validationMonitor.run(true, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

					monitor.beginTask(CommonMessages.Validation_In_Progress, IProgressMonitor.UNKNOWN);
					isValidFile = validator.isValidFile(_library_path);
					if (isValidFile) {
						// getFileType also stores the type in selectedFileType, which the message
						// choice below and the import both read.
						selectedLibraryFileType = getFileType(_library_path);
						// For a zip, getLibraryFile returns the file the validator found in it, so
						// the details come from the inner library.
						importFileDetails = ImportContentProviderFactory.getImportDetails(selectedLibraryFileType, getLibraryFile());
						isLibraryExist = validator.isLibraryExists(importFileDetails);
						isValidURLToAddToOnlineUpdate = LibraryCommonUtil.isValidURLToAddToOnlineUpdate(importFileDetails.getURL());
					}
				}
			});

		}
		catch (Exception e) {
			// Any failure, including one thrown in the runnable, counts as an unreadable file and
			// records an error that updatePageStatus then shows.
			isValidFile = false;
			validator.writeErrorMessage(NLS.bind(LibraryMessages.Import_Library_CannotReadFile, _library_path));
		}
		if (isValidFile && importFileDetails != null) {
			updateLibraryInfo(importFileDetails);
		}
		// Message choice: an editable VDMA XML file gets the CRC warning, a PCL file gets the
		// upgrade warning naming the library, and anything else clears the message; validator
		// errors override all three inside updatePageStatus.
		if (isValidFile && this.isEditable && this.selectedLibraryFileType.equals(LibraryFileType.VdmaLibFile)) {
			updatePageStatus(true, LibraryMessages.ImportMessage_On_CRC_Null, IMessageProvider.WARNING);
		}
		else if (isValidFile && this.selectedFileType.equals(LibraryFileType.PAScalPCLFile))
		{
			updatePageStatus(true, NLS.bind(LibraryMessages.Import_LibraryUpgrade_DialogMessage, new Object[]{validator.getLibraryFileName(importFileDetails)}), IMessageProvider.WARNING);
		}
		else {
			updatePageStatus(false, null, IMessageProvider.NONE);
		}
	}

	private boolean isValidLibraryFile(String _library_path) {
		boolean isValid = true;
		// Check if the selected path is missing or empty
		if (_library_path == null || _library_path.isEmpty()) {
			// An empty path sets this error text directly and marks the page incomplete, without
			// going through the validator's messages.
			setErrorMessage(LibraryMessages.ImportLibraryDialog_Library + DESC_MUST_BE_FILLED);
			this.setPageComplete(false);
			return false;
		}
		// A path with an accepted extension must also exist; either failure goes through
		// updatePageStatus, which shows any error the validator recorded.
		if (validator.isValidFileType(_library_path)) {
			if (!validator.isFileExist(_library_path)) {
				updatePageStatus(false, null, IMessageProvider.NONE);
				isValid = false;
			}
		}
		else {
			updatePageStatus(false, null, IMessageProvider.NONE);
			isValid = false;
		}
		return isValid;
	}

	private ProgressMonitorDialog getValidationMonitor() {
		// A monitor from an earlier run is reused after its progress monitor is marked done;
		// otherwise a new one is created on the active shell.
		if (validationMonitor != null && validationMonitor.getProgressMonitor() != null) {
			validationMonitor.getProgressMonitor().done();
		}
		else {
			validationMonitor = new ProgressMonitorDialog(PAScalDisplay.getDisplay().getActiveShell());
		}
		return validationMonitor;
	}

	private void clearValidationMessages() {
		this.setMessage("");
		validator.clearErrorMessage();
		// Resetting isValidFile here means later checks see false until validation succeeds again.
		this.isValidFile = false;
	}

	private void updatePageStatus(boolean setMessage, String message, int messageType) {
		// Validator errors take priority over any message passed in and keep the page incomplete.
		if (validator.hasError()) {
			this.setErrorMessage(validator.getErrorMessages());
			this.setPageComplete(false);
		}
		else {
			if (setMessage) {
				this.setErrorMessage(null);
				// With a warning message, OK is enabled directly, and DESC_OK_TO_FINISH is added
				// on a second line.
				this.getButton(IDialogConstants.OK_ID).setEnabled(true);
				this.setMessage(message + "\n" + DESC_OK_TO_FINISH, messageType);
			}
			else {
				this.setMessage(null);
				// Without a message, the message area is cleared and the page is marked complete.
				this.setPageComplete(true);
			}
		}

	}

	/**
	 * Returns the selected library File/Zip
	 */

	private File getLibraryFile() {
		// Obtain the libraryFile.
		if (validator.isZipFile()) {
			// For zips the file comes from the validator rather than from the selected path.
			return validator.getLibraryFile();
		}
		else {
			return new File(_library_path);
		}
	}

	protected void createBrowsingArea(Composite composite) {
		// label for the group
		Group _group = new Group(composite, SWT.NONE);
		_group.setText(LibraryMessages.SelectLibrary);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		_group.setLayoutData(gridData);
		GridLayout grid = PilzGridLayoutFactory.getGridLayoutForPilzStandard();
		// Three columns: label, path field and browse button.
		grid.numColumns = 3;
		_group.setLayout(grid);

		// directory label
		Label directoryLabel = new Label(_group, SWT.NONE);
		directoryLabel.setText(LibraryMessages.File);

		// directory name entry field
		this._libraryPathText = new Text(_group, SWT.BORDER);
		this._libraryPathText.setText("");

		this._libraryPathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The listener is added after the initial empty text is set, so no validation runs before
		// the property fields exist.
		this._libraryPathText.addModifyListener(libraryPathListener);

		// browse button
		_browseButton = new Button(_group, SWT.NONE);
		_browseButton.setText(CommonMessages.ImportLibraryDialog_Browse);
		// Wires the browse button; the chosen path is put into the text field, whose modify
		// listener then validates it.
		defineKeyBehaviours(_group);
	}

	protected void defineKeyBehaviours(final Composite composite) {
		// browse button listener
		_browseButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			/**
			 * Opens a file dialog to let the user pick a library file and puts the chosen path in the path field.
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(composite.getShell());
				fileDialog.setText(CommonMessages.ImportLibraryDialog_Browse_for_file);
				fileDialog.setFilterNames(ILibraryConstants.IMPORT_LIBRARY_FILTER_NAMES);
				fileDialog.setFilterExtensions(ILibraryConstants.IMPORT_LIBRARY_FILTER_EXTNS);
				// open returns null on cancel, and the path field is then left as it was.
				ImportLibraryDialog.this._library_path = fileDialog.open();

				if (ImportLibraryDialog.this._library_path != null) {
					// Setting the text fires libraryPathListener, which trims and validates the
					// path.
					ImportLibraryDialog.this._libraryPathText.setText(ImportLibraryDialog.this._library_path);
				}
			}
		});
	}

	private LibraryFileType getFileType(String selectedLibraryFile) {

		// Maps the name's extension; a null result or an unlisted type leaves selectedFileType
		// unchanged, so an earlier value is returned.
		FileExtension fileType = FileExtension.type(selectedLibraryFile);

		if (null != fileType) {
			switch (fileType) {
			case XML:
				selectedFileType = LibraryFileType.VdmaLibFile;
				break;
			case PCL:
				selectedFileType = LibraryFileType.PAScalPCLFile;
				break;
			case PCLX:
				selectedFileType = LibraryFileType.PAScalPCLXFile;
				break;
			case SLB:
				selectedFileType = LibraryFileType.SistemaLibFile;
				break;
			case ZIP:
				// A zip is typed by the library file inside it, so an inner name ending in .xml
				// gives VdmaLibFile through the recursive call; with no inner file the earlier
				// type is kept.
				File libraryFile = this.validator.getLibraryFile();
				if (null != libraryFile) {
					selectedFileType = getFileType(libraryFile.getName());
				}
				break;
			}
		}
		return selectedFileType;
	}

	protected void createPropertiesArea(Composite composite) {
		// label for the group
		_group = new Group(composite, SWT.NONE);

		_group.setText(CommonMessages.ExportLibraryDialog_Library_properties);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 3;
		_group.setLayoutData(gridData);
		GridLayout gridLayout = PilzGridLayoutFactory.getGridLayoutForPilzStandard();
		// Two columns, with each label to the left of its field.
		gridLayout.numColumns = 2;
		_group.setLayout(gridLayout);

		Label label_name = new Label(_group, SWT.NONE);
		label_name.setText(CommonMessages.ImportLibraryDialog_Name);
		this.libraryNameTxt = new Text(_group, SWT.BORDER);
		this.libraryNameTxt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The property fields are disabled so they only display values read from the file;
		// updateLibraryInfo enables the manufacturer field when the CRC was modified.
		this.libraryNameTxt.setEnabled(false);

		Label label_provider = new Label(_group, SWT.NONE);
		label_provider.setText(CommonMessages.ImportLibraryDialog_Provider);
		this.manufacturer_name_text = new Text(_group, SWT.BORDER);

		this.manufacturer_name_text.setEnabled(false);
		this.manufacturer_name_text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The listener acts only while the field is enabled, so text set on a disabled field does
		// not re-run the existence check.
		this.manufacturer_name_text.addModifyListener(manufacturerModifyListener);

		Label label_version = new Label(_group, SWT.NONE);
		label_version.setText(CommonMessages.ImportLibraryDialog_Version);
		this._version = new Text(_group, SWT.BORDER);
		this._version.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this._version.setEnabled(false);

		Label label_vdma_version = new Label(_group, SWT.NONE);
		label_vdma_version.setText(LibraryMessages.ImportLibraryDialog_VDMAVersion);
		this.vdmaVersionText = new Text(_group, SWT.BORDER);
		this.vdmaVersionText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.vdmaVersionText.setEnabled(false);

		Label label_iconFileName = new Label(_group, SWT.NONE);
		label_iconFileName.setText(LibraryMessages.ImportLibraryDialog_IconFileName);
		this.iconFileNameText = new Text(_group, SWT.BORDER);
		this.iconFileNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.iconFileNameText.setEnabled(false);

		Label label_crc32 = new Label(_group, SWT.NONE);
		label_crc32.setText(LibraryMessages.ImportLibraryDialog_CRC32);
		this.crc32Text = new Text(_group, SWT.BORDER);
		this.crc32Text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.crc32Text.setEnabled(false);

		Label label_changeable = new Label(_group, SWT.NONE);
		label_changeable.setText(CommonMessages.ImportLibraryDialog_Changeable);
		text_changeable_result = new Text(_group, SWT.BORDER);
		text_changeable_result.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text_changeable_result.setEnabled(false);

		Label label_libraryURL = new Label(_group, SWT.NONE);
		label_libraryURL.setText(LibraryMessages.LibraryDialog_Library_URL);
		libraryURLText = new Text(_group, SWT.BORDER);
		libraryURLText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		libraryURLText.setEnabled(false);
		createInformationField(_group);

		this.automaticUpdateCheckBox = new Button(_group, SWT.CHECK);
		this.automaticUpdateCheckBox.setText(LibraryMessages.ImportLibraryDialog_OnlineUpdate);

	}

	/**
	 * Shows that the specified file could not be accessed and marks the page as incomplete.
	 * 
	 * @param flag
	 *            not used
	 */
	protected void setEnableControls(boolean flag) {

		this.setMessage(CommonMessages.ImportLibraryDialog_The_system_failed_to_access_to_the_file_specified, IMessageProvider.ERROR);

		this.setPageComplete(false);
	}

	protected void updateLibraryInfo(IImportDetails details) {
		if (details != null) {
			this.importDetails = details;
			libraryNameTxt.setText(LibraryCommonUtil.formatToValidLibraryName(validator.getLibraryFileName(details)));
			manufacturer_name_text.setText(details.getManufactureName());
			// The raw version is kept for the Sistema version check, while the field shows the
			// possibly defaulted value from getLibraryVersion.
			String version = details.getLibraryVersion();
			_version.setText(getLibraryVersion(details));
			String changeableText = details.isEditable() ? CommonMessages.ImportLibraryDialog_Yes : CommonMessages.ImportLibraryDialog_No;
			// A modified CRC overrides the file's editable flag and unlocks the manufacturer
			// field.
			this.isEditable = details.isEditable();
			text_changeable_result.setText(changeableText);
			vdmaVersionText.setText(details.getVDMAVersion());
			informationTxt.setText(details.getInformation());
			if (details.isLibraryCRCModified()) {
				manufacturer_name_text.setEnabled(true);
				text_changeable_result.setText(CommonMessages.ImportLibraryDialog_Yes);
				this.isEditable = true;
			}
			else {
				manufacturer_name_text.setEnabled(false);
			}
			iconFileNameText.setText(details.getIconFileName());
			crc32Text.setText(details.getCRC32());
			libraryURLText.setText(details.getURL());
			// These checks only write validator errors or set the check box;
			// validateAndFillProperties sets the page message afterwards.
			checkIfLibraryExists(details);
			verifyVersionSupported(version);
			verifyOnlineUpdateUrl(details.getURL());
		}
	}

	private void verifyOnlineUpdateUrl(String url) {

		// The flag was set by the validation runnable; when true, the box is enabled and ticked by
		// default and the URL is remembered for addURLToPreferenceList.
		if (isValidURLToAddToOnlineUpdate) {
			automaticUpdateCheckBox.setEnabled(true);
			automaticUpdateCheckBox.setSelection(true);
			this.onlineUpdateUrl = url;
		}
		else {
			automaticUpdateCheckBox.setEnabled(false);
			automaticUpdateCheckBox.setSelection(false);
		}
	}

	private String getLibraryVersion(IImportDetails details) {
		// Only when CRC32 is "-" is a missing or "-" version replaced: CRC "-" with version "-"
		// gives 1.0.0, CRC "-" with 2.1 gives 2.1, and any other CRC returns the version
		// unchanged, even null.
		if (details != null && details.getCRC32().equalsIgnoreCase("-")) {
			String libraryVersion = details.getLibraryVersion();
			if (libraryVersion == null || libraryVersion.equalsIgnoreCase("-")) {
				libraryVersion = "1.0.0";
			}
			return libraryVersion;
		}
		else {
			return details.getLibraryVersion();
		}

	}

	/**
	 * The existence flag is computed during validation and again when the manufacturer is edited.
	 * The message names the library as
	 * name_version, for example "Lib_1.0.0".
	 */
	private void checkIfLibraryExists(IImportDetails details) {
		if (isLibraryExist) {
			// The error goes to the validator, so updatePageStatus later shows it and keeps the
			// page incomplete.
			validator.writeErrorMessage(NLS.bind(LibraryMessages.Import_Library_AlreadyExists, new Object[] { validator.getLibraryFileName(details) + "_" + getLibraryVersion(details) }));
		}

	}

	protected void clearLibraryProperties() {
		libraryNameTxt.setText(""); //$NON-NLS-1$
		libraryNameTxt.setEnabled(false);
		manufacturer_name_text.setText(""); //$NON-NLS-1$
		_version.setText(""); //$NON-NLS-1$
		text_changeable_result.setText(""); //$NON-NLS-1$
		vdmaVersionText.setText(""); //$NON-NLS-1$
		informationTxt.setText(""); //$NON-NLS-1$
		iconFileNameText.setText("");
		crc32Text.setText("");
		// The URL flag is reset with the fields so that an old value cannot enable the check box
		// for the next file.
		isValidURLToAddToOnlineUpdate = false;
		libraryURLText.setText("");
		// The box is unticked and disabled only if it was ticked; verifyOnlineUpdateUrl sets both
		// states again for the next file.
		if (this.automaticUpdateCheckBox.getSelection()) {
			this.automaticUpdateCheckBox.setSelection(false);
			this.automaticUpdateCheckBox.setEnabled(false);
		}
	}

	private void verifyVersionSupported(String version) {
		// Only Sistema files are checked, and the raw version from the file is tested, not the
		// defaulted one.
		if (this.selectedFileType != null && this.selectedFileType.equals(LibraryFileType.SistemaLibFile) && !validator.isSistemaLibraryVersionSupported(version)) {
			String[] allVersionsSupported = LibraryCommonUtil.getSupportedSistemaVersions();
			final StringBuilder supportedVersions = new StringBuilder();
			for (String supportedVersion : allVersionsSupported) {
				supportedVersions.append(supportedVersion);
				// Every version, the last one included, is followed by the separator, so versions
				// 1 and 2 give "1 | 2 | ".
				supportedVersions.append(" | ");
			}
			// The built list fills the pattern's first argument, and the text is recorded as a
			// validator error.
			final String msg = MessageFormat.format(LibraryMessages.ImportLibraryDialog_The_selected_file_is_an_unsupported_version, supportedVersions);
			validator.writeErrorMessage(msg);

		}

	}

	/**
	 * Sets whether the page is complete.
	 * 
	 * @param set
	 *            true if the page is complete
	 */
	@Override
	public void setPageComplete(boolean set) {

		super.setPageComplete(set);
	}

	@Override
	public boolean getPageComplete() {

		return super.getPageComplete();
	}

	public void warnToImportFromTrustedSource() {
		// Set as the first message when the contents are created; the message set by later
		// validation replaces it.
		this.setMessage(LibraryMessages.ImportLibrary_From_Trusted_Source, IMessageProvider.WARNING);
	}

	/**
	 * Modify listener used to modify the entry when user enter text in the field.
	 */
	private final ModifyListener libraryPathListener = new ModifyListener() {

		/**
		 * Takes the text in the library path control and validates the file it names.
		 */
		public void modifyText(ModifyEvent e) {

			// The trimmed path is stored before validation reads it; exceptions are only printed,
			// so typing never throws out of the listener.
			ImportLibraryDialog.this._library_path = ImportLibraryDialog.this._libraryPathText.getText().trim();
			try {
				validateAndFillProperties();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	};

	/**
	 * Modify listener for the manufacturer field. Stores the new name in the import details and checks again whether
	 * the library already exists.
	 */
	private final ModifyListener manufacturerModifyListener = new ModifyListener() {

		public void modifyText(ModifyEvent e) {

			// The guard stops text changes on the disabled field, such as clearing the form, from
			// re-running the check.
			if (manufacturer_name_text.isEnabled()) {
				clearValidationMessages();
				String manuName = manufacturer_name_text.getText().trim();
				
				// The edited name is written into the details currently shown, and existence is
				// checked again with them.
				importDetails.setManufactureName(manuName);
				isLibraryExist = validator.isLibraryExists(importDetails);
				checkIfLibraryExists(importDetails);
				// Passing no message means either the existence error is shown or the page becomes
				// complete.
				updatePageStatus(false, null, IMessageProvider.NONE);
			}
		}

	};

	private void createInformationField(Group _group) {
		Label informationLbl = new Label(_group, SWT.NONE);
		informationLbl.setText(LibraryMessages.LibraryDialog_Library_Information_Hotkey);
		this.informationTxt = new Text(_group, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
		GridData data = new GridData();
		// The multi-line, read-only field gets fixed size hints, so long information text wraps
		// and scrolls instead of growing the dialog.
		data.heightHint = SWTUtil.getStringWidth(15, this.informationTxt);
		data.widthHint = SWTUtil.getStringWidth(50, this.informationTxt);
		this.informationTxt.setLayoutData(data);
	}

}
