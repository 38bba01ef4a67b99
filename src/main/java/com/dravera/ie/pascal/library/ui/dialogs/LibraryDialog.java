/*
 * Builds the form inside a title-area dialog for a library's manufacturer, library name, version,
 * icon file, URL, description and validation type, and keeps a Manufacturer model in step with it.
 * createLibraryDialog lays out the widgets, and the ElementAction decides whether each field is a
 * combo or a text box and whether it is enabled or read-only. Modify and selection listeners copy
 * each edit into the model, show or hide an error marker per control from LibraryValidator
 * results, and ask the parent dialog to recheck its business rules. When adding a device, three
 * cascading combos pick manufacturer, then library, then version. A chosen version loads that
 * library's data from LibraryViewManager and replaces the model.
 */
package com.dravera.ie.pascal.library.ui.dialogs;

import com.dravera.ie.pascal.common.PAScalDisplay;
import com.dravera.ie.pascal.common.presentaion.dialog.PilzMessageDialog;
import com.dravera.ie.pascal.common.presentaion.layout.PilzGridLayoutFactory;
import com.dravera.ie.pascal.common.resources.CommonMessages;
import com.dravera.ie.pascal.common.resources.NLS;
import com.dravera.ie.pascal.common.util.DataValidator.Result;
import com.dravera.ie.pascal.common.util.FileExtension;
import com.dravera.ie.pascal.common.util.IPAScalConstants;
import com.dravera.ie.pascal.common.util.SWTUtil;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.exception.LibraryException;
import com.dravera.ie.pascal.library.ui.commands.util.ActionUtil;
import com.dravera.ie.pascal.library.ui.commands.util.ElementAction;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.ui.dialogs.validation.LibraryDialogValidator;
import com.dravera.ie.pascal.library.ui.models.dialogs.Manufacturer;
import com.dravera.ie.pascal.library.ui.models.dialogs.Manufacturer.ValidationType;
import com.dravera.ie.pascal.library.ui.models.view.LibraryInformation;
import com.dravera.ie.pascal.library.validation.LibraryValidator;
import com.dravera.ie.pascal.library.validation.URLValidator;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The library dialog is used to build an editable manufacturer object.
 */
public class LibraryDialog implements ILibraryDialogConstants {

  /**
   * The parent dialog where this library dialog is placed.
   */
  private final TitleAreaDialog titleAreaDialog;

  /** The action (add, edit, properties) the dialog was opened for. */
  private final ElementAction elementAction;
  /**
   * Combo box for the manufacturer name.
   */
  private Combo manufacturerCombo;

  /**
   * Combo box for the library name.
   */
  private Combo dbFileNameCombo;

  /** Text Box for the library name. */
  private Text dbFileNameTxt;

  /**
   * Combo box for the version.
   */
  private Combo versionCombo;

  /** Text field for the version input (with addlibraryAction). */
  private Text versionTxt;

  /**
   * Text box for the library information.
   */
  private Text informationTxt;

  /**
   * Text box for the icon filename of the library.
   */
  private Text iconFileNameTxt;

  /**
   * Text box for the library URL; its edits go to the model's URL and are checked by URLValidator.
   */
  private Text urlTxt;

  /**
   * Model the listeners write into. It is not final because setLibraryDetails replaces it with the
   * loaded library element and hands the new one to the parent, so later edits land on the new
   * object.
   */
  private Manufacturer manufacturer;

  /**
   * Identity (manufacturer, library and version names) of the library before editing; may be null.
   * When present, icon checks use its names rather than the edited ones.
   */
  private final Manufacturer originalManufacturer;

  /**
   * One error decoration per control, filled by createControlDecoration. setDecorate looks the
   * control up here, so each control must be registered before its marker is toggled.
   */
  private final Map<Control, ControlDecoration> decoratorMap;

  /**
   * Data key under which the widget name is stored.
   */
  private static final String NAME = "name";

