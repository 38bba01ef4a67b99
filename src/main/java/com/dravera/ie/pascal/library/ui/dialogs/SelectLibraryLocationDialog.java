/*
 * Lets the user choose the folder that holds the predefined libraries, checks it, and loads the
 * libraries found there into the library view. The constructors read the isFirstStart preference
 * once. createContents then clears that preference, loads from the shown path on a first launch,
 * and shows any LibraryException passed in at construction. Each edit of the path field checks
 * that the path exists, and the browse button fills the field from a directory chooser. On a first
 * launch, OK may first copy the default library folders to the new location; it then loads from
 * the field and closes only if the page is still complete.
 */
package com.dravera.ie.pascal.library.ui.dialogs;

import com.dravera.ie.application.log.ApplicationLogger;
import com.dravera.ie.pascal.common.PAScalDisplay;
import com.dravera.ie.pascal.common.PilzCommonPlugin;
import com.dravera.ie.pascal.common.presentaion.dialog.PilzTitleAreaDialog;
import com.dravera.ie.pascal.common.resources.CommonMessages;
import com.dravera.ie.pascal.common.util.FileUtils;
import com.dravera.ie.pascal.common.util.IPAScalConstants;
import com.dravera.ie.pascal.common.util.PAScalCommonUtil;
import com.dravera.ie.pascal.help.PAScalHelpHandler;
import com.dravera.ie.pascal.library.common.LibraryCommonUtil;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.exception.LibraryErrorType;
import com.dravera.ie.pascal.library.exception.LibraryException;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.ui.views.LibraryView;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 *
 * This class is used to create user interface for selecting the
 * libraries location
 */

public class SelectLibraryLocationDialog extends PilzTitleAreaDialog implements ILibraryDialogConstants {

	/**
	 * Parent shell passed in, kept as the owner of the directory chooser opened by the browse
	 * button.
	 */
	private final Shell _parent;
	/**
	 * Created in createPilzDialogArea and read by initialiseStatus and okPressed, so both need the
	 * dialog area to exist first.
	 */
	private Text _textPreDefPath;
	/**
	 * Last message set by path checking or error handling; loadLibraries passes it again on
	 * success, and while it is null the current message stays in place.
	 */
	private String errorMessage = null;
	/**
	 * Read once at construction, so it stays true for this dialog's whole life even after
	 * initialiseStatus clears the preference.
	 */
	private final boolean isFirstLaunch;

	private static ApplicationLogger logger = ApplicationLogger.getLogger(SelectLibraryLocationDialog.class);

	/**
	 * Error from the four-argument constructor, shown once the contents are built; with the other
	 * constructor it is null and handleDialogErrors does nothing.
	 */
	private LibraryException libraryException = null;

	public SelectLibraryLocationDialog(final Shell parent, final String shell_title, final String dialog_title) {

		super(parent, shell_title, dialog_title);
		_parent = parent;
		isFirstLaunch = PilzCommonPlugin.getDefault().getPreferenceStore().getBoolean("isFirstStart"); //$NON-NLS-1$
	}

	public SelectLibraryLocationDialog(final Shell parent, final String shell_title, final String dialog_title, final LibraryException libraryException) {

		super(parent, shell_title, dialog_title);
		_parent = parent;
		isFirstLaunch = PilzCommonPlugin.getDefault().getPreferenceStore().getBoolean("isFirstStart"); //$NON-NLS-1$
		this.libraryException = libraryException;
	}

	/**
	 * Configure the shell - set the size of dialog
	 */
	@Override
	protected void configureShell (final Shell shell) {

		super.configureShell(shell);
		// Fixed size that initializeBounds then uses to centre the shell.
		shell.setSize(525, 250);
	}

	/**
	 * Center the dialog on the monitor of its shell.
	 */
	@Override
	protected void initializeBounds () {

		super.initializeBounds();
		final Shell shell = getShell();
		final Monitor primary = shell.getMonitor();
		final Rectangle bounds = primary.getBounds();
		final Rectangle rect = shell.getBounds();
		// Example: a monitor at x=0 that is 1920 wide with the 525-wide shell gives x = (1920 -
		// 525) / 2 = 697 after integer division.
		final int x = bounds.x + (bounds.width - rect.width) / 2;
		final int y = bounds.y + (bounds.height - rect.height) / 2;
		shell.setLocation(x, y);
	}

	@Override
	protected Control createContents (final Composite parent) {

		// initialiseStatus reads the path field, so it has to come after super.createContents.
		final Control control = super.createContents(parent);
		initialiseStatus();
		parent.addHelpListener(new HelpListener() {
			@Override
			public void helpRequested (final HelpEvent e) {
				// A help request anywhere in the dialog opens context help under this id.
				PAScalHelpHandler.getInstance().launchContextSensitiveHelp("DIA_LIBRARY_SEPARATION"); //$NON-NLS-1$
			}
		});

		/**
		 * If dialog invoked because of errors in loading the libraries,
		 * handle the same. Else no need to do anything
		 */
		handleDialogErrors(libraryException);

		return control;
	}

