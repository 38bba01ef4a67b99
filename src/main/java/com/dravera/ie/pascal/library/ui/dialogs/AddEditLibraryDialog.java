/*
 * A JFace title-area dialog for adding a library, adding devices to one, or showing its
 * properties, with the behaviour chosen by the ElementAction. isTabFolder picks one of two
 * layouts: a library page plus a devices page, or a devices page alone. createDialogArea builds
 * the chosen layout, and then createButtonsForButtonBar runs the first validation and preselects
 * the device tree. Library rules (LibraryDialogValidator) and device rules (DeviceDialogValidator)
 * together set the error text and whether OK is enabled. okPressed sends the result to
 * LibraryViewManager according to the action, and both close paths reset the static Device and
 * UseCase internal id counters.
 */
package com.dravera.ie.pascal.library.ui.dialogs;

import com.dravera.ie.application.log.ApplicationLogger;
import com.dravera.ie.pascal.common.presentaion.dialog.PilzMessageDialog;
import com.dravera.ie.pascal.common.util.DataValidator;
import com.dravera.ie.pascal.help.PAScalHelpHandler;
import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.exception.LibraryException;
import com.dravera.ie.pascal.library.service.ElementType;
import com.dravera.ie.pascal.library.ui.commands.util.ActionUtil;
import com.dravera.ie.pascal.library.ui.commands.util.ElementAction;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.ui.dialogs.validation.DeviceDialogValidator;
import com.dravera.ie.pascal.library.ui.dialogs.validation.DeviceValidation;
import com.dravera.ie.pascal.library.ui.dialogs.validation.LibraryDialogValidator;
import com.dravera.ie.pascal.library.ui.models.dialogs.Device;
import com.dravera.ie.pascal.library.ui.models.dialogs.DeviceSet;
import com.dravera.ie.pascal.library.ui.models.dialogs.Manufacturer;
import com.dravera.ie.pascal.library.ui.models.dialogs.UseCase;
import com.dravera.ie.pascal.library.ui.models.view.LibraryInformation;