  /**
   * Drives the cascading combos of the add-device flow: choosing a manufacturer fills the library
   * combo, choosing a library fills the version combo, and choosing a version loads the library.
   * Index 0 of each combo holds the prompt item, so an index above 0 means a real choice.
   */
  private final SelectionAdapter selectionAdapter = new SelectionAdapter() {
    /**
     * {@inheritDoc}
     */
    @Override
    public void widgetSelected(final SelectionEvent e) {
      // Clearing the detail fields first fires the modify listener on each, so the model's URL,
      // icon and description are emptied before anything new is loaded.
      informationTxt.setText("");
      urlTxt.setText("");
      iconFileNameTxt.setText("");
      if (e.widget == manufacturerCombo) {
        // Lower combos are disabled and emptied so no library or version of the previous
        // manufacturer stays selectable.
        SWTUtil.setEnabled(false, versionCombo, dbFileNameCombo);
        dbFileNameCombo.removeAll();
        versionCombo.removeAll();
        if (manufacturerCombo.getSelectionIndex() > 0) {
          // Only the item text is read here; this combo has no modify listener in add-device, so
          // the model's manufacturer name comes from the library element loaded later.
          final String manufacturerName = manufacturerCombo.getItem(manufacturerCombo.getSelectionIndex());
          // The library loaded before is no longer chosen: validation waits for a new one.
          manufacturer.setDbFileName("");
          manufacturer.setVersion("");
          dbFileNameCombo.add(LibraryMessages.LibraryDialog_Library_Select);
          dbFileNameCombo.setEnabled(true);
          final Set<String> libraries = LibraryViewManager.getInstance().getEditableLibraries(manufacturerName);
          // With exactly one library it is chosen at once and its versions are filled. For
          // example, libraries {L} give items [prompt, L] and selection 1, while two libraries
          // leave the prompt selected at 0.
          final boolean isSingleLibrary = libraries.size() == 1;
          for (final String libraryName : libraries) {
            dbFileNameCombo.add(libraryName);
            if (isSingleLibrary) {
              setupVersionCombo(manufacturerName, libraryName);
            }
          }

          dbFileNameCombo.select(isSingleLibrary ? 1 : 0);
        } else {
          manufacturer.setManufacturerName("");
          manufacturer.setDbFileName("");
          manufacturer.setVersion("");

          // Prompt chosen again: the combo is rebuilt without a filter, so a manufacturer that was
          // preselected and kept out of the list now appears among the rest.
          manufacturerCombo.removeAll();
          manufacturerCombo.add(LibraryMessages.LibraryDialog_Manufacturer_Select);
          manufacturerCombo.select(0);
          refreshManufacturerCombo(null);
        }
      } else if (e.widget == dbFileNameCombo) {
        versionCombo.setEnabled(false);
        versionCombo.removeAll();
        // The version loaded before is no longer chosen: validation waits for a new one.
        manufacturer.setVersion("");
        if (dbFileNameCombo.getSelectionIndex() > 0) {
          final String manufacturerName = manufacturerCombo.getItem(manufacturerCombo.getSelectionIndex());
          final String libraryName = dbFileNameCombo.getItem(dbFileNameCombo.getSelectionIndex());
          setupVersionCombo(manufacturerName, libraryName);
        } else {
          // Prompt chosen: the model's library name is cleared too, so the rule check sees no
          // library.
          manufacturer.setDbFileName("");
        }
      } else if (e.widget == versionCombo) {
        if (versionCombo.getSelectionIndex() > 0) {
          final String manufacturerName = manufacturerCombo.getItem(manufacturerCombo.getSelectionIndex());
          final String libraryName = dbFileNameCombo.getItem(dbFileNameCombo.getSelectionIndex());
          final String version = versionCombo.getItem(versionCombo.getSelectionIndex());
          // Loading replaces the model. Because this combo has no modify listener in add-device,
          // the model's version comes from the loaded element.
          setLibraryDetails(manufacturerName, libraryName, version);
        } else {
          manufacturer.setVersion("");
        }
      }
      // A combo still showing its prompt gets its error marker; one with a real choice has it
      // hidden.
      setDecorate(manufacturerCombo, manufacturerCombo.getSelectionIndex() > 0);
      setDecorate(dbFileNameCombo, dbFileNameCombo.getSelectionIndex() > 0);
      setDecorate(versionCombo, versionCombo.getSelectionIndex() > 0);
      validateBusinessRulesAndMandatoryFields();
    }

    // Fills the version combo for one library, with the prompt at index 0. A single version is
    // selected and loaded at once, which also fills the detail fields through setLibraryDetails.
    private void setupVersionCombo(final String manufacturerName, final String libraryName) {
      versionCombo.add(LibraryMessages.LibraryDialog_Library_Version_Select);
      versionCombo.setEnabled(true);

      final Set<String> libraryVersions =
          LibraryViewManager.getInstance().getLibraryVersions(manufacturerName, libraryName);
      final boolean isSingleVersion = libraryVersions.size() == 1;
      for (final String version : libraryVersions) {
        versionCombo.add(version);
        if (isSingleVersion) {
        	setLibraryDetails(manufacturerName, libraryName, version);
        }
      }
      versionCombo.select(isSingleVersion ? 1 : 0);
    }
  };

  /**
   * Maps the chosen display text back to a ValidationType and stores it on the model.
   * getLibraryValidator is resolved from the model, so the icon, URL and description fields are
   * rechecked afterwards. Text that matches no type changes nothing.
   */
  private final SelectionAdapter validateAgainstSelectionAdapter = new SelectionAdapter() {
    /**
     * {@inheritDoc}
     */
    @Override
    public void widgetSelected(final SelectionEvent e) {
      final ValidationType validationType = ValidationType.getValidationType(validateAgainstCombo.getText());
      if (validationType != null) {
        manufacturer.setValidationType(validationType);
        validateBusinessRulesAndMandatoryFields();
        updateDecorate(iconFileNameTxt, urlTxt, informationTxt);
      }
    }
  };

  /**
   * Read-only combo listing every ValidationType by its display text.
   */
  private Combo validateAgainstCombo;

