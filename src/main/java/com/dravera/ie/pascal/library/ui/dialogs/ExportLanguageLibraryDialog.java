/*
 * Builds a dialog that exports one device library's language data to a file, given a manufacturer,
 * library, language, destination directory and file name. When a library is passed to the
 * constructor, the manufacturer and library combos are locked to it; otherwise choosing a
 * manufacturer fills the library combo, and choosing a library fills the language combo and
 * enables the file-name field. Each widget listener funnels into validateAndFillFields, which
 * shows the first failing check and sets page completeness. okPressed asks before overwriting an
 * existing file, runs the export in a progress dialog, and reports the returned result.
 */
package com.dravera.ie.pascal.library.ui.dialogs;

import com.dravera.ie.pascal.common.PAScalDisplay;
import com.dravera.ie.pascal.common.presentaion.dialog.PilzMessageDialog;
import com.dravera.ie.pascal.common.presentaion.dialog.PilzTitleAreaDialog;
import com.dravera.ie.pascal.common.presentaion.layout.PilzGridLayoutFactory;
import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.Language;
import com.dravera.ie.pascal.library.LanguageDef;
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
import com.dravera.ie.pascal.library.ui.views.ResultViewer;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedList;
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
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ExportLanguageLibraryDialog extends PilzTitleAreaDialog{
	
	private Text _directoryText;
	private Button _browseButton;
	/**
	 * Starts empty rather than null so the isEmpty checks in validation and the path join in
	 * okPressed work before any directory is entered.
	 */
	protected String _directory_path = "";
	
	private Group group_browser;
	private Combo languageCombo = null; //Will contain display language values.
	private Combo libraryCombo = null;
	private Combo manufacturerCombo = null;
	private Text exportFileNameText = null;
	/**
	 * Starts empty so validation reports a missing file name until the user types one.
	 */
	private String exportFileName = "";
	private ComboViewer libraryComboViewer;
	/**
	 * Fetched once in the constructor and used by okPressed to run the export.
	 */
	private final LibraryManager libManager;
	/**
	 * Null means no library is chosen; the manufacturer and library listeners reset it, and the
	 * language and file-name fields are enabled only while it is set.
	 */
	private DeviceLibrary selectedLibrary;
	
	/**
	 * Holds display text from the combo until getSelectedLanguage converts it to the value passed
	 * to ExportObject.
	 */
	private String selectedLangChoice = "en";
	
	/**
	 * Written by the export task on the progress dialog's worker thread and read by okPressed
	 * after run returns.
	 */
	private IResponse result;
	private boolean hasErrors = false;
	private String errorMessage = "";
	private List<Object> librariesPresent = new ArrayList<Object>();
	/**
	 * Stays false while the widgets are being built, so listeners that fire during construction
	 * skip validation.
	 */
	private boolean isDialogCreated = false;
	/**
	 * Read by isValidLibrarySeelction; it is set both for a preset library and by the library
	 * selection listener.
	 */
	private IStructuredSelection librarySelection;
	/**
	 * Set when the chosen manufacturer has no libraries, which switches the library error text to
	 * one naming the manufacturer.
	 */
	private boolean noLibrariesToExport;
	/**
	 * Key under which widgets are tagged through setData.
	 */
	private static final String NAME = "name"; //$NON-NLS-1$
	
	/*
	 * Contructor
	 */
	public ExportLanguageLibraryDialog(final Shell parent, final DeviceLibrary deviceLibrary) {
		// A null deviceLibrary leaves both selection combos open to the user; a non-null one fixes
		// them to that library.
		super(parent, LibraryMessages.ExportLanguageLibraryDialog_Title, LibraryMessages.ExportLanguageLibraryDialog_library);
		libManager = LibraryManager.getInstance();
		setHelpAvailable(false);
		selectedLibrary = deviceLibrary;
	}		
	
	/*
	 * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		Control control = super.createContents(parent);			
		// Clears any error message so the dialog first shows only the informational prompt or the
		// validation result below.
		setErrorMessage(null);
		setDialogImageDescriptor(LibraryUIPlugin.getImageDescriptor("icons/dialogs/export.gif")); //$NON-NLS-1$
		warnIfManufactureNotSelected();
		// Runs after the check above, so the page always starts incomplete, even when the preset
		// selections pass validation; it becomes complete only after a later edit revalidates.
		setPageComplete(false);
		
		return control;
	}
	
	@Override
	protected Control createPilzDialogArea(Composite parent)
	{
		Composite composite = new Composite(parent,SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		GridLayout gridLayout=PilzGridLayoutFactory.getGridLayoutForPilzStandard();
		// With two columns, each label is followed by its input on one row, and the creation order
		// below fixes the row order.
		gridLayout.numColumns =2;
		composite.setLayout(gridLayout);
		createLibrarySelectionArea(composite);
		createLanguageCombo(composite);
		// Occupies the first cell of a new row; the browser group spans two columns and cannot fit
		// in the one cell left, so it wraps below and the filler leaves an empty row as spacing.
		addFillerLabel(composite);
		createBrowserArea(composite);
		// Set only after every widget exists, because validateAndFillFields reads all of them.
		isDialogCreated=true;
		return composite;
	}
	
	/*
	 * This method contains the selection fields area for selecting a library for exporting
	 */
	private void createLibrarySelectionArea(Composite composite) {		
		createManufacturerField(composite);
		createLibraryField(composite);
	}

	/*
	 * This method created the combo for the manufacturer selection to choose from
	 */
	private void createManufacturerField(Composite composite) {
		final Label manufacturerLabel = new Label(composite, SWT.None);
		//other label properties
		manufacturerLabel.setText(LibraryMessages.ExportLibraryDialog_Select_Manufacturer);
		
		// READ_ONLY limits the user to the listed items, and index 0 is always the placeholder
		// that validation treats as no choice.
		manufacturerCombo = new Combo(composite, SWT.FLAT | SWT.DROP_DOWN | SWT.READ_ONLY);		
		manufacturerCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		manufacturerCombo.setData(NAME, "manufacturerCombo"); //$NON-NLS-1$
		
		//other combo properties
		manufacturerCombo.add(LibraryMessages.LibraryDialog_Manufacturer_Select);
		
		// A preset library puts its manufacturer at index 1 and disables the combo; no listener is
		// added, so the choice cannot change.
		if(selectedLibrary != null){
			manufacturerCombo.add(selectedLibrary.getManufacturer().getName());
			manufacturerCombo.select(1);
			manufacturerCombo.setEnabled(false);
		}
		else{
			manufacturerCombo.select(0); //by default it shows 'Select'
			manufacturerCombo.addSelectionListener(manufacturerComboListener);
			//fill the combo with manufacturers
			refreshManufacturerCombo();
		}
	}
	
	/*
	 * Selection listener to handle the events occurring on selection of a combo item
	 */
	private final SelectionAdapter manufacturerComboListener = new SelectionAdapter() {
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			// Drops the previous library so its language keys and file-name enablement do not
			// carry over to the new manufacturer.
			selectedLibrary = null;
			updateLibraryComboFields();
			validateAndFillFields();	
		}
	};
	
	/*
	 * This method will contain the combo viewer for populating the library selection according to the manufacturer
	 */
	private void createLibraryField(Composite composite) {
		final Label libraryTypeLabel = new Label(composite, SWT.None);
		//other label properties
		libraryTypeLabel.setText(LibraryMessages.ExportLibraryDialog_Select_Library);
		
		libraryCombo = new Combo(composite, SWT.FLAT | SWT.DROP_DOWN | SWT.READ_ONLY);
		libraryCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		//other combo properties
		libraryComboViewer = new ComboViewer(libraryCombo);
		libraryComboViewer.setContentProvider(ArrayContentProvider.getInstance());
		libraryComboViewer.setLabelProvider(libraryLabelProvider);
		libraryComboViewer.setData(NAME, "libraryCombo"); //$NON-NLS-1$
		
		// With a preset library, the viewer holds only that library and the stored selection lets
		// isValidLibrarySeelction accept it.
		if(selectedLibrary != null){
			libraryCombo.setEnabled(false);
			List<DeviceLibrary> libraries = new ArrayList<DeviceLibrary>();
			libraries.add(selectedLibrary);
			libraryComboViewer.setInput(libraries.toArray());
			librarySelection = new StructuredSelection(selectedLibrary);
			libraryComboViewer.setSelection(librarySelection);
		} else {
			libraryComboViewer.setInput(new String[]{LibraryMessages.LibraryDialog_Library_Select});
			// The listener is attached before the fill below, so an automatic single-library
			// selection there already updates selectedLibrary.
			libraryComboViewer.addSelectionChangedListener(librarySelectionChangeListener);
			//fill the selection from the library list
			updateLibraryComboFields();
		}
	}
	
	protected void createBrowserArea(Composite composite){
		this.group_browser               = new Group(composite, SWT.NONE);
		this.group_browser.setText(LibraryMessages.ExportLibraryDialog_Export_destination);
		GridLayout gridLayout=PilzGridLayoutFactory.getGridLayoutForPilzStandard();
		gridLayout.numColumns                  = 3;
		this.group_browser.setLayout(gridLayout);
		GridData gridData=new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		this.group_browser.setLayoutData(gridData);
		
		final Label directoryLabel              = new Label(this.group_browser, SWT.NONE);
		directoryLabel.setText(LibraryMessages.ExportLibraryDialog_Directory);
		this._directoryText                    = new Text(this.group_browser, SWT.BORDER);
		this._directoryText.setText("");
		this._directoryText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this._directoryText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				// Stores the trimmed text; browsing also lands here, because setting the text
				// programmatically fires this listener too.
				ExportLanguageLibraryDialog.this._directory_path = ExportLanguageLibraryDialog.this._directoryText.getText().trim();
				ExportLanguageLibraryDialog.this._directoryText.setFocus();
				validateAndFillFields();
			}
		});


		this._browseButton                     = new Button(this.group_browser, SWT.NONE);
		this._browseButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}

			@Override
			public void widgetSelected(final SelectionEvent e) {
				final DirectoryDialog directoryDialog = new DirectoryDialog(ExportLanguageLibraryDialog.this.group_browser.getShell());
				directoryDialog.setText(LibraryMessages.ExportLibraryDialog_Browse_for_folder);
				directoryDialog.setMessage(LibraryMessages.ExportLibraryDialog_select_the_export_destination);
				// open returns null when the user cancels, and the existing path is then kept.
				final String directoryPath = directoryDialog.open();
				if (directoryPath != null)
				{
					ExportLanguageLibraryDialog.this._directoryText.setText(directoryPath);
					ExportLanguageLibraryDialog.this._directory_path = directoryPath;
				}
			}
		});
		this._browseButton.setText(LibraryMessages.ExportLibraryDialog_Browse);
		createFileTextArea(this.group_browser);
	}

	protected void createFileTextArea(Composite browser_group) {
		Label lblName = new Label(browser_group, SWT.NONE); 
		lblName.setText(LibraryMessages.ExportAsSistemaLibrary_Name);
		// name
		exportFileNameText =new Text(browser_group, SWT.BORDER);
		exportFileNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		exportFileNameText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				exportFileName = exportFileNameText.getText().trim();
				exportFileNameText.setFocus();
				validateAndFillFields();				
			}
		});
		
		// Sets the initial enablement, since the library choice may already exist when this field
		// is created.
		updateFileTextFileds();
	}
	
	/*
	 * Update Selection in the File name text area 
	 */
	private void updateFileTextFileds(){
		// The null check is needed because the library listener can fire during
		// createLibraryField, before this field is built.
		if(exportFileNameText != null){
			if(selectedLibrary != null){
				exportFileNameText.setEnabled(true);
			} else{
				exportFileNameText.setEnabled(false);
			}
		}
	}
	
	/*
	 * A combo box containing the avalibale language keys
	 */
	protected void createLanguageCombo(Composite composite) {
		
		final Label lblLanguage = new Label(composite, SWT.NONE);
		lblLanguage.setText(LibraryMessages.ExportLanguageLibraryDialog_Language);
		
		languageCombo = new Combo(composite, SWT.READ_ONLY | SWT.DROP_DOWN);
		languageCombo.setLayoutData(new GridData());
		languageCombo.addSelectionListener(languageComboListener);
		// Fills the combo for a preset or already selected library, because the earlier call from
		// updateLibraryComboFields ran while this combo was still null.
		updateLanguageComboFileds();
	}	
	
	/*
	 * Selection listener for language key combo 
	 */
	private final SelectionAdapter languageComboListener = new SelectionAdapter() {
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			int index = languageCombo.getSelectionIndex();
			// Keeps the displayed text; okPressed reads the combo again through
			// getSelectedLanguage before exporting.
			selectedLangChoice = languageCombo.getItem(index);
		}
	};
	
	/*
	 * Refresh the avaliable manufacturers list for selecting
	 * Note: The method can be used only to refresh when dialog is created as it auto selects the '1' index
	 */
	private void refreshManufacturerCombo(){
		// Names are added after the placeholder, so manufacturer N in the set appears at combo
		// index N+1.
		Set<String> manufactures = LibraryViewManager.getInstance().getManufactures();
		for (String manufacterName : manufactures) {
			manufacturerCombo.add(manufacterName);
		}
		
		//if only one manufacturer is available, then auto select it
		if(manufactures.size() == 1){
			// Combo.select sends no selection event, so the library combo is filled later by
			// createLibraryField rather than by the listener.
			manufacturerCombo.select(1);
		}
	}

	/*
	 * Update the Library Combo field
	 */
	private void updateLibraryComboFields(){
		// Clears the combo and re-adds the placeholder, leaving no library selected until the
		// branches below decide otherwise.
		libraryComboViewer.getCombo().removeAll();
		libraryCombo.setEnabled(false);
		librariesPresent.clear();
		selectedLibrary = null;
		noLibrariesToExport = false;
		libraryComboViewer.add(LibraryMessages.LibraryDialog_Library_Select);
		// Index 0 is the placeholder, so libraries are loaded only for a real manufacturer.
		if(manufacturerCombo != null && manufacturerCombo.getSelectionIndex() > 0){
			String manufacturerName = manufacturerCombo.getItem(manufacturerCombo.getSelectionIndex());
			librariesPresent = LibraryManager.getInstance().getAllLibrariesFromManufacturer(manufacturerName);
			libraryCombo.setEnabled(true);	
			// setInput replaces the combo items with the libraries, and the placeholder is
			// appended after them; with 3 libraries they sit at indices 0 to 2 and the placeholder
			// at 3, which select(3) picks, so the user must choose.
			if(!librariesPresent.isEmpty() && librariesPresent.size() > 1){
				libraryComboViewer.setInput(librariesPresent.toArray());
				libraryComboViewer.add(LibraryMessages.LibraryDialog_Library_Select);
				// Combo.select does not notify the viewer listener, so selectedLibrary stays null
				// here.
				libraryCombo.select(librariesPresent.size()); //as the select will appear at the end
			} else if (!librariesPresent.isEmpty()){
				libraryComboViewer.setInput(librariesPresent.toArray());
				// A single library is chosen through the viewer, which notifies the selection
				// listener when it is installed and so sets selectedLibrary.
				libraryComboViewer.setSelection(new StructuredSelection(librariesPresent.get(0)));
			} else {
				// The combo stays enabled with only the placeholder, and validation then reports
				// that this manufacturer has nothing to export.
				noLibrariesToExport = true;
			}
		}
		// Refreshes the language choices to match the library selection that results.
		updateLanguageComboFileds();
	}
	
	/*
	 * A label provider for the library viewer combo  
	 */
	private final LabelProvider libraryLabelProvider = new LabelProvider(){

		@Override
		public String getText(Object element) {
			if(element instanceof DeviceLibrary)
			{
			final DeviceLibrary library = (DeviceLibrary)element;
				// Libraries are listed by their manufacturer's database file name; placeholder
				// strings fall through to the default text.
				return library.getManufacturer().getDBFileName();
			}
			return super.getText(element);
		}
	};

	/*
	 * Call back handler for library combo viewer
	 */
	private final ISelectionChangedListener librarySelectionChangeListener = new ISelectionChangedListener() {

		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			librarySelection = (IStructuredSelection)event.getSelection();
			selectedLibrary = null;
			// The placeholder is a String, so choosing it leaves selectedLibrary null.
			if(librarySelection.getFirstElement() instanceof DeviceLibrary)
				selectedLibrary = (DeviceLibrary) librarySelection.getFirstElement();			
			updateLanguageComboFileds();
			updateFileTextFileds();
			validateAndFillFields();
		}
	};
	
	/*
	 * Update the language combo field
	 */
	private void updateLanguageComboFileds(){
		// Called from updateLibraryComboFields while createLibraryField runs, before this combo
		// exists.
		if (languageCombo == null)
			return;

		languageCombo.removeAll();
		if(selectedLibrary != null){
			languageCombo.setEnabled(true);
			List<String> keys = getLanguageKeys(selectedLibrary);
			
			// With several keys, an "all languages" entry sits at index 0 and is selected by
			// default; with keys en and de, the items are that entry and then the display forms of
			// en and de.
			if(!keys.isEmpty() && keys.size() > 1){
				languageCombo.add(LibraryMessages.ExportLanguageLibraryDialog_All_languages_option);
				for (String key : keys) {
					languageCombo.add(getFormattedKey(key));
				}
			} else {
				languageCombo.add(getFormattedKey(keys.get(0)));
			}
			// Selects the first entry: "all languages" when there are several keys, or the only
			// key otherwise.
			languageCombo.select(0);
		} else{
			languageCombo.setEnabled(false);
		}

	}
	
	/*
	 * Format the language keys
	 */
	private String getFormattedKey(String key){
		// Converts a stored key to its display form; getSelectedLanguage maps the display form
		// back to a locale code.
		LanguageKeyData keyData = new LanguageKeyData(key);
		return keyData.getDisplayLanagugeKey();
	}
	
	/*
	 * Get the language keys from the library
	 */
	private List<String> getLanguageKeys(DeviceLibrary selectedLibrary){
		Language language = selectedLibrary.getManufacturer().getLanguage();
		List<String> languageKeys = new LinkedList<String>();
		// Keeps the library's definition order, which becomes the order in the combo.
		for (LanguageDef languageDef : language.getLanguageKeys().getLanguageDef()) {
			languageKeys.add(languageDef.getLanguageKey());
		}
		return languageKeys;
	}
	
	@Override
	protected void okPressed()
	{
		//init local variables
		final DeviceLibrary lib = selectedLibrary;
		try{
			boolean export_will_overwrite = false;			
			// An existing file triggers a confirmation, and any answer other than 0 cancels.
			String proposedPath =this._directory_path+File.separator+this.exportFileName;
			File file = new File(proposedPath);
			if(file.exists())
			{
				export_will_overwrite = true;
			}
			if(export_will_overwrite)
			{
				int answer = PilzMessageDialog.openPilzConfirmQuestionDialog(PAScalDisplay.getDisplay().getActiveShell(), 
						LibraryMessages.ExportLibraryDialog_Confirmation, 
						LibraryMessages.ExportLanguageLibraryDialog_Allow_overwrite);
				if(answer !=0)
					return;
			}

			ProgressMonitorDialog progMon = new ProgressMonitorDialog(PAScalDisplay.getDisplay().getActiveShell());

			//retrieve the selected language
			selectedLangChoice = getSelectedLanguage();
			
			// The task is forked and cannot be cancelled. A LibraryException inside it becomes a
			// result with one error message, reported below like any other failed export.
			progMon.run(true, false, new IRunnableWithProgress() {

				@Override
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {

					monitor.beginTask(LibraryMessages.ExportLanguageLibraryDialog_Progress_Bar_Export_Task, IProgressMonitor.UNKNOWN);
					try{
						// A trailing separator is appended to the directory, and the file name is
						// passed separately.
						ExportObject expObject = new ExportObject(_directory_path+File.separator,exportFileName,selectedLangChoice,false,lib);
						result = libManager.exportLibrary(monitor, expObject, LibraryFileType.LanguageFile.toString());
					}catch(LibraryException e){
						e.printStackTrace();
						result = LibraryManager.exportFailure(e);
					}	
				}
			 	});
			
			/*
			 * 1) No results returned => Error
			 * 2) result reports problems, then collect the warnings
			 * 3) if result has errors, then show the message and return
			 */
			
			boolean messageShown = false;
			// A null result shows an error and returns before close, so the dialog stays open for
			// another try.
			if(result == null){
				PilzMessageDialog.openPilzErrorDialog(getShell(),
						LibraryMessages.PAScalLibType,
						LibraryMessages.ExportLibraryDialog_Failed_to_export);
				messageShown = true;
				return;
			} else if(!result.noErrorsHappened()){
				String warningMessage = ""; //$NON-NLS-1$
				// The first error message is shown alone and ends the method with the dialog still
				// open; warnings before it are discarded.
				for (IResultMessage resultMessages : result.getResultMessages()) {
					if(resultMessages.getType() == MessageType.error){
						PilzMessageDialog.openPilzErrorDialog(getShell(),
								LibraryMessages.PAScalLibType, resultMessages.getText());
						return; // Prompts the error dialog and return
					} else if (resultMessages.getType() == MessageType.warning){
						if(!warningMessage.isEmpty())
							warningMessage += "\n"; //$NON-NLS-1$
						warningMessage += resultMessages.getText();
					}
				}
				//shows the warning message before hiding the dialog
				if(!warningMessage.isEmpty()){
					// Warnings "A" and "B" give the heading, a blank line, then "A" and "B" on
					// separate lines.
					warningMessage = LibraryMessages.ExportLanguageLibraryDialog_Complete_with_exceptions + "\n\n" + warningMessage; //$NON-NLS-1$
					ResultViewer resultsViewer = new ResultViewer(getShell(),LibraryMessages.PAScalLibType,LibraryMessages.ExportLanguageLibraryDialog_Progress_Bar_Export_Task, warningMessage );
					resultsViewer.open();
					messageShown = true;
				}
			}
		
			// Also reached when the result reports problems but holds no warning or error
			// messages, which then shows the success dialog.
			if(!messageShown)
				PilzMessageDialog.openInformation(getShell(),
						LibraryMessages.PAScalLibType,
						LibraryMessages.ExportLibraryDialog_Successful_Export);
		}catch(Exception e){
			// Any other exception, including failures raised by the progress dialog itself, shows
			// this warning and then falls through to closing the dialog.
			PilzMessageDialog.openPilzWarningDialog(getShell(), LibraryMessages.PAScalLibType,
					LibraryMessages.ScalcProject_Disk_full_warning_creating_or_saving);
			e.printStackTrace();
		}

		// Reached after success, warnings, or a caught exception; the early returns above skip it.
		setReturnCode(Window.OK);
		close();
	}
	
	/*
	 * Validate the manufacturer, library and file name [if it contains library type]
	 */
	private void validateAndFillFields(){
		// Listeners fire while the widgets are being built, so validation waits until every widget
		// exists.
		if(!isDialogCreated) //For the time to create the dialog after all UI elements are created
			return;
		
		//clear the error message before updating the fields
		clearErrorMessages();
		
		// Manufacturer validation
		if (manufacturerCombo.getSelectionIndex() <= 0) { //0 default option denotes 'Select' option
			// The manufacturer check runs unconditionally, and its failure disables the fields
			// that depend on it.
			writeErrorMessages(LibraryMessages.ExportLanguageLibraryDialog_SelectManufacturer);
			libraryCombo.setEnabled(false);
			languageCombo.setEnabled(false);
			exportFileNameText.setEnabled(false);
		}
		
		// Library validation
		if(!hasErrors && (libraryCombo.isEnabled() && selectedLibrary == null ||
				!isValidLibrarySeelction())) //if no library fields are valid for selecting a library
		{
			writeErrorMessages(getSelectLibraryErrorMessage());
		}
		
		// Each later check runs only if no earlier one failed, so just the first problem is
		// reported.
		if(!hasErrors && _directoryText != null)
		{
			if (_directory_path.isEmpty()) { //no directory selection has been made
				writeErrorMessages(LibraryMessages.ExportLanguageLibraryDialog_selectExportLocation);
			} else {
				validateDirectoryPath(_directory_path);
				}	
		}
		
		// A disabled file-name field, meaning no library is chosen, skips this check.
		if(!hasErrors && exportFileNameText != null && exportFileNameText.isEnabled() &&
				exportFileName.isEmpty())
		{
			writeErrorMessages(LibraryMessages.ExportLanguageLibraryDialog_selectFileName);
		}
		
		updatePageStatus();
	}
	
	/*
	 * Library selection validation for exporting
	 */
	private boolean isValidLibrarySeelction() {
		// Accepts only a stored selection whose first element is a DeviceLibrary; a null selection
		// or a placeholder string is rejected.
		if(librarySelection != null){
			if(librarySelection.getFirstElement().
					equals(LibraryMessages.ExportLanguageLibraryDialog_selectLibrary))
				return false;
			else if(librarySelection.getFirstElement() instanceof DeviceLibrary)
				return true;
		}
		return false;
	}

	/*
	 * Set errorMessages and flag value
	 */
	private void writeErrorMessages(String message)
	{
		// Raising the flag stops later checks in validateAndFillFields, so the message stored here
		// is the one shown.
		hasErrors =true;
		errorMessage = message;
	}
	
	/*
	 * Reset the errorMessage and flag value
	 */
	private void clearErrorMessages()
	{
		hasErrors =  false;
		errorMessage = "";
	}

	/*
	 * 1) Updates the page status and any error message if any present
	 * 2) Also enables the ok button is gets selection
	 */
	private void updatePageStatus()
	{
		if (hasErrors)
		{
			// Completeness controls whether the user can confirm the dialog.
			setErrorMessage(getValidationErrorMessages());
			setPageComplete(false);
			return;
		}
		// Clears the informational prompt once all checks pass.
		setMessage(null);
		setPageComplete(true);
	}

	/*
	 * Get existing error messages
	 */
	private String getValidationErrorMessages()
	{
		return errorMessage;
	}
	
	private void addFillerLabel(Composite browser_group) {
		// An empty label that only takes up a grid cell.
		new Label(browser_group, SWT.NONE);
	}
	
	//"validate a given path to see if it exists "
	private void validateDirectoryPath(String directoryPath) {
		// Only existence is checked; an empty path is reported earlier by validateAndFillFields.
		if(directoryPath != null && !directoryPath.isEmpty()){
			File file = new File(directoryPath);
			if(! file.exists())
				writeErrorMessages(NLS.bind(LibraryMessages.ExportLanguageLibraryDialog_DirectoryDoesNotExist, 
						new Object[]{directoryPath}));
		}
	}
	
	/*
	 * Get the selected language from combo
	 */
	private String getSelectedLanguage() {
		//pick up the selection from GUI
		if (languageCombo != null){
			int index = languageCombo.getSelectionIndex();
			this.selectedLangChoice = languageCombo.getItem(index);
		}
		
		// The "all languages" option is passed through as its display text, and any other entry is
		// converted to a locale code.
		if(selectedLangChoice.equalsIgnoreCase(LibraryMessages.ExportLanguageLibraryDialog_All_languages_option)){
			return this.selectedLangChoice;
		} else {
			return LibraryCommonUtil.getLanguageLocaleCode(selectedLangChoice);
		}
	}
	
	/*
	 * Warns if manufacture is not selected [To be called only on the time of dialog creation]
	 */
	public void warnIfManufactureNotSelected() {
		// On first display a missing manufacturer shows a neutral prompt instead of an error; with
		// a preset or auto-selected manufacturer, full validation runs.
		if (manufacturerCombo.getSelectionIndex() <= 0){
			setMessage(LibraryMessages.ExportLanguageLibraryDialog_SelectManufacturer, IMessageProvider.INFORMATION);
		} else{
			validateAndFillFields();
		}
	}
	
	private String getSelectLibraryErrorMessage() {
		String selectLibErrorMsg = LibraryMessages.ExportLanguageLibraryDialog_selectLibrary;
		// An empty library list gives a message naming the manufacturer selected in the combo.
		if(noLibrariesToExport){
			String manufacturerName = manufacturerCombo.
					getItem(manufacturerCombo.getSelectionIndex());
			selectLibErrorMsg = NLS.bind(
					LibraryMessages.ExportLibraryDialog_OnlyEditableLibrariesToExport, new Object[]{manufacturerName});
		}
		return selectLibErrorMsg;
	}
}