import java.io.File;
import java.io.IOException;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class AddEditLibraryDialog extends TitleAreaDialog {
	
	/**
	 * These are keys under which each TabItem stores its header title and message with setData.
	 * The tab selection listener reads them back, so switching tabs also switches the header text.
	 */
	private static final String TITLE = "Title"; //$NON-NLS-1$
	
	private static final String MESSAGE = "Message"; //$NON-NLS-1$
	
	private final ElementAction elementAction;
	
	/**
	 * Not final, because selecting the devices tab replaces it with the manufacturer held by the
	 * library page.
	 */
	private Manufacturer manufacturer;

	/**
	 * Kept apart from the edited manufacturer and used in two places: library validation, and the
	 * equals test in okPressed that chooses which updateLibrary overload to call.
	 */
	private final Manufacturer originalManufacturer;
	
	/**
	 * Set once the standard OK/Cancel buttons have been created; guards access to the OK button
	 * in setValidationStatus.
	 */
	private boolean isOkButtonCreated;

	private DeviceDialog deviceDialog;
	
	/**
	 * Only createLibraryDialog builds this. In the devices-only layout it stays null, and
	 * getLibraryDialog returns null.
	 */
	private LibraryDialog libraryDialog;
	
	private static ApplicationLogger logger = ApplicationLogger.getLogger(AddEditLibraryDialog.class);
	
	/**
	 * Holds the parent directory of the library's backing file, and is null unless setResourcePath
	 * found an existing file. It is passed to library validation.
	 */
	private String resourcePath;

	public AddEditLibraryDialog(Shell activeShell, Manufacturer manufacturer, ElementAction elementAction) {
		super(activeShell);
		this.originalManufacturer = new Manufacturer(manufacturer);
		this.manufacturer = manufacturer;
		this.elementAction = elementAction;
		// Only properties and add-device actions refer to an existing library. For an add-library
		// action, resourcePath stays null.
		if (ActionUtil.isPropertiesAction(elementAction) || ActionUtil.isAddDeviceAction(elementAction)) {
			setResourcePath(manufacturer);
		}
		setHelpAvailable(true);
	}
	
	private void setResourcePath(Manufacturer manufacturer) {
		String manufacturerName = manufacturer.getManufacturerName();
		String version = manufacturer.getVersion();
		String dbFileName = manufacturer.getDbFileName();
		LibraryInformation libInfo = new LibraryInformation(dbFileName, manufacturerName, version, false);
		try {
			// Only a DeviceLibrary result is used. Any other result, a missing file, or a logged
			// LibraryException leaves resourcePath null.
			Object libraryElement = LibraryViewManager.getInstance().getLibraryElement(libInfo, ElementType.LIBRARY,
					dbFileName);
			if (libraryElement instanceof DeviceLibrary) {
				DeviceLibrary library = (DeviceLibrary) libraryElement;
				Resource eResource = library.eResource();
				File resourceFile = new File(eResource.getURI().toFileString());
				if (resourceFile.exists()) {
					resourcePath = resourceFile.getParent();
				}
			}
		} catch (LibraryException e) {
			logger.logError("Exception while retrieving library information", e);
		}
    }

	/**
	 * This method is used to retrieve Manufacturer Object with properties which was available before update 
	 */
	public Manufacturer getOriginalManufacturer() {
		return originalManufacturer;
	}

	public String getResourcePath() {
		return resourcePath;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(LibraryMessages.Library_Properties);
	}

	@Override
	protected Control createContents(Composite parent) {
	    // The header is set after super.createContents, which has by then built the dialog area
	    // and the button bar. Read-only manufacturers get the "_2" title and message.
	    Control createContents = super.createContents(parent);
		if (isTabFolder()) {
		    setTitle(manufacturer.isEditable() ? LibraryMessages.AddEditLibraryDialog_Title
					: LibraryMessages.AddEditLibraryDialog_Title_2);
		    setMessage(manufacturer.isEditable() ? LibraryMessages.AddEditLibraryDialog_Message
					: LibraryMessages.AddEditLibraryDialog_Message_2);
		} else {
		    setTitle(manufacturer.isEditable() ? LibraryMessages.DeviceDialog_Title
					: LibraryMessages.DeviceDialog_Title_2);
		    setMessage(manufacturer.isEditable() ? LibraryMessages.DeviceDialog_Message
					: LibraryMessages.DeviceDialog_Message_2);
		}
		// The help topic depends only on the action: properties actions open the
		// component-properties topic, and every other action opens the create-component topic.
		parent.addHelpListener(new HelpListener() {
			@Override
			public void helpRequested(HelpEvent e) {
				if (ActionUtil.isPropertiesAction(elementAction))
					PAScalHelpHandler.getInstance().launchContextSensitiveHelp("DIA_COMPONENT_PROPERTIES"); //$NON-NLS-1$
				else
					PAScalHelpHandler.getInstance().launchContextSensitiveHelp("DIA_CREATE_COMPONENT"); //$NON-NLS-1$
			}
		});
		return createContents;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// In the read-only view the only button is CANCEL_ID, so isOkButtonCreated stays false.
		// setValidationStatus then never touches an OK button.
		if (ActionUtil.isPropertiesAction(elementAction) && !manufacturer.isEditable()) {
			// read-only view: a single "OK" button that just closes the dialog
			createButton(parent, IDialogConstants.CANCEL_ID,
					IDialogConstants.OK_LABEL, true);
		} else {
			super.createButtonsForButtonBar(parent);
			isOkButtonCreated = true;
			// The library rules are checked only when a library page exists. The device-set check
			// always runs last, and its call to setValidationStatus overwrites the error and OK
			// state, so it decides the final outcome.
			if (isTabFolder()) {
				validateBusinessRules(manufacturer);
			}
			validateBusinessRules(manufacturer.getDeviceSet());
		}
		// Requires deviceDialog, which createDialogArea builds in both layouts before the
		// button bar is created; a read-only view preselects too.
		deviceDialog.setTreeSelection();
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
	    if (isTabFolder()) {
			return createLibraryDialog(parent);
		} else {
			return createDeviceDialog(parent);
		}
	}

	/**
	 * Algorithm states the following conditions where tabfolder should be created
	 * @return true if
	 * 			1. 	Add Library Option is selected 
	 * 			2. 	Properties of Library selected
	 * 			3. 	Add Device
	 * 					3.1	Manufacturer Selected and Library is invalid
	 * 					3.2	Nothing selected
	 */
	private boolean isTabFolder() {
		// Worked cases: add-device with MANUFACTURER selected and a library failing validation
		// gives tabs. Add-device with DEVICE selected gives the devices-only layout. Properties
		// with DEVICE selected also gives devices only.
		if (ActionUtil.isAddLibraryAction(elementAction)) {
			/* Add Library I want tabbed folder */	
			return true;
		} else if (ActionUtil.isLibraryPropertiesSelected(elementAction)) {
			/* Properties of Library Selected I want tabbed folder */
			return true;
		} else if (ActionUtil.isAddDeviceAction(elementAction)) {
			// isLibraryInvalid runs the full library validation again on every call, so the layout
			// depends on the manufacturer's state at that moment.
			if (ActionUtil.isManufacturerSelected(elementAction) && isLibraryInvalid()) {
				return true;
			} else if (ActionUtil.isNothingSelected(elementAction)) {
				return true;
			}
		}
		/* All Other Options I do not want Tab folder */
		return false;
	}

	/**
	 * Creates the device page as the only tab of a tab folder
	 */
	private Control createDeviceDialog(Composite parent) {
		deviceDialog = new DeviceDialog(this, manufacturer.getDeviceSet(), this.elementAction);
		final TabFolder folder = new TabFolder(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(folder);
		TabItem devicesTab = new TabItem(folder, SWT.NONE);
		devicesTab.setText(LibraryMessages.AddEditLibraryDialog_Devices_Tab_Hotkey);
		devicesTab.setControl(deviceDialog.createDeviceControl(folder));
		return folder;
	}
	
	private boolean isLibraryInvalid() {
		// This uses the two-argument validator. setValidationStatus uses the four-argument form,
		// which also receives the original manufacturer and resourcePath.
		DataValidator.Result state = LibraryDialogValidator.validateBusinessRulesAndMandatoryFields(manufacturer, elementAction);
	    return !state.isValid();
    }

	/**
	 * Package-private; the tab listener calls it to adopt the library page's manufacturer.
	 */
	void setManufacturer(Manufacturer manufacturer) {
		this.manufacturer = manufacturer;
	}

	/**
	 * Creates Library Dialog and Device Dialog in a Tab Folder
	 */
	private Control createLibraryDialog(Composite parent) {
		libraryDialog = new LibraryDialog(this, originalManufacturer, manufacturer, this.elementAction);
		deviceDialog = new DeviceDialog(this, manufacturer.getDeviceSet(), this.elementAction);
		final TabFolder folder = new TabFolder(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(folder);
		folder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The header comes from the TITLE and MESSAGE data set on each item below.
				TabItem tabItem = folder.getSelection()[0];
				setTitle((String) tabItem.getData(TITLE));
				setMessage((String) tabItem.getData(MESSAGE));
				// Index 1 is the devices tab, because the library tab is created first at index 0.
				// Only entering the devices tab refreshes the device tree.
				if (folder.getSelectionIndex() == 1) {
					setManufacturer(libraryDialog.getManufacturer());
					boolean updateTree = true;
					// When adding devices to a library that still fails validation, the tree is
					// emptied instead of filled. The devices tab then shows nothing until the
					// library page is valid.
					if (ActionUtil.isAddDeviceAction(elementAction) && isLibraryInvalid()) {
						deviceDialog.getViewer().getTree().removeAll();
						deviceDialog.treeSelectionChanged();
						updateTree = false;
					}
					if (updateTree) {
						// The new device set and viewer input come before expansion and
						// decoration, so those steps act on the manufacturer just adopted.
						deviceDialog.setDeviceSet(manufacturer.getDeviceSet());
						deviceDialog.getViewer().setInput(manufacturer);
						deviceDialog.expandDeviceSet();
						deviceDialog.treeSelectionChanged();
						deviceDialog.updateDecorators();
					}
				}
			}

		});
		// The creation order fixes the tab indices that the listener relies on.
		TabItem libraryTab = new TabItem(folder, SWT.NONE);
		libraryTab.setText(LibraryMessages.AddEditLibraryDialog_Library_Tab_Hotkey);
		libraryTab.setControl(libraryDialog.createLibraryDialog(folder));
		libraryTab.setData(TITLE,
				manufacturer.isEditable() ? LibraryMessages.AddEditLibraryDialog_Title
						: LibraryMessages.AddEditLibraryDialog_Title_2);
		libraryTab.setData(MESSAGE,
				manufacturer.isEditable() ? LibraryMessages.AddEditLibraryDialog_Message
						: LibraryMessages.AddEditLibraryDialog_Message_2);
		
		TabItem devicesTab = new TabItem(folder, SWT.NONE);
		devicesTab.setText(LibraryMessages.AddEditLibraryDialog_Devices_Tab_Hotkey);
		devicesTab.setControl(deviceDialog.createDeviceControl(folder));
		devicesTab.setData(TITLE,
				manufacturer.isEditable() ? LibraryMessages.DeviceDialog_Title : LibraryMessages.DeviceDialog_Title_2);
		devicesTab.setData(MESSAGE,
				manufacturer.isEditable() ? LibraryMessages.DeviceDialog_Message
						: LibraryMessages.DeviceDialog_Message_2);
		return folder;
	}
	
	/**
	 * Set Validation status and enable/disable OK button
	 */
	public void setValidationStatus(DeviceValidation dv) {
		// Device errors take priority, and the library is validated only when the devices pass.
		// For example, one invalid device plus an invalid library name shows only the device
		// message.
		DataValidator.Result state = dv.getInvalidResultIfAny();
		if (!state.isValid()) {
			setErrorMessage(state.getMessage());
		} else {
			state = LibraryDialogValidator.validateBusinessRulesAndMandatoryFields(originalManufacturer, manufacturer, 
						this.elementAction, resourcePath);	
			setErrorMessage(!state.isValid() ? state.getMessage() : null);
		}
		// When validation runs before the buttons exist, or in the read-only view, only the error
		// message is updated.
		if (isOkButtonCreated) {
			getButton(IDialogConstants.OK_ID).setEnabled(state.isValid());
		}
	}

	/**
	 * The DeviceValidation is handed to deviceDialog before the status is set, so the device page
	 * holds the same result that decides the OK button.
	 */
	private void validateBusinessRules(DeviceSet deviceSet) {
		DeviceValidation dv = DeviceDialogValidator.validateBusinessRulesAndMandatoryFields(this, deviceSet);
        deviceDialog.setDeviceValidation(dv);
		setValidationStatus(dv);
	}

	/**
	 * Validate all business rules and mandatory fields in the library data
	 */
	public void validateBusinessRules(Manufacturer manufacturer) {
		// A read-only manufacturer skips every check. Otherwise library errors come before device
		// errors, which is the reverse of setValidationStatus. This method expects the OK button
		// to exist already.
		if (manufacturer.isEditable()) {
			DataValidator.Result state = LibraryDialogValidator.validateBusinessRulesAndMandatoryFields(originalManufacturer,
					manufacturer, this.elementAction, resourcePath);
			if (!state.isValid()) {
				setErrorMessage(state.getMessage());
			} else {
				DeviceValidation dv = DeviceDialogValidator.validateBusinessRulesAndMandatoryFields(this,
						manufacturer.getDeviceSet());
				state = dv.getInvalidResultIfAny();
				setErrorMessage(state.getMessage());
			}
			getButton(IDialogConstants.OK_ID).setEnabled(state.isValid());
		}
	}
	
	@Override
	protected void okPressed() {
		try {
        	// Exactly one LibraryViewManager call runs, chosen by the action. An action matching
        	// none of the three saves nothing, but still closes the dialog.
        	if (ActionUtil.isAddLibraryAction(elementAction)) {
        		LibraryViewManager.getInstance().createLibrary(manufacturer);
            } else if (ActionUtil.isAddDeviceAction(elementAction)) {
            	LibraryViewManager.getInstance().addDevicesToLibrary(manufacturer);
            } else if (ActionUtil.isPropertiesAction(elementAction)) {
            	// If equals finds no difference from the opening state, the one-argument update is
            	// used. Otherwise both the original and the edited manufacturer are passed.
            	if(manufacturer.equals(originalManufacturer)) {
            		LibraryViewManager.getInstance().updateLibrary(manufacturer);
            	} else {
            		LibraryViewManager.getInstance().updateLibrary(originalManufacturer,manufacturer);
            	}
            }
        } catch (LibraryException | IOException e) {
			e.printStackTrace();
			// The user is told, and the dialog stays open instead of closing as if it had saved.
			PilzMessageDialog.openPilzErrorDialog(getShell(), LibraryMessages.PAScalLibType,
					LibraryMessages.ScalcProject_Disk_full_warning_creating_or_saving);
			return;
		}
		// This is reached only after a successful save. On failure, the early return also skips
		// the counter resets below.
		deviceDialog.disposePGroups();
		super.okPressed();
		// These counters are static, so they are class-level state shared beyond this dialog
		// instance. They are reset after both OK and cancel.
		Device.resetNextDeviceInternalId();
        UseCase.resetNextUsecaseInternalId();
	}
	
	@Override
	protected void cancelPressed() {
		super.cancelPressed();
		Device.resetNextDeviceInternalId();
        UseCase.resetNextUsecaseInternalId();
	}

	public ElementAction getElementAction() {
	    return elementAction;
    }

	public LibraryDialog getLibraryDialog() {
	    return libraryDialog;
    }

	public DeviceDialog getDeviceDialog() {
	    return deviceDialog;
    }
}