  /**
   * Copies the edited widget's value into the matching model property, then reruns the parent's
   * rule check and refreshes that widget's marker. Manufacturer and library names are trimmed;
   * versions are stored as typed.
   */
  private final ModifyListener modifyListener = new ModifyListener() {

    /**
     * {@inheritDoc}
     */
    @Override
    public void modifyText(final ModifyEvent e) {
      if (e.widget == urlTxt) {
        manufacturer.setUrl(urlTxt.getText());
      } else if (e.widget == iconFileNameTxt) {
        manufacturer.setIconFileName(iconFileNameTxt.getText());
      } else if (e.widget == informationTxt) {
        manufacturer.getInformation().setText(informationTxt.getText());
      } else if (e.widget == manufacturerCombo) {
        manufacturer.setManufacturerName(manufacturerCombo.getText().trim());
      } else if (e.widget == dbFileNameCombo) {
    	manufacturer.setDbFileName(dbFileNameCombo.getText().trim());
      } else if (e.widget == dbFileNameTxt) {
        manufacturer.setDbFileName(dbFileNameTxt.getText().trim());
      } else if (e.widget == versionCombo) {
        manufacturer.setVersion(versionCombo.getText());
        // getResult has no rule for the version combo, so its marker is set here: shown while the
        // text is empty.
        setDecorate(versionCombo, !versionCombo.getText().isEmpty());
      } else if (e.widget == versionTxt) {
        manufacturer.setVersion(versionTxt.getText());
      }

      validateBusinessRulesAndMandatoryFields();
      // Only the edited control's marker is refreshed; a control without a rule in getResult keeps
      // its current state.
      updateDecorate((Control) e.widget);

    }

  };

  /**
   * This method is used to validate the business rules and mandatory fields for
   * adding library.
   */
  private void validateBusinessRulesAndMandatoryFields() {
	  // Only the two known parent types are asked to recheck, and any other parent makes this a
	  // no-op. The add/edit dialog gets the current model passed in, while the manufacturer dialog
	  // is called without it.
	  if (titleAreaDialog instanceof AddEditLibraryDialog) {
		  AddEditLibraryDialog addEditLibraryDialog = (AddEditLibraryDialog)titleAreaDialog;
		  addEditLibraryDialog.validateBusinessRules(manufacturer);
	  } else if (titleAreaDialog instanceof EditManufacturerDialog) {
		  EditManufacturerDialog editManufacturerDialog = (EditManufacturerDialog)titleAreaDialog;
		  editManufacturerDialog.validateBusinessRules();

	  }
  }

  /**
   * Constructor for the class.
   * 
   * @param titleAreaDialog
   *          titleAreaDialog to setup.
   * @param originalManufacturer
   *          the original manufacturer object, may be null.
   * @param manufacturer
   *          manufacturer object to be edited.
   * @param elementAction
   *          the action the dialog was opened for.
   */
  public LibraryDialog(final TitleAreaDialog titleAreaDialog, Manufacturer originalManufacturer, Manufacturer manufacturer,
      final ElementAction elementAction) {
	this.originalManufacturer = originalManufacturer;
    this.manufacturer = manufacturer;
    this.elementAction = elementAction;
    this.titleAreaDialog = titleAreaDialog;
    // No widgets exist yet; createLibraryDialog must run before any listener or getter that reads
    // them.
    decoratorMap = new HashMap<Control, ControlDecoration>();
  }

  /**
   * @return the manufacturer
   */
  public Manufacturer getManufacturer() {
    return manufacturer;
  }

  /**
   * Creates the library dialog.
   * 
   * @param parent
   *          parent dialog.
   * @return control of the dialog.
   */
  public Control createLibraryDialog(final Composite parent) {
    // The returned composite is what the parent places; the group inside holds every field.
    final Composite toplevel = new Composite(parent, SWT.NONE);
    GridDataFactory.swtDefaults().applyTo(toplevel);

    final GridLayout gridLayoutForHeader = PilzGridLayoutFactory.getGridLayoutForHeader();
    toplevel.setLayout(gridLayoutForHeader);

    final Group group = new Group(toplevel, SWT.NONE);
    group.setText(LibraryMessages.LibraryDialog_Group_Text);
    GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true)
        .applyTo(group);

    final GridLayout layout = PilzGridLayoutFactory.getGridLayoutForPilzStandard();
    // Three columns: label, field, and a third used only by the icon browse button; the other
    // fields span columns two and three.
    layout.numColumns = 3;
    layout.marginTop = 40;
    layout.marginLeft = 20;
    layout.marginRight = 20;
    layout.marginBottom = 40;
    group.setLayout(layout);