	@Override
	protected void createButtonsForButtonBar (final Composite parent) {

		// No cancel button is added, so leaving through the button bar always goes through
		// okPressed's load and check.
		createButton(parent, IDialogConstants.OK_ID, OK_LABEL, true);
	}

	@Override
	protected Control createPilzDialogArea (final Composite parent) {

		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		final Group groupPreDef = new Group(composite, SWT.NONE);
		// Three columns put the label, the text field and the browse button on one row.
		groupPreDef.setLayout(new GridLayout(3, false));
		groupPreDef.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		groupPreDef.setText(CommonMessages.LibrarySeparation_Pre_Def_libraries);

		final Label labelLocationPreDef = new Label(groupPreDef, SWT.NONE);
		labelLocationPreDef.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false, 1, 1));
		labelLocationPreDef.setText(CommonMessages.LibrarySeparation_Location);

		GridData textSize = new GridData();
		// Preferred width of 255 pixels; the field also takes any extra horizontal space.
		textSize.widthHint = 255;
		textSize.grabExcessHorizontalSpace = true;
		textSize.horizontalAlignment = SWT.FILL;

		_textPreDefPath = new Text(groupPreDef, SWT.BORDER);
		_textPreDefPath.setLayoutData(textSize);
		// Starts with the stored libraries path, which initialiseStatus may load on a first
		// launch.
		_textPreDefPath.setText(PAScalCommonUtil.getLibrariesPath());
		_textPreDefPath.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText (final ModifyEvent e) {

				String path = _textPreDefPath.getText();
				// A separator is appended before the existence check, so "C:\Lib" is checked as
				// "C:\Lib\" (with the platform's separator).
				if (!path.endsWith(File.separator)) {
					path += File.separator;
				}

				if (fileExist(path)) {
					// An existing directory clears the message left by an earlier path.
					updatePageStatus(true, IMessageProvider.NONE, ""); //$NON-NLS-1$
				} else {
					errorMessage = LibraryMessages.ExportLibraryDialog_The_specified_directory_does_not_exist;
					// The page stays incomplete, with this error shown, until the text names an
					// existing path.
					updatePageStatus(false, IMessageProvider.ERROR, errorMessage);
				}
			}

			private boolean fileExist (final String path) {

				// File.exists is also true for a regular file, so this checks only that the path
				// exists.
				return new File(path).exists();
			}
		});

		final Button buttonPreDefBrowse = new Button(groupPreDef, SWT.PUSH);
		buttonPreDefBrowse.setText(CommonMessages.LibrarySeparation_Browse);

		buttonPreDefBrowse.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected (final SelectionEvent e) {
				// Do nothing
			}

			@Override
			public void widgetSelected (final SelectionEvent e) {

				final DirectoryDialog directoryDialog = new DirectoryDialog(_parent);
				directoryDialog.setText(CommonMessages.LibrarySeparation_Browse_for_libraries);
				directoryDialog.setMessage(CommonMessages.LibrarySeparation_Select_Pre_Defined);

				// The chooser opens at the stored libraries path, not at the text typed in the
				// field.
				directoryDialog.setFilterPath(PAScalCommonUtil.getLibrariesPath());

				// A cancelled browse leaves the typed path as it is.
				if (directoryDialog.open() == null) {
					return;
				}
				// After open, the filter path holds the chosen directory. A separator is appended
				// to match the field's usual form, and setText fires the modify listener, which
				// checks the path again.
				if (!directoryDialog.getFilterPath().endsWith(File.separator)) {
					_textPreDefPath.setText(directoryDialog.getFilterPath() + File.separator);
				} else {
					_textPreDefPath.setText(directoryDialog.getFilterPath());
				}

			}
		});

		return parent;
	}

	private void initialiseStatus () {

		// Cleared right away, so dialogs built later read false, while this one keeps its own
		// isFirstLaunch value.
		PilzCommonPlugin.getDefault().getPreferenceStore().setValue("isFirstStart", false); //$NON-NLS-1$

		// Here the path gets a trailing separator before the first-launch load, whereas okPressed
		// loads the raw text.
		String path = _textPreDefPath.getText();
		if (!path.endsWith(File.separator)) {
			path += File.separator;
		}

		if (isFirstLaunch) {
			loadLibraries(path);
		}
	}

	/*--------------------------------------------------------> LifeCycle <----------------------------------------------*/

	/**
	 * Overridden method which gets invoked when 'OK' button is pressed
	 */
	@Override
	public void okPressed () {

		final String location = _textPreDefPath.getText();
		// The comparison is an exact string match, so a path that differs from the default
		// directory only by its trailing separator still counts as a new location and triggers the
		// copy.
		if (isFirstLaunch && !location.equals(IPAScalConstants.LIBRARY_DEFAULT_DIRECTORY)) {
			performFirstTimeLibraryPathChange(location);
		}
		// Loads the text exactly as typed.
		loadLibraries(location);
		// A path whose libraries are invalid or unsupported keeps the dialog open with its error.
		if (getPageComplete()) {
			// Closes the dialog through the parent class.
			super.okPressed();
		}
	}

	/**
	 * This is the first launch, copy the folders from the default folder to user
	 * specified location.
	 */

	private void performFirstTimeLibraryPathChange (final String location) {

		final ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(PAScalDisplay.getDisplay().getActiveShell());
		try {

			// Runs the copy in a separate thread with no cancel button, and okPressed waits until
			// it ends.
			progressDialog.run(true, false, new IRunnableWithProgress() {

				@Override
				public void run (final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

					// UNKNOWN total work shows a progress bar with no fixed end.
					monitor.beginTask(CommonMessages.Operation_In_Progress, IProgressMonitor.UNKNOWN);
					try {

						// Each of the two default folders is copied only if it exists; a missing
						// one is skipped without any message.
						final File pilz_buslink_library_folder = new File(IPAScalConstants.LIBRARY_DEFAULT_DIRECTORY + "Pilz"); //$NON-NLS-1$

						if (pilz_buslink_library_folder.exists()) {
							FileUtils.copy(pilz_buslink_library_folder, new File(location));
						}

						final File generic_library_folder = new File(IPAScalConstants.LIBRARY_DEFAULT_DIRECTORY + "ISO and IEC"); //$NON-NLS-1$

						if (generic_library_folder.exists()) {
							FileUtils.copy(generic_library_folder, new File(location));
						}
					} catch (final Exception exception) {

						// Copy errors are only logged, so okPressed still goes on to load from the
						// location after a failed copy.
						logger.logError("Exception while copying the pilz & generic library to location" + location, exception); //$NON-NLS-1$
					}
				}
			});
		} catch (final Exception exception) {
			// Errors thrown by run itself are logged the same way and are not passed on.
			logger.logError("Exception while copying the pilz & generic library to location" + location, exception);//$NON-NLS-1$
		}

	}

	/**
	 * Load libraries from the path provided and reload the libraries in library
	 * view
	 */

	private void loadLibraries (final String path) {

		try {
			// The path is stored before loading, so it stays set even when loading throws.
			LibraryCommonUtil.setLibrariesPath(path);
			LibraryViewManager.getInstance().loadLibraries(path);
			// INFORMATION with the stored errorMessage; when that is null, only the completion
			// flag changes.
			updatePageStatus(true, IMessageProvider.INFORMATION, errorMessage);
			refreshLibraryView();
		} catch (final LibraryException libraryException) {
			// The error type decides the message and whether the page stays complete.
			handleDialogErrors(libraryException);
		}
	}

	/**
	 * Handle the various errors that can appear when loading libraries
	 *
	 */

	public void handleDialogErrors (final LibraryException libraryException) {

		// A null exception, a null error type or an unlisted type leaves the page status
		// untouched.
		if (libraryException != null) {
			final LibraryErrorType type = libraryException.getErrorType();
			if (type != null) {
				switch (type) {
					// A version mismatch or invalid libraries mark the page incomplete, so OK
					// keeps the dialog open. No libraries or a partial load leave the page
					// complete and show information only.
					case LibraryVersionNotSupported:
						errorMessage = LibraryMessages.SelectLibraryLocationDialog_Library_version_not_supported;
						updatePageStatus(false, IMessageProvider.ERROR, errorMessage);
						break;

					case NoLibraries:
						errorMessage = LibraryMessages.SelectLibraryLocationDialog_No_Libraries_to_load;
						updatePageStatus(true, IMessageProvider.INFORMATION, errorMessage);
						break;

					case PartialLoad:
						errorMessage = LibraryMessages.SelectLibraryLocationDialog_Not_Supported_Libraries_Ignored;
						updatePageStatus(true, IMessageProvider.INFORMATION, errorMessage);
						// A partial load still loaded some libraries, so this is the only error
						// case that refreshes the view.
						refreshLibraryView();
						break;

					case InvalidLibraries:
						errorMessage = LibraryMessages.SelectLibraryLocationDialog_Path_Contains_Invalid_Libraries;
						updatePageStatus(false, IMessageProvider.ERROR, errorMessage);
						break;

					default:
						break;
				}

			}
		}
	}

	/**
	 * update page status message after validation
	 * 
	 * @param status
	 *          status to true if no error , false otherwise
	 * @param messageType
	 *          message type
	 * @param message
	 *          message to display.
	 */

	private void updatePageStatus (final boolean status, final int messageType, final String message) {

		// The completion flag is set on every call, but the message is replaced only when it is
		// non-null.
		setPageComplete(status);
		if (message != null) {
			setMessage(message, messageType);
		}
	}

	private void refreshLibraryView () {

		final IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.dravera.ie.pascal.library.ui.views.LibraryView"); //$NON-NLS-1$

		// instanceof is false for null, so nothing is refreshed when the view is not open on the
		// active page.
		if (view instanceof LibraryView) {
			final LibraryView libraryView = (LibraryView) view;
			libraryView.refresh();
		}
	}
}