    createFields(group);
    return toplevel;
  }

  /**
   * Create Fields for manufacturer name, db Filename, version, information, url and icon filename.
   * 
   * @param group
   *          group as parent.
   */
  private void createFields(final Group group) {
    // Default style of the fields.
    int field = SWT.BORDER;

    // In the add-device flow READ_ONLY replaces BORDER entirely, so combos take no typed text and
    // only their list items can be chosen.
    if (ActionUtil.isAddDeviceAction(elementAction)) {
      // Generally combo is added as READ_ONLY.
      field = SWT.READ_ONLY;
    }
    // Manufacturer properties show neither the manufacturer row nor the library row, so
    // manufacturerCombo, dbFileNameCombo and dbFileNameTxt stay null there. The rows are built in
    // this order because the library combo reads the manufacturer combo's selection and the
    // version combo reads the library combo's selection.
    if (!ActionUtil.isManufacturerPropertiesSelected(elementAction)) {
      // field added manufacturer name.
      createManufacturerField(group, field);
      createEmptySpace(group);
      // field added for library name.
      createLibraryField(group, field);
      createEmptySpace(group);
    }
    // field for library version.
    createVersionField(group, field);
    createEmptySpace(group);

    // field for library icon
    createIconFileNameField(group);
    createEmptySpace(group);

    // field for library URL
    createURLField(group);
    createEmptySpace(group);

    // field for library information
    createInformationField(group);

    // for validate library against
    createValidateAgainstField(group);
  }
  
  /**
   * Adds the validation-type row and preselects the model's current type; if none matches, the
   * first type stays selected. Outside add-device it is enabled only for an editable model.
   */
  private void createValidateAgainstField(final Group group) {
    final Label validateAgainstLbl = new Label(group, SWT.NONE);
    validateAgainstLbl.setText(LibraryMessages.LibraryDialog_Validate_Library_Against);

    validateAgainstCombo = new Combo(group, SWT.READ_ONLY);
    final GridData data = new GridData();
    data.widthHint = SWTUtil.getStringWidth(40, validateAgainstCombo);
    data.horizontalSpan = 2;
    validateAgainstCombo.setLayoutData(data);

    int index = 0;
    final ValidationType[] values = ValidationType.values();
    // Items are added in enum order, so the loop index of the matching value is also its item
    // index in the combo.
    for (int i = 0; i < values.length; i++) {
      if (values[i].equals(manufacturer.getValidationType())) {
        index = i;
      }
      validateAgainstCombo.add(values[i].getValidation());
    }

    validateAgainstCombo.select(index);
    validateAgainstCombo.addSelectionListener(validateAgainstSelectionAdapter);
    if (!ActionUtil.isAddDeviceAction(elementAction)) {
      validateAgainstCombo.setEnabled(manufacturer.isEditable());
    }
  }

  /**
   * Creates empty space between field.
   * 
   * @param group
   *          parent group.
   */
  private void createEmptySpace(final Group group) {
    // Spans all three columns with a height hint of one pixel, giving a thin spacer row between
    // fields.
    final GridData data = new GridData();
    data.horizontalSpan = 3;
    data.heightHint = 1;
    final Label label = new Label(group, SWT.NONE);
    label.setLayoutData(data);
  }

  /**
   * The text box for the URL will be created.
   * 
   * @param group
   *          parent group.
   */
  private void createURLField(final Group group) {
    // Creates the URL row. Its marker starts hidden and is then set from the current value.
    final Label urlLbl = new Label(group, SWT.NONE);
    urlLbl.setText(LibraryMessages.LibraryDialog_Library_URL);

    urlTxt = new Text(group, SWT.BORDER);
    createControlDecoration(urlTxt, "", true);
    final GridData data = new GridData();
    data.widthHint = SWTUtil.getStringWidth(40, urlTxt);
    data.horizontalSpan = 2;
    urlTxt.setLayoutData(data);
    SWTUtil.setText(urlTxt, manufacturer.getUrl());
    updateDecorate(urlTxt);
    // The listener is attached after the initial text is set, so loading the model's URL neither
    // writes back into the model nor triggers a rule check.
    urlTxt.addModifyListener(modifyListener);
    // Net result: disabled when adding a device, otherwise enabled only if the model is editable;
    // the second call overrides the first.
    urlTxt.setEnabled(!ActionUtil.isAddDeviceAction(elementAction));
    if (!ActionUtil.isAddDeviceAction(elementAction)) {

      urlTxt.setEnabled(manufacturer.isEditable());
    }
  }

  /**
   * Creates the field for icon filename.
   * 
   * @param group
   *          parent group.
   */
  private void createIconFileNameField(final Group group) {
    // Creates the icon row, with a browse button in the third column.
    final Label iconFileNameLbl = new Label(group, SWT.NONE);
    iconFileNameLbl.setText(LibraryMessages.LibraryDialog_Library_IconFileName);
    iconFileNameTxt = new Text(group, SWT.BORDER);
    createControlDecoration(iconFileNameTxt, "", true);

    SWTUtil.setText(iconFileNameTxt, manufacturer.getIconFileName());

    // With an original library, the icon is checked against that library's names and, under the
    // add/edit dialog, its resource path; other parents pass a null path. Without one, getResult
    // checks it against the model's own names with a null path.
    if (originalManufacturer != null) {
    	String resourcePath = null;
    	if (titleAreaDialog instanceof AddEditLibraryDialog) {
    		AddEditLibraryDialog addEditLibraryDialog = (AddEditLibraryDialog) titleAreaDialog;
    		resourcePath = addEditLibraryDialog.getResourcePath();
    	}
    	final Result validateIcon = getLibraryValidator().validateIcon(originalManufacturer.getManufacturerName(), originalManufacturer.getDbFileName(), originalManufacturer.getVersion(), iconFileNameTxt.getText(), resourcePath);
    	setResultDecorate(iconFileNameTxt, validateIcon);
    } else {
    	updateDecorate(iconFileNameTxt);
    }
    final GridData data = new GridData();
    data.widthHint = SWTUtil.getStringWidth(40, iconFileNameTxt);
    iconFileNameTxt.setLayoutData(data);
    iconFileNameTxt.addModifyListener(modifyListener);
    // The browse button puts the chosen PNG path into the text box, which fires the modify
    // listener and so updates the model, the rules and the marker.
    final Button iconFileNameBrowse = new Button(group, SWT.NONE);
    iconFileNameBrowse.setText(LibraryMessages.GenericDialog_FileDialog_Browse);
    iconFileNameBrowse.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(final SelectionEvent e) {
        final String filename = SWTUtil.openFileDialog(PAScalDisplay.getDisplay().getActiveShell(),
            IPAScalConstants.PNG_FILTER, null,
            NLS.bind(LibraryMessages.GenericDialog_FileDialog_Select, new Object[] {FileExtension.PNG.getExtension()}), SWT.OPEN);
        // A null result leaves the current text untouched.
        if (filename != null) {
          iconFileNameTxt.setText(filename);
        }
      }
    });
    // Same enabling rule as the URL field, applied to the text box and the button together.
    SWTUtil.setEnabled(!ActionUtil.isAddDeviceAction(elementAction), iconFileNameTxt, iconFileNameBrowse);
    if (!ActionUtil.isAddDeviceAction(elementAction)) {

      SWTUtil.setEnabled(manufacturer.isEditable(), iconFileNameTxt, iconFileNameBrowse);
    }
  }

  /**
   * Creates the field to display the information about the library.
   * 
   * @param group
   *          parent object.
   */
  private void createInformationField(final Group group) {
    final Label informationLbl = new Label(group, SWT.NONE);
    informationLbl.setText(LibraryMessages.LibraryDialog_Library_Information_Hotkey);
    
    int style = SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER;
    // Read-only only when not adding a device and the model is not editable. This box is never
    // disabled; in the read-only case it is shown in dark grey instead.
    final boolean setReadOnly = !ActionUtil.isAddDeviceAction(elementAction) && !manufacturer.isEditable();
    
    if (setReadOnly) {
    	style |= SWT.READ_ONLY;
    }
    
	informationTxt = new Text(group, style);
    final GridData data = new GridData();
    data.heightHint = SWTUtil.getStringWidth(15, informationTxt);
    data.widthHint = SWTUtil.getStringWidth(40, informationTxt);
    data.horizontalSpan = 2;
    informationTxt.setLayoutData(data);
    
    if (setReadOnly) {
    	informationTxt.setForeground(group.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
    }
    createControlDecoration(informationTxt, "", true);

    // The initial text is set before the listener is added, so loading it does not fire the
    // listener.
    SWTUtil.setText(informationTxt, manufacturer.getInformation().getText());
    informationTxt.addModifyListener(modifyListener);
    updateDecorate(informationTxt);
  }

  /**
   * Creates the combo box for the manufacturer.
   * 
   * @param group
   *          parent group.
   * @param field
   *          style of the field.
   */
  private void createManufacturerField(final Group group, final int field) {
    // Builds the manufacturer combo; its items and listener depend on the action.
    final Label manufacturerLbl = new Label(group, SWT.NONE);
    manufacturerLbl.setText(LibraryMessages.LibraryDialog_Manufacturer_Name);
    manufacturerCombo = new Combo(group, field);
    manufacturerCombo.setData(NAME, "manufacturerCombo");
    final GridData data = new GridData();
    data.widthHint = SWTUtil.getStringWidth(40, manufacturerCombo);
    data.horizontalSpan = 2;
    manufacturerCombo.setLayoutData(data);
    createControlDecoration(manufacturerCombo, LibraryMessages.LibraryDialog_Validation_Manufacturer_Name);
    // The length limit comes from the constants interface this class implements.
    manufacturerCombo.setTextLimit(tNAME);
    // Add-device: the prompt sits at index 0, and a preselected manufacturer goes at index 1 and
    // is filtered out of the full list so it does not appear twice. For example, preselected M
    // with manufacturers {A, M} gives items [prompt, M, A], selection 1 and a hidden marker.
    if (ActionUtil.isAddDeviceAction(elementAction)) {
      manufacturerCombo.addSelectionListener(selectionAdapter);
      manufacturerCombo.add(LibraryMessages.LibraryDialog_Manufacturer_Select);
      manufacturerCombo.select(0);
      String filterManufacturer = null;
      if (ActionUtil.isManufacturerSelected(elementAction)) {
        manufacturerCombo.add(manufacturer.getManufacturerName());
        filterManufacturer = manufacturer.getManufacturerName();
        manufacturerCombo.select(1);

      }
      refreshManufacturerCombo(filterManufacturer);
      setDecorate(manufacturerCombo, manufacturerCombo.getSelectionIndex() > 0);
    } else {
      // Add-library with a manufacturer chosen puts its name in the editable text, while the list
      // below still offers all manufacturers.
      if (ActionUtil.isAddLibraryAction(elementAction)) {
        if (ActionUtil.isManufacturerSelected(elementAction)) {
          manufacturerCombo.setText(manufacturer.getManufacturerName());
        }
      }
      // Properties show only the model's manufacturer as the single item, enabled only if the
      // model is editable.
      if (ActionUtil.isPropertiesAction(elementAction)) {
        manufacturerCombo.add(manufacturer.getManufacturerName());
        manufacturerCombo.select(0);
        SWTUtil.setEnabled(manufacturer.isEditable(), manufacturerCombo);
      } else {
        refreshManufacturerCombo(null);
      }

      // Outside add-device the combo is tracked through the modify listener, so typed or chosen
      // names reach the model trimmed.
      manufacturerCombo.addModifyListener(modifyListener);

      updateDecorate(manufacturerCombo);
    }
  }

  /**
   * Creates the combo box for library name.
   * 
   * Creates either a text field or a combo box field. If add library action is
   * called, a text field will be created. Else a combo box field will be
   * created.
   * 
   * @param group
   *          parent group.
   * @param field
   *          style of the field.
   */
  private void createLibraryField(final Group group, final int field) {
    final Label dbFileNameLbl = new Label(group, SWT.NONE);
    dbFileNameLbl.setText(LibraryMessages.LibraryDialog_Library_Name);

    if (ActionUtil.isAddLibraryAction(elementAction)) {
      createLibraryTextField(group, field);
    } else {
      createLibraryComboBoxField(group, field);
    }
  }
  
  /**
   * Creates the combo box for library name.
   * 
   * @param group
   *          parent group.
   * @param field
   *          style of the field.
   */
  private void createLibraryComboBoxField(final Group group, final int field) {
    // Builds the library combo. Its marker starts visible through the two-argument overload and is
    // settled below.
    dbFileNameCombo = new Combo(group, field);
    dbFileNameCombo.setData(NAME, "dbFileName");
    createControlDecoration(dbFileNameCombo, LibraryMessages.LibraryDialog_Validation_Library_Name);
    final GridData data = new GridData();
    data.widthHint = SWTUtil.getStringWidth(40, dbFileNameCombo);
    data.horizontalSpan = 2;
    dbFileNameCombo.setLayoutData(data);
    // Add-device: disabled until a manufacturer is known. A preselected manufacturer sits at index
    // 1 of the manufacturer combo and is read from there, so the manufacturer row must already
    // exist.
    if (ActionUtil.isAddDeviceAction(elementAction)) {
      dbFileNameCombo.setEnabled(false);
      dbFileNameCombo.addSelectionListener(selectionAdapter);
      String manufacturerName = null;
      if (ActionUtil.isManufacturerSelected(elementAction)) {
        dbFileNameCombo.setEnabled(true);
        dbFileNameCombo.add(LibraryMessages.LibraryDialog_Library_Select);
        manufacturerName = manufacturerCombo.getItem(manufacturerCombo.getSelectionIndex());
      }
      final Set<String> libraries = LibraryViewManager.getInstance().getEditableLibraries(manufacturerName);
      for (final String libraryName : libraries) {
        dbFileNameCombo.add(libraryName);
      }
      // A single library is selected at once, and the version row built next reads this selection
      // to fill its versions.
      dbFileNameCombo.select(libraries.size() == 1 ? 1 : 0);
      setDecorate(dbFileNameCombo, dbFileNameCombo.getSelectionIndex() > 0);
    } else {
      if (ActionUtil.isPropertiesAction(elementAction)) {
        dbFileNameCombo.add(manufacturer.getDbFileName());
        dbFileNameCombo.select(0);
        SWTUtil.setEnabled(manufacturer.isEditable(), dbFileNameCombo);
      }
      dbFileNameCombo.addModifyListener(modifyListener);
      // Checks the initial name, which is empty unless the properties branch added one, and sets
      // the marker from the result.
      final Result validateDbFileName = getLibraryValidator().validateDbFileName(dbFileNameCombo.getText());
      setResultDecorate(dbFileNameCombo, validateDbFileName);
    }
  }

  /**
   * Creates the text box for library name.
   * 
   * @param group
   *          parent group.
   * @param field
   *          style of the field.
   */
  private void createLibraryTextField(final Group group, final int field) {
	  // Free-text library name for add-library. No initial check runs, so its marker, created
	  // visible, stays until the first edit is validated.
	  dbFileNameTxt = new Text(group, field);
	  dbFileNameTxt.setData(NAME, "dbFileName");
	  dbFileNameTxt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	  createControlDecoration(dbFileNameTxt, LibraryMessages.LibraryDialog_Validation_Library_Name);
	  final GridData data = new GridData();
	  data.widthHint = SWTUtil.getStringWidth(40, dbFileNameTxt);
	  data.horizontalSpan = 2;
	  // This layout data replaces the FILL_HORIZONTAL data set above.
	  dbFileNameTxt.setLayoutData(data);
	  dbFileNameTxt.addModifyListener(modifyListener);
  }

  /**
   * Create the field combo box for version.
   * 
   * Creates either a text field or a combo box field. If add library action is
   * called, a text field will be created. Else a combo box field will be
   * created.
   * 
   * @param group
   *          parent group.
   */
  private void createVersionField(final Group group, final int field) {
    final Label versionLbl = new Label(group, SWT.NONE);
    versionLbl.setText(LibraryMessages.LibraryDialog_Library_Version);

    // A text box is used when the version is typed rather than picked: when adding a library, and
    // for manufacturer properties, where no library row exists.
    if (ActionUtil.isAddLibraryAction(elementAction) || ActionUtil.isManufacturerPropertiesSelected(elementAction)) {
    	createVersionTextField(group, field);
    } else {
    	createVersionComboBoxField(group, field);
    }
  }

  /**
   * Creates the combo box for the version.
   * 
   * @param group
   *          parent group.
   * @param field
   *          style of the field.
   */
  private void createVersionComboBoxField(final Group group, final int field) {
    versionCombo = new Combo(group, field);
    versionCombo.setTextLimit(tVERSION);
    versionCombo.setData(NAME, "version");
    createControlDecoration(versionCombo, LibraryMessages.LibraryDialog_Validation_Library_Version2);
    final GridData data = new GridData();
    data.widthHint = SWTUtil.getStringWidth(40, versionCombo);
    data.horizontalSpan = 2;
    versionCombo.setLayoutData(data);

    // Default with read only when add action is performed.
    if (ActionUtil.isAddDeviceAction(elementAction)) {
      // Add-device: the version combo starts disabled. Without a preselected manufacturer it gets
      // no items at all.
      versionCombo.setEnabled(false);
      versionCombo.addSelectionListener(selectionAdapter);
      if (ActionUtil.isManufacturerSelected(elementAction)) {
        versionCombo.add(LibraryMessages.LibraryDialog_Library_Version_Select);
        // True only when the library combo selected a single library by itself.
        if (dbFileNameCombo.getSelectionIndex() > 0) {
          versionCombo.setEnabled(true);
          final String manufacturerName = manufacturerCombo.getItem(manufacturerCombo.getSelectionIndex());
          final String libraryName = dbFileNameCombo.getItem(dbFileNameCombo.getSelectionIndex());
          final Set<String> libraryVersions =
              LibraryViewManager.getInstance().getLibraryVersions(manufacturerName, libraryName);
          final boolean isSingleVersion = libraryVersions.size() == 1;
          for (final String version : libraryVersions) {
            versionCombo.add(version);
            if (isSingleVersion) {
              // updateUi is false because the icon, URL, description and validation widgets are
              // created after this row. Only the model is loaded here, and those widgets later
              // take their initial values from the loaded model.
              setLibraryDetails(false, manufacturerName, libraryName, version);
            }
          }
          versionCombo.select(isSingleVersion ? 1 : 0);
          // The marker is hidden only when a version is already chosen.
          setDecorate(versionCombo, isSingleVersion);
        }
      }
    } else {
      // Properties show only the model's version, enabled only if the model is editable.
      if (ActionUtil.isPropertiesAction(elementAction)) {
        versionCombo.add(manufacturer.getVersion());
        versionCombo.select(0);
        versionCombo.setEnabled(manufacturer.isEditable());

      }
      versionCombo.addModifyListener(modifyListener);
      
      // The marker is shown while no version text is present, the same rule the modify listener
      // applies.
      setDecorate(versionCombo, !versionCombo.getText().isEmpty());
    }
  }

  /**
   * Creates the text field for the version. This is called in case of add library
   * or manufacturer properties action.
   * 
   * @param group
   *          parent group.
   * @param field
   *          field is depends upon the add or properties action.
   */
  private void createVersionTextField(final Group group, final int field) {
    // Free-text version, limited by the constants interface.
    versionTxt = new Text(group, field);
    versionTxt.setTextLimit(tVERSION);
    versionTxt.setData(NAME, "version");
    createControlDecoration(versionTxt, LibraryMessages.LibraryDialog_Validation_Library_Version2);
    final GridData data = new GridData();
    data.widthHint = SWTUtil.getStringWidth(40, versionTxt);
    data.horizontalSpan = 2;
    versionTxt.setLayoutData(data);

    // Manufacturer properties fill the box from the model and validate it at once. In add-library
    // it starts empty, with the marker visible.
    if (ActionUtil.isManufacturerPropertiesSelected(elementAction)) {
      SWTUtil.setText(versionTxt, manufacturer.getVersion());
      versionTxt.setEnabled(manufacturer.isEditable());
      updateDecorate(versionTxt);

    } 
    
    versionTxt.addModifyListener(modifyListener);
  }

  /**
   * refresh manufacturer combo.
   * 
   * @param filterManufacturer
   *          manufacturer to filter.
   */
  private void refreshManufacturerCombo(final String filterManufacturer) {
    // Appends and never clears, so callers add the prompt or other items first. The filtered name
    // is skipped so a preselected manufacturer is not listed twice; a null filter adds all.
    for (final String manufacterName : LibraryViewManager.getInstance().getManufactures()) {
      if (filterManufacturer != null && manufacterName.equals(filterManufacturer)) {
        continue;
      }
      manufacturerCombo.add(manufacterName);
    }
  }

  /**
   * Sets the library properties.
   * 
   * @param manufacturerName
   *          the manufacturer name.
   * @param libraryName
   *          the library name.
   * @param version
   *          the version.
   */
  private void setLibraryDetails(final String manufacturerName, final String libraryName, final String version) {
    // Loads the library and also fills the detail fields.
    setLibraryDetails(true, manufacturerName, libraryName, version);
  }

  /**
   * Sets the library properties.
   * 
   * @param updateUi
   *          whether the text fields are filled with the loaded values.
   * @param manufacturerName
   *          the manufacturer name.
   * @param libraryName
   *          the library name.
   * @param version
   *          the version.
   */
  private void setLibraryDetails(final boolean updateUi, final String manufacturerName, final String libraryName,
      final String version) {
    try {
      // Replaces the model with the stored element for the chosen manufacturer, library and
      // version. The cast requires the parent to be the add/edit dialog; this method is reached
      // only from add-device widgets. The parent receives the new model so both share the same
      // object.
      manufacturer = LibraryViewManager.getInstance().getLibraryElement(
          new LibraryInformation(libraryName, manufacturerName, version, true), false);

      AddEditLibraryDialog addEditLibraryDialog = (AddEditLibraryDialog)titleAreaDialog;
      addEditLibraryDialog.setManufacturer(manufacturer);
      if (updateUi) {

    	  // Null values are skipped, so those fields keep their cleared text. Each setText fires
    	  // the modify listener, which writes the value back into the new model and revalidates.
    	  if (manufacturer.getInformation().getText() != null) {
    		  informationTxt.setText(manufacturer.getInformation().getText());
    	  }
    	  if (manufacturer.getUrl() != null) {
    		  urlTxt.setText(manufacturer.getUrl());
    	  }
    	  if (manufacturer.getIconFileName() != null) {
    		  iconFileNameTxt.setText(manufacturer.getIconFileName());
    	  }
    	  // Selects the loaded validation type's display text in the combo.
    	  validateAgainstCombo.setText(manufacturer.getValidationType().getValidation());
      }

    } catch (final LibraryException e1) {
      // If loading fails, the user is told, and no version counts as chosen, so validation does
      // not pass with the library loaded before.
      manufacturer.setVersion("");
      PilzMessageDialog.openError(titleAreaDialog.getShell(), CommonMessages.Common_Safety_Calculator,
          LibraryMessages.LibraryView_AddDevice_Exception);
    }
  }

  /**
   * Rechecks each given control and sets its marker; controls with no rule in getResult are left
   * as they are.
   */
  private void updateDecorate(final Control... controls) {
	  for (final Control control : controls) {
		  final Result result = getResult(control);
		  if (result != null) {
			  setResultDecorate(control, result);
		  }
	  }
  }

  /**
   * Picks the rule for a control. The library-name rule reads the model, not the widget, so the
   * modify listener must store the value before this runs.
   */
  private Result getResult(final Control control) {
	  final LibraryValidator validator = getLibraryValidator();
	  if (control == manufacturerCombo) {
		  return validator.validateManufacturerName(manufacturerCombo.getText());
	  } else if ((control == dbFileNameCombo) || (control == dbFileNameTxt)) {
		  return validator.validateDbFileName(manufacturer.getDbFileName());
	  } else if (control == versionTxt) {
		  // For manufacturer properties the library name comes from the model, since no library
		  // widget exists; for add-library it comes from the library text box. versionTxt exists
		  // only in those two cases.
		  return validator.validateVersion(ActionUtil.isManufacturerPropertiesSelected(elementAction) ? manufacturer.getDbFileName() : dbFileNameTxt.getText(), manufacturer.getVersion());
	  } else if (control == urlTxt) {
		  return URLValidator.validateURL(urlTxt.getText());
	  } else if (control == iconFileNameTxt) {
		  // The icon rule uses the original library's names when one was given, otherwise the
		  // model's, and passes no resource path.
		  final String manufacturerName = originalManufacturer != null ? originalManufacturer.getManufacturerName() : manufacturer.getManufacturerName();
		  final String dbFileName = originalManufacturer != null ? originalManufacturer.getDbFileName() : manufacturer.getDbFileName();
		  final String version = originalManufacturer != null ? originalManufacturer.getVersion() : manufacturer.getVersion();
		  return validator.validateIcon(manufacturerName, dbFileName, version, iconFileNameTxt.getText(), null);
	  } else if (control == informationTxt) {
		return validator.validateLibraryDescription(informationTxt.getText());
	  }
	  // No rule for this control, for example the version combo or the validation-type combo.
	  return null;
  }

  private void createControlDecoration(final Control control, final String hoverText, final boolean isHide) {
    // Error icon to the right, vertically centred, with a 3-pixel gap. Registering a control again
    // replaces its previous decoration in the map.
    final ControlDecoration deco = new ControlDecoration(control, SWT.RIGHT | SWT.CENTER);
    deco.setMarginWidth(3);
    deco.setDescriptionText(hoverText);
    deco.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
    if (isHide) {
      deco.hide();
    }

    decoratorMap.put(control, deco);
  }

  /**
   * Creates the decoration visible; used for the mandatory manufacturer, library and version
   * fields.
   */
  private void createControlDecoration(final Control control, final String hoverText) {
    createControlDecoration(control, hoverText, false);
  }
  
  /**
   * true hides the marker, false shows it.
   */
  private void setDecorate(final Control control, final boolean isHide) {
    if (isHide) {
      decoratorMap.get(control).hide();
    } else {
      decoratorMap.get(control).show();
    }
  }
  
  /**
   * The hover text is updated only when the marker is shown, so a hidden marker keeps its last
   * message.
   */
  private void setDecorate(final Control control, final String message, final boolean isHide) {
    if (isHide) {
      decoratorMap.get(control).hide();
    } else {
      decoratorMap.get(control).show();
      decoratorMap.get(control).setDescriptionText(message);
    }
  }

  /**
   * A valid result hides the marker; an invalid one shows it with the result's message.
   */
  private void setResultDecorate(final Control control, final Result result) {
  	setDecorate(control, result.getMessage(), result.isValid());
  }

	/**
	 * @return the libraryValidator
	 */
	public LibraryValidator getLibraryValidator() {
		// Resolved from the current model on each call, so once setLibraryDetails replaces the
		// model, the next check uses the validator for the new one.
		return LibraryDialogValidator.getLibraryValidator(manufacturer);
	}

    /**
     * @return the decoratorMap
     */
    public Map<Control, ControlDecoration> getDecoratorMap() {
        // Returns the map field itself, so callers see and share the same decorations.
        return decoratorMap;
    }

}
