/*
 * Builds and drives a device-editing panel with two sides. On the left is a tree holding one
 * device set, its devices and their use cases; on the right are collapsible groups for the set
 * name, the selected device, its use case and that use case's device type. A tree selection goes
 * through treeSelectionChanged, which stores the selected device, use case and device type in
 * fields and fills the right-hand groups from them. The widget listeners then write each edit
 * straight back into those model objects and revalidate. The
 * validateBusinessRulesAndMandatoryFields overloads keep the shared DeviceValidation up to date
 * (invalid devices keyed by internal id, devices grouped by identifier) and pass it to the owning
 * AddEditLibraryDialog, while getResult and decoratorMap drive the per-field error decorations.
 * createDeviceControl must run before any method that touches widgets, and setDeviceValidation
 * must run before the first validation.
 */
package com.dravera.ie.pascal.library.ui.dialogs;

import com.dravera.ie.pascal.common.PAScalDisplay;
import com.dravera.ie.pascal.common.presentaion.layout.PilzGridLayoutFactory;
import com.dravera.ie.pascal.common.resources.CommonMessages;
import com.dravera.ie.pascal.common.resources.NLS;
import com.dravera.ie.pascal.common.util.DataValidator.Result;
import com.dravera.ie.pascal.common.util.FileExtension;
import com.dravera.ie.pascal.common.util.IPAScalConstants;
import com.dravera.ie.pascal.common.util.SWTUtil;
import com.dravera.ie.pascal.common.util.TextWrapUtil;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.ui.LibraryUIPlugin;
import com.dravera.ie.pascal.library.ui.commands.util.ActionUtil;
import com.dravera.ie.pascal.library.ui.commands.util.ElementAction;
import com.dravera.ie.pascal.library.ui.dialogs.actions.DuplicateDeviceAction;
import com.dravera.ie.pascal.library.ui.dialogs.newDeviceDialog.HighlightTreeElement;
import com.dravera.ie.pascal.library.ui.dialogs.provider.ConstraintContentProvider;
import com.dravera.ie.pascal.library.ui.dialogs.provider.ConstraintLabelProvider;
import com.dravera.ie.pascal.library.ui.dialogs.provider.DeviceTreeContentProvider;
import com.dravera.ie.pascal.library.ui.dialogs.provider.DeviceTreeLabelProvider;
import com.dravera.ie.pascal.library.ui.dialogs.provider.SelectedConstraintContentProvider;
import com.dravera.ie.pascal.library.ui.dialogs.provider.SelectedConstraintLabelProvider;
import com.dravera.ie.pascal.library.ui.dialogs.validation.DeviceDialogValidator;
import com.dravera.ie.pascal.library.ui.dialogs.validation.DeviceValidation;
import com.dravera.ie.pascal.library.ui.dialogs.validation.DeviceValidationResult;
import com.dravera.ie.pascal.library.ui.filter.ConstraintsFilter;
import com.dravera.ie.pascal.library.ui.models.dialogs.Constraint;
import com.dravera.ie.pascal.library.ui.models.dialogs.ConstraintList;
import com.dravera.ie.pascal.library.ui.models.dialogs.Device;
import com.dravera.ie.pascal.library.ui.models.dialogs.DeviceSet;
import com.dravera.ie.pascal.library.ui.models.dialogs.DeviceType;
import com.dravera.ie.pascal.library.ui.models.dialogs.DeviceType2;
import com.dravera.ie.pascal.library.ui.models.dialogs.DeviceType3;
import com.dravera.ie.pascal.library.ui.models.dialogs.Function;
import com.dravera.ie.pascal.library.ui.models.dialogs.Manufacturer;
import com.dravera.ie.pascal.library.ui.models.dialogs.UseCase;
import com.dravera.ie.pascal.library.validation.DeviceValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.pgroup.PGroup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;

/**
 * Not a widget itself: the owning dialog calls createDeviceControl to place the panel in a
 * composite of its own, and the class takes constants such as tTEXT from ILibraryDialogConstants.
 */
public class DeviceDialog implements ILibraryDialogConstants {

  /**
   * Width in characters, turned into pixels by SWTUtil.getStringWidth, used as the width hint of
   * most single-line fields in the device and device set groups.
   */
  private static final int DEVICE_GROUP_TEXT_WIDTH = 60;
 
  /**
   * Maps each decorated control to its error decoration. setDecorate looks controls up here, so a
   * control must be registered through createControlDecoration before any decorate call for it.
   * Entries for the device type widgets are removed when those widgets are rebuilt.
   */
  private final Map<Control, ControlDecoration> decoratorMap;

  /**
   * Owning dialog: supplies the shell, the resource path used to validate icon and document paths,
   * and the original-manufacturer data, and receives each validation status.
   */
  private final AddEditLibraryDialog addEditLibraryDialog;

  /**
   * Sets the panel's mode through the ActionUtil checks: whether the name field belongs to the
   * device set group, whether the show-all checkbox exists, and how the tree's showAll flag is
   * set.
   */
  private final ElementAction elementAction;

  /**
   * Created once when the class loads and shared by every instance of the panel.
   */
  private static final Image deleteImg =
      LibraryUIPlugin.getImageDescriptor("icons/app/delete.gif").createImage();

  private static final Image addImg = LibraryUIPlugin
      .getImageDescriptor("icons/app/add.gif").createImage();

  /**
   * One filter instance shared by the hidden level radio buttons and by the selected-constraints
   * list. Its selected group limits the available-constraints list to one level.
   */
  private final ConstraintsFilter filter;

  /**
   * Taken from the dialog at construction. Its name, database file name and version feed icon and
   * document validation, and its constraints seed the first constraint list.
   */
  private final Manufacturer originalManufacturer;

  /**
   * Shared validation state, set from outside through setDeviceValidation. The validate methods
   * read and change it without a null check, so it must be set before the first edit or selection.
   */
  private DeviceValidation deviceValidation;

  /**
   * Single-selection tree; every selection change runs treeSelectionChanged.
   */
  private TreeViewer viewer;

  /**
   * Created only when ActionUtil.isDeviceSelected holds and stays null otherwise, which
   * disposePGroups and the other callers allow for.
   */
  private PGroup deviceSetGroup;

  private PGroup deviceGroup;

  private PGroup useCaseGroup;

  private PGroup deviceTypeGroup;

  // Data
  private DeviceSet deviceSet;

  /**
   * Selection state: treeSelectionChanged clears all three on any new selection and sets them
   * together. The listeners assume they are non-null while the matching group is visible and
   * editable.
   */
  private Device selectedDevice;

  private UseCase selectedUseCase;

  private DeviceType selectedDeviceType;

  private Button addDeviceButton;

  private Button addUseCaseButton;

  private Button deleteSelectedButton;

  /**
   * Exists only for the add-device action; treeSelectionChanged shows it only while the set has
   * devices.
   */
  private Button showAllDevicesButton;

  // device set part
  private Text deviceNameTxt;

  // Device part
  private Text identifierTxt;

  /**
   * The device fields below belong to deviceGroup and are filled by updateDeviceGroupFields.
   */
  private Text partNumberTxt;

  private Text revisionNumberTxt;

  private Text deviceDescriptionTxt;

  private Text iconTxt;

  private Button iconFileNameBrowse;

  private Button documentFileNameBrowse;

  private Text documentTxt;

  private Text groupTxt;

  private Button archiveBtn;

  // use case part
  private ListViewer constraintsListViewer;

  private ListViewer selectedConstraintsListViewer;

  /**
   * L1 to L5 are hidden radio buttons that hold which constraint level the available list shows;
   * their selection events drive levelFilterListener.
   */
  private Button l1;

  private Button l2;

  private Button l3;

  private Button l4;

  private Button l5;

  private Button clearSelectedConstraintsBtn;

  private Button manageConstraintsBtn;

  /**
   * Replaced, not updated, whenever the manufacturer's constraints may have changed: after the
   * manage dialog closes with OK, and in setDeviceSet.
   */
  public ConstraintList constraintList;

  private Button inputBtn;

  private Button logicBtn;

  private Button outputBtn;

  /**
   * Item 0 is a placeholder; items from 1 onward follow the order of UseCase.Category.values().
   */
  private Combo categoryComboBtn;

  private Text useCaseDescriptionTxt;

  // device type part
  private Combo deviceTypeCombo;

  /**
   * These device type widgets are recreated together with deviceTypeComposite whenever the type
   * fields are rebuilt, so each field points to the latest instance. Widgets that the current type
   * does not use keep pointing to older, disposed instances or stay null.
   */
  private Combo plComboBtn;

  private Combo silClComboBtn;

  /**
   * Filled by updateDeviceTypeParams with the choices of the current MTTF or BIC type.
   */
  private Combo choice;

  private Text choiceValueTxt;

  private Text rdfTxt;

  private Text pfhdTxt;

  private Text missionTimeTxt;

  private Label plLbl;

  private Label silClLbl;

  private Label pfhdLbl;

  private Label missionTimeLbl;

  // aux attributes
  private Object lastSelectedObject;

  /**
   * Scrolls the right-hand groups; treeSelectionChanged scrolls back to the top on every
   * selection.
   */
  private ScrolledComposite sc;

  /**
   * Child of deviceTypeGroup holding every device type widget, so disposing it removes all of them
   * at once.
   */
  private Composite deviceTypeComposite;

  /**
   * False while treeSelectionChanged fills the panel, so modify events raised by that filling skip
   * the validation part of the validate methods; those methods still refresh the tree.
   */
  private boolean isValidation = true;

  /**
   * Device type the currently built type fields were made for, remembered across selections so
   * isRecreateDeviceTypeParamsFields can reuse them.
   */
  private DeviceType.DeviceTypeEnum lastDeviceType;

  /**
   * Selection listener for the use case and device type combos and buttons. Updates the model
   * and the error decorations.
   */
  private final Listener listener = new Listener() {

    @Override
    public void handleEvent(Event event) {
      // All controls sharing this listener are told apart by identity.
      Control control = (Control) event.widget;
      if (control == categoryComboBtn) {
        // Index 0 is the placeholder and clears the category; any other item is mapped back to an
        // enum value by its text.
        if (categoryComboBtn.getSelectionIndex() > 0) {
          selectedUseCase.setCategory(UseCase.Category.getByCategory(
              categoryComboBtn.getItem(categoryComboBtn.getSelectionIndex())));
        } else {
          selectedUseCase.setCategory(null);
        }
        updateDecorate(categoryComboBtn);
      } else if (control == deviceTypeCombo) {
        // The enum is written when it changed or when either side is null. The fields are then
        // rebuilt unconditionally, because the new type may need a different set of widgets.
        DeviceType.DeviceTypeEnum deviceType = selectedDeviceType.getDeviceTypeEnum();
        DeviceType.DeviceTypeEnum newDeviceType =
            DeviceType.getDeviceTypeBySelectionIndex(deviceTypeCombo.getSelectionIndex());
        if (newDeviceType == null || deviceType == null
            || !deviceType.equals(newDeviceType)) {
          selectedDeviceType.setDeviceTypeEnum(newDeviceType);
        }
        updateDeviceTypeGroupFields(true);
        updateDecorate(deviceTypeCombo);
      } else if (control == plComboBtn) {
        int index = plComboBtn.getSelectionIndex();
        // Index 0 is the placeholder and is stored as null; any other index stores that item's
        // text.
        selectedDeviceType.setPl(index > 0 ? plComboBtn.getItem(index) : null);
        updatePLDecorate();
      } else if (control == silClComboBtn) {
        int index = silClComboBtn.getSelectionIndex();
        selectedDeviceType.setSilCl(index > 0 ? silClComboBtn.getItem(index) : null);
        updateSILDecorate();
      } else if (control == inputBtn || control == logicBtn || control == outputBtn) {
        Button btn = (Button) event.widget;
        if (btn == inputBtn) {
          selectedUseCase.getFunction().setInput(btn.getSelection());
        } else if (btn == logicBtn) {
          selectedUseCase.getFunction().setLogic(btn.getSelection());
        } else if (btn == outputBtn) {
          selectedUseCase.getFunction().setOutput(btn.getSelection());
        }
        // The decoration sits on the Group holding the three checkboxes, so the function is judged
        // as a whole rather than per button.
        updateFunctionDecorate(btn.getParent());
      } else if (control == choice) {
        // The value shown and its tooltip depend on the chosen choice, so both are refreshed from
        // the model right after the choice is stored.
        selectedDeviceType
            .setChoice(choice.getItem(choice.getSelectionIndex()));
        SWTUtil.setText(choiceValueTxt, DeviceType.getChoiceValue(selectedDeviceType));
        applyTooltip(selectedDeviceType, choiceValueTxt);
      }
      // Runs for every control handled above, so each change revalidates the device that owns the
      // selected use case.
      validateBusinessRulesAndMandatoryFields(selectedUseCase);
    }
  };

  /**
   * TraverseListener for the multi-line description {@code Text} fields; it does nothing.
   */
  private final TraverseListener traverseListener = new TraverseListener() {
    @Override
    public void keyTraversed(TraverseEvent e) {
    }
  };

  /**
   * ModifyListener for fieldDecorator. Modifies the Error Decoration if the text in
   * {@code UseCase} is valid.
   */
  private final ModifyListener usecaseModifyListener = new ModifyListener() {
    @Override
    public void modifyText(ModifyEvent e) {
      // Model first, then validation, then decoration: for mission time, PFHD and choice value,
      // getResult reads the model rather than the field, so the model must already hold the new
      // text.
      Text text = (Text) e.widget;
      updateUseCaseField(text);
      validateBusinessRulesAndMandatoryFields(selectedUseCase);
      updateDecorate(text);
    }

    private void updateUseCaseField(Text text) {
      String txtText = text.getText();
      if (text == useCaseDescriptionTxt) {
        selectedUseCase.getDescription().setText(txtText);
      } else if (text == pfhdTxt) {
        // Empty text is stored as null, so an empty field and an unset value look the same in the
        // model.
        selectedDeviceType.setPfhd(txtText.isEmpty() ? null : txtText);
      } else if (text == missionTimeTxt) {
        selectedDeviceType.setTmt(txtText.isEmpty() ? null : txtText);
      } else if (text == choiceValueTxt) {
        selectedDeviceType.setChoiceValue(txtText.isEmpty() ? null : txtText);
      } else if (text == rdfTxt) {
        selectedDeviceType.setRdf(txtText.isEmpty() ? null : txtText);
      }
    }
  };

  /**
   * ModifyListener for fieldDecorator. Modifies the Error Decoration if the text in
   * {@code Device} is valid.
   */
  private final ModifyListener modifyListener = new ModifyListener() {
    @Override
    public void modifyText(ModifyEvent e) {
      Text text = (Text) e.widget;
      // False means validation was already done for the whole set, or is not wanted, so the
      // single-device validation is skipped.
      boolean isValidateDevice = updateDeviceField(text);
      if (isValidateDevice) {
        validateBusinessRulesAndMandatoryFields(selectedDevice);
      }
      updateDecorate(text);
    }

    private boolean updateDeviceField(Text text) {
      if (text == deviceNameTxt) {
        // In device-selected mode the field holds the set's name. The name is copied to every
        // editable device and the whole set is validated instead of one device.
        if (ActionUtil.isDeviceSelected(elementAction)) {
          deviceSet.setDeviceName(deviceNameTxt.getText());
          for (Device device : deviceSet.getDevices()) {
            if (device.isEditable()) {
              device.getName().setText(deviceNameTxt.getText());
            }
          }
          validateBusinessRulesAndMandatoryFields();
          return false;
        }
        selectedDevice.getName().setText(deviceNameTxt.getText());
      } else if (text == partNumberTxt || text == revisionNumberTxt) {
        // The identifier is read before and after the change. When it differs, the device moves to
        // its new key in the same-identifier map before the identifier field is refreshed, so the
        // map matches what the field then shows.
        final String previousIdentifier = selectedDevice.getIdentifier();
        if (text == partNumberTxt) {
          selectedDevice.setPartNumber(partNumberTxt.getText());
          partNumberTxt.setToolTipText(
                  TextWrapUtil.getInstance().getWrappedText(partNumberTxt.getText()));
        } else {
          selectedDevice.setRevision(revisionNumberTxt.getText());
          revisionNumberTxt.setToolTipText(
                  TextWrapUtil.getInstance().getWrappedText(revisionNumberTxt.getText()));
        }
        updateDevicesWithSameIdentifierMap(previousIdentifier, selectedDevice);
        SWTUtil.setText(identifierTxt, selectedDevice.getIdentifier());
        identifierTxt.getParent().setToolTipText(
                TextWrapUtil.getInstance().getWrappedText(selectedDevice.getIdentifier()));
      } else if (text == groupTxt) {
        selectedDevice.getGroup().setText(groupTxt.getText());
        groupTxt.setToolTipText(
                TextWrapUtil.getInstance().getWrappedText(groupTxt.getText()));
        return false;
      } else if (text == iconTxt) {
        selectedDevice.setIconFileName(iconTxt.getText());
      } else if (text == documentTxt) {
        selectedDevice.getDocFileName().setText(documentTxt.getText());
      } else if (text == deviceDescriptionTxt) {
        selectedDevice.getDescription().setText(deviceDescriptionTxt.getText());
      }
      return true;
    }
  };

  /**
   * Controls without a rule get null from getResult and keep their decoration as it is, so passing
   * them here has no effect.
   */
  private void updateDecorate(Control... controls) {
    for (Control control : controls) {
      Result result = getResult(control);
      if (result != null) {
        setResultDecorate(control, result);
      }
    }
  }

  /**
   * Chooses the validation for one control. Icon and document paths are checked together with the
   * manufacturer's name, database file, version and the dialog's resource path. Plain text fields
   * are checked on their current text. Mission time, PFHD and choice value are checked on the
   * model values, with the device identifier and use case id passed along. Returns null for
   * controls without a rule, such as revision, group or identifier.
   */
  private Result getResult(Control control) {
    final DeviceValidator validator = getDeviceValidator();
    if (control == iconTxt) {
      return validator.validateIcon(originalManufacturer.getManufacturerName(),
          originalManufacturer.getDbFileName(), originalManufacturer.getVersion(),
          iconTxt.getText(), addEditLibraryDialog.getResourcePath());
    } else if (control == documentTxt) {
      return validator.validateURL(originalManufacturer.getManufacturerName(),
          originalManufacturer.getDbFileName(), originalManufacturer.getVersion(),
          documentTxt.getText(), addEditLibraryDialog.getResourcePath());
    } else if (control == deviceDescriptionTxt) {
      return validator.validateDeviceDescription(deviceDescriptionTxt.getText());
    } else if (control == deviceNameTxt) {
      return validator.validateDeviceName(deviceNameTxt.getText());
    } else if (control == partNumberTxt) {
      return validator.validatePartNumber(partNumberTxt.getText());
    } else if (control == rdfTxt) {
      return validator.validateRdf(rdfTxt.getText());
    } else if (control == choiceValueTxt) {
      return DeviceDialogValidator.validateChoiceValue(validator, selectedDeviceType);
    } else if (control == missionTimeTxt) {
      return validator.validateMissionTime(selectedDevice.getIdentifier(),
          selectedUseCase.getId(), selectedDeviceType.getTmt());
    } else if (control == pfhdTxt) {
      return validator.validatePfhd(selectedDevice.getIdentifier(), selectedUseCase.getId(),
          selectedDeviceType.getPfhd());
    } else if (control == useCaseDescriptionTxt) {
      return validator.validateUseCaseDescription(useCaseDescriptionTxt.getText());
    } else if (control == categoryComboBtn) {
      return DeviceDialogValidator.validateCategory(selectedDevice, selectedUseCase);
    } else if (control == deviceTypeCombo) {
      return DeviceDialogValidator.validateDeviceType(selectedUseCase);
    }
    return null;
  }

  /**
   * Event listener for selecting L1 - L5 levels of {@code Constraint}, while using filter.
   */
  private final SelectionAdapter levelFilterListener = new SelectionAdapter() {

    @Override
    public void widgetSelected(SelectionEvent event) {
      // Radio buttons report both selection and deselection. A deselect event removes the filter;
      // a select event picks the level from the button text, so L3 sets group 3 and adds the
      // filter again.
      Button b = (Button) event.widget;
      if (b.getSelection()) {
        if (b.getText().equalsIgnoreCase("L1")) {
          filter.setSelectedGroup(1);
        } else if (b.getText().equalsIgnoreCase("L2")) {
          filter.setSelectedGroup(2);
        } else if (b.getText().equalsIgnoreCase("L3")) {
          filter.setSelectedGroup(3);
        } else if (b.getText().equalsIgnoreCase("L4")) {
          filter.setSelectedGroup(4);
        } else if (b.getText().equalsIgnoreCase("L5")) {
          filter.setSelectedGroup(5);
        }
        constraintsListViewer.addFilter(filter);
      } else {
        constraintsListViewer.removeFilter(filter);
      }
    }
  };

  /**
   * Each group is checked for null and for disposal, because deviceSetGroup exists only in
   * device-selected mode and the others exist only after createDeviceControl.
   */
  public void disposePGroups() {
    if (deviceSetGroup != null && !deviceSetGroup.isDisposed()) {
      deviceSetGroup.dispose();
    }
    if (deviceGroup != null && !deviceGroup.isDisposed()) {
      deviceGroup.dispose();
    }
    if (useCaseGroup != null && !useCaseGroup.isDisposed()) {
      useCaseGroup.dispose();
    }
    if (deviceTypeGroup != null && !deviceTypeGroup.isDisposed()) {
      deviceTypeGroup.dispose();
    }
  }

  /**
   * Resets the content provider's static showAll flag to true; this holds for every tree using
   * that provider until createTreeViewer or the show-all checkbox changes it. The constraint list
   * comes from originalManufacturer until setDeviceSet replaces it.
   */
  public DeviceDialog(AddEditLibraryDialog dialog, DeviceSet deviceSet, ElementAction elementAction) {
    DeviceTreeContentProvider.showAll = true;
    this.originalManufacturer = dialog.getOriginalManufacturer();
    this.deviceSet = deviceSet;
    filter = new ConstraintsFilter();
    this.elementAction = elementAction;
    this.addEditLibraryDialog = dialog;
    this.decoratorMap = new HashMap<>();
    constraintList = new ConstraintList(originalManufacturer.getConstraints());
  }

  public TreeViewer getViewer() {
    return viewer;
  }

  public void setWindowTitleText(String titleText) {
    addEditLibraryDialog.getShell().setText(titleText);
  }
  
  public void setDeviceValidation(DeviceValidation deviceValidation) {
    this.deviceValidation = deviceValidation;
  }

  /**
   * Builds a two-column layout. The left side holds the buttons, the tree and the optional
   * show-all checkbox. The right side is a scrolled composite with the four groups in
   * top-to-bottom order. The device, use case and device type groups start hidden until a tree
   * selection shows them.
   */
  public Control createDeviceControl(Composite parent) {
    Composite deviceComposite = createDeviceConfigurationComposite(parent);

    Composite leftSide = createLeftSideComposite(deviceComposite);
    createButtonBarComposite(leftSide);
    createTreeViewer(leftSide);
    createShowAllDevicesButton(leftSide);

    sc = new ScrolledComposite(deviceComposite, SWT.H_SCROLL | SWT.V_SCROLL);
    sc.setLayout(new GridLayout(1, true));
    GridData gdRightSide = new GridData(SWT.FILL, SWT.NONE, true, false);
    // Fixed height of 650 pixels; taller content scrolls instead of growing the dialog.
    gdRightSide.heightHint = 650;
    sc.setLayoutData(gdRightSide);

    Composite rightSide = createRightSideComposite(sc);
    createDeviceSetGroup(rightSide);
    createDeviceGroup(rightSide);
    createUseCaseGroup(rightSide);
    createDeviceTypeGroup(rightSide);
    // Each click on the scroll bar arrow moves 50 pixels.
    sc.getVerticalBar().setIncrement(50);
    // The minimum size is computed only after all groups exist, so the scroll range covers their
    // full height.
    sc.setMinSize(rightSide.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    sc.setContent(rightSide);
    sc.setExpandHorizontal(true);
    sc.setExpandVertical(true);
   
    return deviceComposite;
  }

  /**
   * The checkbox sets the content provider's static showAll flag, then refreshes the tree and
   * expands two levels so the changed device list is visible.
   */
  private void createShowAllDevicesButton(Composite leftSide) {
    if (ActionUtil.isAddDeviceAction(elementAction)) {
      showAllDevicesButton = new Button(leftSide, SWT.CHECK);
      showAllDevicesButton.setText(LibraryMessages.DeviceDialog_DeviceSet_ShowAll);
      showAllDevicesButton.addListener(SWT.Selection, new Listener() {

        @Override
        public void handleEvent(Event event) {
          DeviceTreeContentProvider.showAll = showAllDevicesButton.getSelection();
          viewer.refresh();
          viewer.expandToLevel(2);
        }
      });
    }
  }

  /**
   * Update the device type parameters fields.
   *
   * @param forceRecreate
   *          true, if the fields must always recreate, false if verify the last application state.
   */
  private void updateDeviceTypeGroupFields(boolean forceRecreate) {
    // The combo is set here and again in updateDeviceTypeParams, because a rebuild replaces it
    // with a new combo.
    SWTUtil.setComboItemSelection(deviceTypeCombo,
        selectedDeviceType.getDeviceTypeComboIndex());
    // Evaluated once per run, since the call also updates lastDeviceType.
    boolean recreateDeviceTypeParamsFields = isRecreateDeviceTypeParamsFields();
    if (forceRecreate || recreateDeviceTypeParamsFields) {
      // Decorations of the old children are dropped from decoratorMap before disposal, so the map
      // does not keep disposed controls.
      if (deviceTypeComposite != null && !deviceTypeComposite.isDisposed()) {
        for (Control child : deviceTypeComposite.getChildren()) {
          if (decoratorMap.containsKey(child)) {
            decoratorMap.remove(child);
          }
        }
        deviceTypeComposite.dispose();
      }
      createDeviceTypeGroupFields();
    }
    updateDeviceTypeParams();
    // Reused fields still have the enabled state of the device they were built for.
    SWTUtil.setEnabled(selectedDevice.isEditable(), deviceTypeCombo, plComboBtn, silClComboBtn,
        pfhdTxt, choice, choiceValueTxt, rdfTxt, missionTimeTxt);
    // A rebuilt field set can change the group's height, so the group and its parent are packed
    // and laid out again; reused fields keep their size and skip this.
    if (forceRecreate || recreateDeviceTypeParamsFields) {
      deviceTypeGroup.pack();
      deviceTypeGroup.layout();
      final Point size = deviceTypeGroup.computeSize(SWT.DEFAULT, SWT.DEFAULT);
      deviceTypeGroup.setSize(size);
      deviceTypeGroup.getParent().pack();
      deviceTypeGroup.getParent().layout();
    }
  }

  /**
   * Verify if the application must recreate the field parameters device
   */
  private boolean isRecreateDeviceTypeParamsFields() {
    // Returns false, meaning the built fields can be reused, when the previous selection was a
    // device type of the same kind or the kind equals lastDeviceType. Example: moving between two
    // use cases of the same type leaves lastDeviceType unchanged and returns false; moving to a
    // use case of another type stores that type and returns true. A null type clears
    // lastDeviceType and forces a rebuild.
    if (lastSelectedObject instanceof DeviceType) {
      DeviceType lastSelectedDeviceType = (DeviceType) lastSelectedObject;
      if (lastSelectedDeviceType.getDeviceTypeEnum().equals(selectedDeviceType.getDeviceTypeEnum())) {
        return false;
      }
    }
    if (selectedDeviceType != null && selectedDeviceType.getDeviceTypeEnum() != null) {
      if (selectedDeviceType.getDeviceTypeEnum().equals(lastDeviceType)) {
        return false;
      }
      lastDeviceType = selectedDeviceType.getDeviceTypeEnum();
    } else {
      lastDeviceType = null;
    }
    return true;
  }

  /**
   * Update the values device fields.
   */
  private void updateDeviceGroupFields() {
    // Does nothing while no device is selected.
    if (selectedDevice != null) {
      // identifierTxt is not in this list because it is never enabled.
      SWTUtil.setEnabled(selectedDevice.isEditable(), new Control[] { partNumberTxt,
          iconTxt, iconFileNameBrowse, documentFileNameBrowse, groupTxt, archiveBtn,
          revisionNumberTxt, documentTxt });
      // Skipped when 'Device' is selected; the name field then belongs to the device set group.
      if (!ActionUtil.isDeviceSelected(elementAction)) {
        deviceNameTxt.setEnabled(selectedDevice.isEditable());
      }

      if (!ActionUtil.isDeviceSelected(elementAction)) {
        SWTUtil.setText(deviceNameTxt, selectedDevice.getName().getText());
      }
      // The identifier's tooltip goes on its parent composite; the field itself is disabled.
      SWTUtil.setText(identifierTxt, selectedDevice.getIdentifier());
      identifierTxt.getParent().setToolTipText(
              TextWrapUtil.getInstance().getWrappedText(selectedDevice.getIdentifier()));
      SWTUtil.setText(partNumberTxt, selectedDevice.getPartNumber());
      partNumberTxt.setToolTipText(
              TextWrapUtil.getInstance().getWrappedText(selectedDevice.getPartNumber()));
      SWTUtil.setText(iconTxt, selectedDevice.getIconFileName());
      SWTUtil.setText(groupTxt, selectedDevice.getGroup().getText());
      groupTxt.setToolTipText(
              TextWrapUtil.getInstance().getWrappedText(selectedDevice.getGroup().getText()));
      SWTUtil.setSelection(selectedDevice.isArchive(), new Button[] { archiveBtn });
      SWTUtil.setText(revisionNumberTxt, selectedDevice.getRevision());
      revisionNumberTxt.setToolTipText(
              TextWrapUtil.getInstance().getWrappedText(selectedDevice.getRevision()));
      SWTUtil.setText(documentTxt, selectedDevice.getDocFileName().getText());
      // The description uses SWTUtil's read-only emulation instead of being disabled like the
      // other fields.
      SWTUtil.setText(deviceDescriptionTxt, selectedDevice.getDescription().getText(),
          selectedDevice.isEditable());
      SWTUtil.emulateEditableReadOnlyField(deviceDescriptionTxt, selectedDevice.isEditable());
    }
  }

  /**
   * Resets the L1-L5 selection buttons to L1.
   */
  private void resetUseCaseConstraints() {
    // L1 is selected before the notify so levelFilterListener sees it as selected and sets group
    // 1. The other buttons are then cleared directly, because setSelection on a radio button does
    // not deselect its siblings and fires no event.
    SWTUtil.setSelection(true, new Button[] { l1 });
    l1.notifyListeners(SWT.Selection, new Event());
    SWTUtil.setSelection(false, new Button[] { l2, l3, l4, l5 });
  }

  /**
   * Updates the use case right group fields.
   */
  private void updateUseCaseGroupFields() {
    Function function = selectedUseCase.getFunction();

    // Shows the use case's own constraint list. List.select fires no selection event, so the level
    // filter is reset by resetUseCaseConstraints right after.
    selectedConstraintsListViewer.setInput(selectedUseCase.getConstraints());
    selectedConstraintsListViewer.getList().select(0);
    resetUseCaseConstraints();

    // When the function is null the checkboxes keep the state of the previous use case.
    if (function != null) {
      SWTUtil.setSelection(function.isInput(), new Button[] { inputBtn });
      SWTUtil.setSelection(function.isLogic(), new Button[] { logicBtn });
      SWTUtil.setSelection(function.isOutput(), new Button[] { outputBtn });
      updateFunctionDecorate(inputBtn.getParent());
    }

    // A category is selected by its text; without one, the placeholder at index 0 is shown.
    if (selectedUseCase.getCategory() != null) {
      SWTUtil.setComboItemSelection(categoryComboBtn, SWTUtil.getComboItemIndex(categoryComboBtn,
          selectedUseCase.getCategory().getCategory()));
    } else {
      SWTUtil.setComboItemSelection(categoryComboBtn, 0);
    }

    updateDecorate(categoryComboBtn);
    updateDecorate(useCaseDescriptionTxt);
    // All use case inputs follow the owning device's editability.
    SWTUtil.setEnabled(selectedDevice.isEditable(),
        new Control[] { inputBtn, logicBtn, outputBtn, categoryComboBtn,
            selectedConstraintsListViewer.getList(), constraintsListViewer.getList(),
            clearSelectedConstraintsBtn, manageConstraintsBtn });
    SWTUtil.setText(useCaseDescriptionTxt, selectedUseCase.getDescription().getText(),
        selectedDevice.isEditable());
    SWTUtil.emulateEditableReadOnlyField(useCaseDescriptionTxt, selectedDevice.isEditable());
  }

  /**
   * Sets the initial selection in the Tree: the highlighted {@code Device} or {@code UseCase},
   * or otherwise the {@code DeviceSet}.
   */
  public void setTreeSelection() {
    List<Object> pathToSelected = new ArrayList<>();

    // In highlight mode, builds the path set, device, use case from the identifiers held by
    // HighlightTreeElement. Only the first device with the highlighted identifier is used, and a
    // use case is added only for the use-case-selected action. If no device matches, or the action
    // is of another kind, the path stays empty and the tree selection is cleared.
    if (HighlightTreeElement.isHighlight()) {
      if (ActionUtil.isPartNumberSelected(elementAction)
              || ActionUtil.isUseCaseSelected(elementAction)) {
        for (Device device : deviceSet.getDevices()) {
          if (device.getIdentifier().equals(
                  HighlightTreeElement.getDeviceIdentifier())) {
            pathToSelected.add(deviceSet);
            pathToSelected.add(device);
            if (ActionUtil.isUseCaseSelected(elementAction)) {
              for (UseCase useCase : device.getUseCases()) {
                if (useCase.getId().equals(
                        HighlightTreeElement.getUseCaseIdentifier())) {
                  pathToSelected.add(useCase);
                }
              }
            }
            break;
          }
        }
      }
    } else if (deviceSet != null) {
      pathToSelected.add(deviceSet);
    }

    // The refresh after selecting updates the labels of the now selected path.
    setTreeSelection(pathToSelected);
    viewer.refresh();
  }

  private void setTreeSelection(List<Object> pathToSelected) {
    // An empty path yields an empty TreeSelection, which clears the selection. Reveal is true so
    // the selected item is scrolled into view with its parents expanded.
    TreeSelection sel = new TreeSelection();
    if (!pathToSelected.isEmpty()) {
      sel = new TreeSelection(new TreePath(pathToSelected.toArray()));
    }
    viewer.setSelection(sel, true);
  }

  /**
   * Set the tree selection by a {@code Device}
   * 
   * @param device
   *          {@code Device} to select, or null to select the device set.
   */
  private void setTreeSelection(Device device) {
    // A null device leaves the path at the set alone, selecting the set.
    List<Object> pathToSelected = new ArrayList<>();
    pathToSelected.add(deviceSet);
    if (device != null) {
      pathToSelected.add(device);
    }
    setTreeSelection(pathToSelected);
  }

  /**
   * Set the tree selection by a {@code UseCase}
   * 
   * @param device
   *          {@code Device} owning the use case.
   * @param useCase
   *          {@code UseCase} to select, or null to select the device.
   */
  private void setTreeSelection(Device device, UseCase useCase) {
    // The path starts at the root, the device set: use cases of different devices can be equal.
    List<Object> pathToSelected = new ArrayList<>();
    pathToSelected.add(deviceSet);
    pathToSelected.add(device);
    if (useCase != null) {
      pathToSelected.add(useCase);
    }
    setTreeSelection(pathToSelected);
  }

  /**
   * Rebuilds the right side from the current tree selection. Selecting the object that is already
   * shown changes nothing, so edits in progress are kept. Any other object first hides and
   * collapses the groups and clears the selection fields, then shows only the groups that object
   * needs.
   */
  public void treeSelectionChanged() {
    // Filling the fields below raises modify events; turning validation off keeps those events
    // from revalidating.
    isValidation = false;
    ITreeSelection newSel = (ITreeSelection) viewer.getSelection();

    // The show-all checkbox exists only in add-device mode and is shown only when the tree has
    // items and the set has devices.
    if (ActionUtil.isAddDeviceAction(elementAction)) {
      SWTUtil.setVisible(
          (viewer.getTree().getItemCount() > 0 && !deviceSet.getDevices().isEmpty()),
          new Control[] { showAllDevicesButton });
    }
    sc.setOrigin(0, 0);
    // Adding devices is allowed only for an editable manufacturer.
    if (deviceSet != null && deviceSet.getManufacturer() != null) {
      addDeviceButton.setEnabled(deviceSet.getManufacturer().isEditable());
    }

    // Clearing lastSelectedObject makes a later selection of the same element rebuild the panels
    // hidden here.
    if (newSel.isEmpty()) {
      // Selecting the same element again afterwards rebuilds the panels hidden here.
      lastSelectedObject = null;
      selectedDevice = null;
      selectedUseCase = null;
      selectedDeviceType = null;
      SWTUtil.setEnabled(false, new Control[] { addUseCaseButton, deleteSelectedButton });
      SWTUtil.setVisible(false, new Control[] { deviceGroup, useCaseGroup, deviceTypeGroup });
    } else {
      final Object selectedObject = newSel.getFirstElement();
      // Compared by reference, so an equal but different object still counts as a new selection.
      if (selectedObject != lastSelectedObject) {
        selectedDevice = null;
        selectedUseCase = null;
        selectedDeviceType = null;
        SWTUtil.setEnabled(false, new Control[] { addUseCaseButton, deleteSelectedButton });
        SWTUtil.setVisible(false, new Control[] { deviceGroup, useCaseGroup, deviceTypeGroup });
        deviceGroup.setExpanded(false);
        useCaseGroup.setExpanded(false);
        deviceTypeGroup.setExpanded(false);

        if (ActionUtil.isDeviceSelected(elementAction)) {
          deviceSetGroup.setExpanded(false);
        }

        // Selecting the set shows only the set group, and expands it only in device-selected mode.
        if (selectedObject instanceof DeviceSet) {
          if (ActionUtil.isDeviceSelected(elementAction)) {
            deviceSetGroup.setExpanded(true);
          }

        } else if (selectedObject instanceof Device) {
          SWTUtil.setVisible(true, new Control[] { deviceGroup });
          deviceGroup.setExpanded(true);
          selectedDevice = (Device) selectedObject;
          deleteSelectedButton.setEnabled(selectedDevice.isEditable());
          // The add-use-case button is evaluated only on device selection; when a use case is
          // selected it stays disabled.
          addUseCaseButton.setEnabled(isAddUseCaseEnabled());
          updateDeviceGroupFields();

        } else if (selectedObject instanceof UseCase) {
          SWTUtil.setVisible(true, new Control[] { deviceGroup, useCaseGroup, deviceTypeGroup });
          useCaseGroup.setExpanded(true);
          deviceTypeGroup.setExpanded(true);
          // The device and device type come from the use case, so the panels always show the use
          // case's own owner and type.
          selectedUseCase = (UseCase) selectedObject;
          selectedDeviceType = selectedUseCase.getDeviceType();
          selectedDevice = selectedUseCase.getDevice();
          deleteSelectedButton.setEnabled(selectedDevice.isEditable());
          // Order matters: the device type fields are filled last, with false so fields of an
          // unchanged type are reused rather than rebuilt.
          updateDeviceGroupFields();
          updateUseCaseGroupFields();
          updateDeviceTypeGroupFields(false);
        }
        lastSelectedObject = selectedObject;
      }
    }
    // Restored whether or not anything was rebuilt.
    isValidation = true;
  }

  /**
   * Verify that add UseCase button must be enabled.
   */
  private boolean isAddUseCaseEnabled() {
    // Example: an editable device with exactly one use case returns true; with two use cases and
    // areUseCasesConfigured false it returns false; a device that is not editable always returns
    // false.
    if (selectedDevice.isEditable()
            && (selectedDevice.areUseCasesConfigured()
                    || selectedDevice.getUseCases().size() == 1)) {
      return true;
    }
    return false;
  }

  /**
   * For a manufacturer that is not editable, returns before any validation and before the tree
   * refresh. Otherwise, while isValidation is set, validates the set and then the identifier
   * groups, and passes the whole DeviceValidation to the dialog. The tree is refreshed either way
   * so its labels match the model.
   */
  public void validateBusinessRulesAndMandatoryFields() {
    if ((deviceSet.getManufacturer() != null) && (!deviceSet.getManufacturer().isEditable())) {
      return;
    }
    if (isValidation) {
      final Result validateDeviceSet = DeviceDialogValidator
          .validateDeviceSet(addEditLibraryDialog, deviceSet);
      deviceValidation.setDeviceSetValidationResult(validateDeviceSet);
      final Result devicesWithSameIdentifierErrorState = DeviceDialogValidator
          .validateDevicesWithSameIdentifier(addEditLibraryDialog, deviceValidation);
      deviceValidation.setDevicesWithSameIdentifierErrorState(devicesWithSameIdentifierErrorState);
      addEditLibraryDialog.setValidationStatus(deviceValidation);
    }
    viewer.refresh();
  }

  /**
   * Validates the {@code Device} the given {@code UseCase} belongs to.
   */
  private void validateBusinessRulesAndMandatoryFields(UseCase useCase) {
    validateBusinessRulesAndMandatoryFields(useCase.getDevice());
  }

  /**
   * Registers the device in its identifier group, validates it and keeps invalidDevices in step: a
   * listed device is removed once valid or has its error state replaced while still invalid, and
   * an unlisted device is added only when invalid. Example: a device with internal id 7 that fails
   * adds entry 7; after the error is corrected the next call removes entry 7. The identifier
   * groups are then checked again and the status goes to the dialog.
   */
  public void validateBusinessRulesAndMandatoryFields(Device device) {
    final Manufacturer manufacturer = deviceSet.getManufacturer();
    if ((manufacturer != null) && (!manufacturer.isEditable())) {
      return;
    }
    if (isValidation) {

      Map<Integer, DeviceValidationResult> invalidDevices =
              deviceValidation.getInvalidDevices();
      // Runs before the device validation so a device added or renamed since the last call is part
      // of the identifier check below.
      addDeviceToDevicesWithSameIdentifierMap(device);

      final Result validateDevice = DeviceDialogValidator.validateDevice(addEditLibraryDialog,
              getDeviceValidator(), device);
      // A device counts as validated before only if it still has an entry in invalidDevices;
      // devices that passed earlier have no entry and take the else branch.
      if (isDeviceValidatedYet(device)) {
        boolean isDeviceInvalid = isDeviceInvalid(device);
        boolean isDeviceValid = !isDeviceInvalid;
        if (isDeviceInvalid && validateDevice.isValid()) {
          invalidDevices.remove(device.getInternalId());
        } else if (isDeviceValid && !validateDevice.isValid()) {
          invalidDevices.put(
                  device.getInternalId(), new DeviceValidationResult(device, validateDevice));
        } else if (isDeviceInvalid && !validateDevice.isValid()) {
          DeviceValidationResult deviceValidationResult =
                  invalidDevices.get(device.getInternalId());
          deviceValidationResult.setErrorState(validateDevice);
        }
      } else {
        if (!validateDevice.isValid()) {
          invalidDevices.put(device.getInternalId(),
                  new DeviceValidationResult(device, validateDevice));
        }
      }

      final Result devicesWithSameIdentifierErrorState = DeviceDialogValidator
              .validateDevicesWithSameIdentifier(addEditLibraryDialog, deviceValidation);
      deviceValidation.setDevicesWithSameIdentifierErrorState(devicesWithSameIdentifierErrorState);
      addEditLibraryDialog.setValidationStatus(deviceValidation);
    }
    viewer.refresh();
  }

  /**
   * True when the device has an entry in invalidDevices, that is, it failed an earlier validation
   * and has not passed since.
   */
  private boolean isDeviceValidatedYet(Device device) {
    if (deviceValidation.getInvalidDevices().get(device.getInternalId()) != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Reads the same invalidDevices entry, so any listed device counts as invalid.
   */
  private boolean isDeviceInvalid(Device device) {
    if (deviceValidation.getInvalidDevices()
            .get(device.getInternalId()) != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Update the function decorate for the {@code Function} in {@code UseCase}.
   *
   * @param functionButtonsComposite
   *          {@code Composite} function buttons.
   */
  private void updateFunctionDecorate(Composite functionButtonsComposite) {
    // The result depends on both the device and the use case, and is shown on the group holding
    // the function checkboxes.
    final Result validate = DeviceDialogValidator.validateFunction(selectedDevice, selectedUseCase);
    setResultDecorate(functionButtonsComposite, validate);
  }

  private void updatePLDecorate() {
    // The message is the bound use case id and device identifier followed by the PL label. The
    // decoration hides as soon as any item after the placeholder is chosen.
    String message = NLS.bind(LibraryMessages.DeviceDialog_Validation_DeviceType,
        new Object[] { selectedUseCase.getId(),
            selectedDevice.getIdentifier() }) + " "
        + LibraryMessages.DeviceDialog_DeviceType_PL;
    setDecorate(plComboBtn, message, plComboBtn.getSelectionIndex() > 0);
  }

  private void updateSILDecorate() {
    // Same scheme as updatePLDecorate, with the SIL label and the SIL combo.
    String message = NLS.bind(LibraryMessages.DeviceDialog_Validation_DeviceType,
        new Object[] { selectedUseCase.getId(),
            selectedDevice.getIdentifier() }) + " "
        + LibraryMessages.DeviceDialog_DeviceType_SILCL;
    setDecorate(silClComboBtn, message, silClComboBtn.getSelectionIndex() > 0);
  }

  /**
   * isHide true hides the decoration; otherwise it is shown with the message. decoratorMap.get
   * returns null for an unregistered control, so callers must pass decorated controls only.
   */
  private void setDecorate(Control control, String message, boolean isHide) {
    if (isHide) {
      decoratorMap.get(control).hide();
    } else {
      decoratorMap.get(control).show();
      decoratorMap.get(control).setDescriptionText(message);
    }
  }

  /**
   * Sets the result validation for a {@code Control} in the decorator map.
   */
  private void setResultDecorate(Control control, Result validate) {
    // A valid result hides the decoration, and an invalid one shows its message.
    setDecorate(control, validate.getMessage(), validate.isValid());
  }

  /**
   * Create use case remaining fields.
   */
  private void createUseCaseRemainingFields() {
    // Two columns: a label followed by its input in each row.
    Composite othersComposite = new Composite(useCaseGroup, SWT.NONE);
    othersComposite.setLayout(new GridLayout(2, false));

    final Label functionLbl = new Label(othersComposite, SWT.NONE);
    functionLbl.setText(LibraryMessages.DeviceDialog_UseCase_Function);
    final Group functionButtonsComposite = new Group(othersComposite, SWT.NONE);
    functionButtonsComposite.setLayout(new GridLayout(3, true));
    functionButtonsComposite.setData("name", "functionButtonsComposite");
    inputBtn = new Button(functionButtonsComposite, SWT.CHECK);
    inputBtn.setText(LibraryMessages.DeviceDialog_UseCase_Function_Input);
    inputBtn.addListener(SWT.Selection, listener);
    logicBtn = new Button(functionButtonsComposite, SWT.CHECK);
    logicBtn.setText(LibraryMessages.DeviceDialog_UseCase_Function_Logic);
    logicBtn.addListener(SWT.Selection, listener);
    outputBtn = new Button(functionButtonsComposite, SWT.CHECK);
    outputBtn.setText(LibraryMessages.DeviceDialog_UseCase_Function_Output);
    outputBtn.addListener(SWT.Selection, listener);
    // The decoration goes on the Group, matching updateFunctionDecorate, which decorates the
    // checkboxes' parent.
    createControlDecoration(functionButtonsComposite, "");

    final Label categoryLbl = new Label(othersComposite, SWT.NONE);
    categoryLbl.setText(LibraryMessages.DeviceDialog_UseCase_Category);
    categoryComboBtn = new Combo(othersComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
    categoryComboBtn.setData("name", "categoryComboBtn");
    categoryComboBtn.add(LibraryMessages.DeviceDialog_UseCase_Category_Select);
    // Bound with empty arguments only for the first hover text; updateDecorate later replaces it
    // with the validator's message.
    createControlDecoration(categoryComboBtn,
        NLS.bind(LibraryMessages.DeviceDialog_Validation_Device_UseCase_Category,
            new Object[] { "", "" }));

    // Items are added after the placeholder, so combo index i matches the category at position i -
    // 1.
    for (UseCase.Category category : UseCase.Category.values()) {
      categoryComboBtn.add(category.getCategory());
    }
    categoryComboBtn.addListener(SWT.Selection, listener);

    final Label descriptionLbl = new Label(othersComposite, SWT.NONE);
    descriptionLbl.setText(LibraryMessages.DeviceDialog_UseCase_Description_Hotkey);
    useCaseDescriptionTxt =
            new Text(othersComposite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
    // Width of 45 and height of 10 in SWTUtil string-width units.
    GridDataFactory.swtDefaults().hint(
            SWTUtil.getStringWidth(45, useCaseDescriptionTxt),
            SWTUtil.getStringWidth(10, useCaseDescriptionTxt))
            .applyTo(useCaseDescriptionTxt);
    useCaseDescriptionTxt.addModifyListener(usecaseModifyListener);
    useCaseDescriptionTxt.addTraverseListener(traverseListener);
    createControlDecoration(useCaseDescriptionTxt);
  }

  /**
   * Creates all the fields related to constraints in Use Case.
   */
  private void createUseCaseConstraintsFields() {
    Composite constraintsComposite = new Composite(useCaseGroup, SWT.NONE);
    constraintsComposite.setLayout(new GridLayout());
    // Opens the constraint manager for the current set's manufacturer.
    manageConstraintsBtn = new Button(constraintsComposite, SWT.NONE);
    manageConstraintsBtn.setText(LibraryMessages.DeviceDialog_UseCase_ManageConstraints);
    manageConstraintsBtn.addSelectionListener(new SelectionListener() {
      @Override
      public void widgetDefaultSelected(SelectionEvent e) {

      }

      @Override
      public void widgetSelected(SelectionEvent e) {
        final ManageConstraintsDialog manageConstraintsDialog = new ManageConstraintsDialog(
            deviceSet.getManufacturer(), addEditLibraryDialog.getShell(),
            LibraryMessages.ManageConstraintsDialog_ShellTitle,
            LibraryMessages.ManageConstraintsDialog_DialogTitle);
        // Only OK reloads: the manufacturer's constraints are read again and the available list
        // gets a new input.
        int returnCode = manageConstraintsDialog.open();
        if (returnCode == Window.OK) {
          constraintList = new ConstraintList(deviceSet.getManufacturer().getConstraints());
          constraintsListViewer.setInput(constraintList.getConvertedConstraints());
        }
      }
    });
    Group constraintsGroup = new Group(constraintsComposite, SWT.NONE);
    constraintsGroup.setText(LibraryMessages.DeviceDialog_UseCase_Constraints);
    constraintsGroup.setLayout(new GridLayout(2, false));
    constraintsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

    selectedConstraintsListViewer = new ListViewer(constraintsGroup,
        SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
    selectedConstraintsListViewer.getList().setData("name", "selectedConstraintsListViewer");
    GridData data = new GridData();
    data.widthHint = 150;
    data.heightHint = 100;
    selectedConstraintsListViewer.getList().setLayoutData(data);
    selectedConstraintsListViewer.setContentProvider(new SelectedConstraintContentProvider());
    selectedConstraintsListViewer.setLabelProvider(new SelectedConstraintLabelProvider());
    // Selecting an entry in the use case's own list filters the available list to that entry's
    // level; a level outside 1 to 5 selects group 0.
    selectedConstraintsListViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        ISelection selection = event.getSelection();
        if (!selection.isEmpty()) {
          StructuredSelection sel = (StructuredSelection) selection;
          Constraint constr = (Constraint) sel.getFirstElement();
          switch (constr.getLevel()) {
            case 1:
              filter.setSelectedGroup(1);
              break;
            case 2:
              filter.setSelectedGroup(2);
              break;
            case 3:
              filter.setSelectedGroup(3);
              break;
            case 4:
              filter.setSelectedGroup(4);
              break;
            case 5:
              filter.setSelectedGroup(5);
              break;
            default:
              filter.setSelectedGroup(0);
              break;
          }

          constraintsListViewer.addFilter(filter);
          constraintsListViewer.refresh();

        }
      }
    });

    constraintsListViewer = new ListViewer(constraintsGroup,
        SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
    constraintsListViewer.getList().setData("name", "constraintsListViewer");
    constraintsListViewer.setContentProvider(new ConstraintContentProvider());
    constraintsListViewer.setLabelProvider(new ConstraintLabelProvider());
    constraintsListViewer.setInput(constraintList.getConvertedConstraints());
    constraintsListViewer.getList().setLayoutData(data);
    // Picking an available constraint stores it in the use case's list at index level - 1,
    // replacing any entry there. When the list is shorter, checkConstraintObjects first pads it
    // with placeholders for the missing lower levels. Example: level 3 picked into an empty list
    // adds placeholders for levels 1 and 2, then puts the constraint at index 2.
    constraintsListViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        ISelection selection = event.getSelection();
        if (!selection.isEmpty()) {
          StructuredSelection sel = (StructuredSelection) selection;
          Constraint constraint = (Constraint) sel.getFirstElement();
          if (selectedUseCase.getConstraints().size() > constraint.getLevel() - 1) {
            selectedUseCase.getConstraints().remove(constraint.getLevel() - 1);
            selectedUseCase.getConstraints().add(constraint.getLevel() - 1, constraint);
          } else {
            checkConstraintObjects(constraint.getLevel());
            selectedUseCase.getConstraints().add(constraint);
          }

          // Moves the filter one level up: after level n the button for n + 1 is selected, and
          // after level 5 it wraps to L1. Example: picking a level-2 constraint selects L3, so
          // level-3 constraints are offered next.
          SWTUtil.setSelection(constraint.getLevel() == 5, new Button[] { l1 });
          SWTUtil.setSelection(constraint.getLevel() == 1, new Button[] { l2 });
          SWTUtil.setSelection(constraint.getLevel() == 2, new Button[] { l3 });
          SWTUtil.setSelection(constraint.getLevel() == 3, new Button[] { l4 });
          SWTUtil.setSelection(constraint.getLevel() == 4, new Button[] { l5 });

          // setSelection alone fires no event, so the matching button is notified to apply the new
          // filter.
          if (constraint.getLevel() == 1) {
            l2.notifyListeners(SWT.Selection, new Event());
          } else if (constraint.getLevel() == 2) {
            l3.notifyListeners(SWT.Selection, new Event());
          } else if (constraint.getLevel() == 3) {
            l4.notifyListeners(SWT.Selection, new Event());
          } else if (constraint.getLevel() == 4) {
            l5.notifyListeners(SWT.Selection, new Event());
          } else if (constraint.getLevel() == 5) {
            l1.notifyListeners(SWT.Selection, new Event());
          }
          selectedConstraintsListViewer.refresh();
          validateBusinessRulesAndMandatoryFields(selectedUseCase);
          // Highlights the slot of the next level: index level, which holds level + 1, or the
          // first entry after level 5.
          if (constraint.getLevel() == 5) {
            selectedConstraintsListViewer.getList().select(0);
          } else {
            selectedConstraintsListViewer.getList().select(constraint.getLevel());
          }
        }
      }

      // Adds a placeholder for each level below the given level that the list lacks; for level 1
      // the loop adds nothing.
      private void checkConstraintObjects(int level) {
        List<Constraint> constraints = selectedUseCase.getConstraints();
        for (int i = 1; i < level; i++) {
          if (constraints != null && constraints.size() < i) {
            constraints.add(new Constraint(null, null, i));
          }
        }
      }
    });

    // l1 is created inside createClearConstraintsButton, so this call must come before l1 is
    // selected below.
    createClearConstraintsButton(constraintsComposite);
    SWTUtil.setSelection(true, new Button[] { l1 });

    // Notify a selection event on the l1 button to apply the L1 filter.
    l1.notifyListeners(SWT.Selection, new Event());
  }

  /**
   * Creates the clear button and the hidden L1-L5 filter buttons for the constraints in Use Case.
   */
  private void createClearConstraintsButton(Composite composite) {
    // Six columns: the clear button plus the five level buttons in one row.
    Composite clearConstraintsComposite = new Composite(composite, SWT.NONE);
    GridLayout dirGridLayout = PilzGridLayoutFactory.getGridLayoutZero();
    dirGridLayout.numColumns = 6;
    clearConstraintsComposite.setLayout(dirGridLayout);
    clearSelectedConstraintsBtn = new Button(clearConstraintsComposite, SWT.PUSH);
    clearSelectedConstraintsBtn.setText(LibraryMessages.DeviceDialog_UseCase_ClearConstraints);
    // Empties the use case's constraints, returns the filter to L1, refreshes the list and
    // revalidates.
    clearSelectedConstraintsBtn.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        selectedUseCase.resetContraintsList();
        resetUseCaseConstraints();
        selectedConstraintsListViewer.refresh();
        validateBusinessRulesAndMandatoryFields(selectedUseCase);
      }
    });

    // Invisible radio buttons in one composite, so SWT treats them as one radio group; they only
    // store the current level and carry its events.
    l1 = new Button(clearConstraintsComposite, SWT.RADIO);
    l1.setText("L1");
    l1.addSelectionListener(levelFilterListener);
    l1.setVisible(false);
    l2 = new Button(clearConstraintsComposite, SWT.RADIO);
    l2.setText("L2");
    l2.addSelectionListener(levelFilterListener);
    l2.setVisible(false);
    l3 = new Button(clearConstraintsComposite, SWT.RADIO);
    l3.setText("L3");
    l3.addSelectionListener(levelFilterListener);
    l3.setVisible(false);
    l4 = new Button(clearConstraintsComposite, SWT.RADIO);
    l4.setText("L4");
    l4.addSelectionListener(levelFilterListener);
    l4.setVisible(false);
    l5 = new Button(clearConstraintsComposite, SWT.RADIO);
    l5.setText("L5");
    l5.addSelectionListener(levelFilterListener);
    l5.setVisible(false);
  }

  /**
   * Creates all the fields for device type group. This group takes all the device Type related data.
   */
  private void createDeviceTypeGroup(Composite composite) {
    deviceTypeGroup = new PGroup(composite, SWT.NONE);
    deviceTypeGroup.setText(LibraryMessages.DeviceDialog_DeviceTypeGroup);
    deviceTypeGroup.setLayout(new GridLayout());
    deviceTypeGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // Built before any use case is selected: selectedDeviceType is still null, so only the type
    // combo ends up visible.
    createDeviceTypeGroupFields();
    deviceTypeGroup.setVisible(false);
  }

  /**
   * Creates all the fields for device type composite.
   */
  private void createDeviceTypeGroupFields() {
    // A new composite is created on every call, so the type combo is recreated along with the
    // type-specific fields.
    deviceTypeComposite = new Composite(deviceTypeGroup, SWT.NONE);
    deviceTypeComposite.setLayout(new GridLayout(2, true));
    deviceTypeComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    createTypeParams(deviceTypeComposite);
    createDeviceTypeFields(selectedDeviceType);
  }

  /**
   * Creates all controls for device type fields.
   *
   * @param composite
   *          {@code Composite} device Type control.
   */
  private void createTypeParams(Composite composite) {
    final Label typeLbl = new Label(composite, SWT.NONE);
    typeLbl.setText(LibraryMessages.DeviceDialog_DeviceType_Type);

    // Item order matters: the selection index maps to a type through
    // DeviceType.getDeviceTypeBySelectionIndex and back through getDeviceTypeComboIndex, and index
    // 0 is the no-type prompt.
    deviceTypeCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
    deviceTypeCombo.add(CommonMessages.SubsystemTypeSelection_Choose_subsystem);
    deviceTypeCombo.add(LibraryMessages.DeviceDialog_DeviceType_PLSIL);
    deviceTypeCombo.add(LibraryMessages.DeviceDialog_DeviceType_MTTF);
    deviceTypeCombo.add(LibraryMessages.DeviceDialog_DeviceType_BIC);
    deviceTypeCombo.add(LibraryMessages.DeviceDialog_DeviceType_FaultExclusion);
    GridData data = new GridData();
    data.widthHint = SWTUtil.getStringWidth(23, deviceTypeCombo);
    deviceTypeCombo.setLayoutData(data);
    deviceTypeCombo.select(0);
    deviceTypeCombo.setData("name", "deviceTypeCombo");
    deviceTypeCombo.addListener(SWT.Selection, listener);
    createControlDecoration(deviceTypeCombo,
        NLS.bind(LibraryMessages.DeviceDialog_Validation_DeviceTypeMustBeSelected,
            new Object[] { "", "" }));
    // Disabled while no device is selected.
    deviceTypeCombo
        .setEnabled(selectedDevice != null ? selectedDevice.isEditable() : false);
  }

  /**
   * Creates the PL combo button, SIL Level combo button with their decorator fields.
   */
  private void createPLSILAndFaultExclusionFields(GridData data, boolean isDeviceTypeUnavailable) {
    // Used both for PL/SIL and for the types in the final else branch of createDeviceTypeFields.
    plLbl = new Label(deviceTypeComposite, SWT.NONE);

    plLbl.setText(LibraryMessages.DeviceDialog_DeviceType_PL_Hotkey);
    plComboBtn = new Combo(deviceTypeComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
    plComboBtn.setData("name", "plComboBtn");
    plComboBtn.add(LibraryMessages.DeviceDialog_DeviceType_PL_Select);

    // No decoration is registered while no type is chosen; the fields are hidden then.
    if (!isDeviceTypeUnavailable) {
      createControlDecoration(plComboBtn, "");
    }

    for (DeviceType.PL pl : DeviceType.PL.values()) {
      plComboBtn.add(pl.toString());
    }
    plComboBtn.addListener(SWT.Selection, listener);
    // The same GridData object is assigned to every control it is passed to, so they all share
    // whichever widthHint was set last.
    data.widthHint = SWTUtil.getStringWidth(25, plComboBtn);
    plComboBtn.setLayoutData(data);

    silClLbl = new Label(deviceTypeComposite, SWT.NONE);
    silClLbl.setText(LibraryMessages.DeviceDialog_DeviceType_SILCL_Hotkey);
    silClComboBtn = new Combo(deviceTypeComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
    silClComboBtn.setData("name", "silClComboBtn");
    silClComboBtn.add(LibraryMessages.DeviceDialog_DeviceType_SILCL_Select);

    if (!isDeviceTypeUnavailable) {
      createControlDecoration(silClComboBtn, "");
    }
    for (DeviceType.SIL sil : DeviceType.SIL.values()) {
      silClComboBtn.add(sil.getSil());
    }
    silClComboBtn.addListener(SWT.Selection, listener);
    data.widthHint = SWTUtil.getStringWidth(25, silClComboBtn);
    silClComboBtn.setLayoutData(data);
    SWTUtil.setEnabled(selectedDevice != null ? selectedDevice.isEditable() : false,
        new Control[] { plComboBtn, silClComboBtn });
  }

  /**
   * Creates the Device parameters fields.
   */
  private void createDeviceTypeFields(DeviceType selectedDeviceType) {
    // One GridData is created here and handed to every create method below.
    GridData data = new GridData();
    final boolean isDeviceTypeUnavailable =
            selectedDeviceType == null || selectedDeviceType.getDeviceTypeEnum() == null;

    // Decides the widgets to build. With no type, or a PL/SIL type, it builds PL, SIL, PFHD and
    // mission time, hiding all of them when no type is chosen. MTTF and BIC get the choice combo,
    // choice value, RDF and mission time. Any other type gets PL, SIL and mission time.
    if (isDeviceTypeUnavailable || selectedDeviceType.isPLSIL()) {
      createPLSILAndFaultExclusionFields(data, isDeviceTypeUnavailable);
      createPLSILFields(data, isDeviceTypeUnavailable);
      createCommonDeviceTypeFields(data, isDeviceTypeUnavailable);
      if (isDeviceTypeUnavailable) {
        SWTUtil.setVisible(false, new Control[] { plLbl, plComboBtn, silClLbl, silClComboBtn,
            pfhdLbl, pfhdTxt, missionTimeLbl, missionTimeTxt });
      }
    } else {
      if (selectedDeviceType.isMTTF() || selectedDeviceType.isBIC()) {
        createMTTFAndB10Fields(data, isDeviceTypeUnavailable);
        createCommonDeviceTypeFields(data, isDeviceTypeUnavailable);
      } else {
        createPLSILAndFaultExclusionFields(data, isDeviceTypeUnavailable);
        createCommonDeviceTypeFields(data, isDeviceTypeUnavailable);
      }
    }
  }

  /**
   * Create PFHD fields used by Device Type PL/SIL.
   */
  private void createPLSILFields(GridData data, boolean isDeviceTypeUnavailable) {
    pfhdLbl = new Label(deviceTypeComposite, SWT.NONE);
    pfhdLbl.setText(LibraryMessages.DeviceDialog_DeviceType_PFHD + " "
        + LibraryMessages.DeviceDialog_DeviceType_UnitPerHour);
    pfhdTxt = new Text(deviceTypeComposite, SWT.BORDER);
    // PFHD always gets the tRate tooltip, unlike the choice value, whose tooltip depends on the
    // type.
    applyTooltip(pfhdTxt, LibraryMessages.DeviceDialog_Validation_tRate_Tooltip);
    if (!isDeviceTypeUnavailable) {
      createControlDecoration(pfhdTxt, "");
    }
    pfhdTxt.addModifyListener(usecaseModifyListener);
    data.widthHint = SWTUtil.getStringWidth(25, pfhdTxt);
    pfhdTxt.setLayoutData(data);
    pfhdTxt.setEnabled(selectedDevice != null ? selectedDevice.isEditable() : false);
  }

  /**
   * Creates Mission Time fields used by Common Device Type.
   */
  private void createCommonDeviceTypeFields(GridData data, boolean isDeviceTypeUnavailable) {
    // Built for every type, so mission time is always present once the fields exist.
    missionTimeLbl = new Label(deviceTypeComposite, SWT.NONE);
    missionTimeLbl
        .setText(LibraryMessages.DeviceDialog_DeviceType_MissionTime_Hotkey + " "
            + LibraryMessages.DeviceDialog_DeviceType_UnitYears);
    missionTimeTxt = new Text(deviceTypeComposite, SWT.BORDER);
    applyTooltip(missionTimeTxt, LibraryMessages.DeviceDialog_Validation_tYear2_Tooltip);
    if (!isDeviceTypeUnavailable) {
      createControlDecoration(missionTimeTxt, "");
    }
    missionTimeTxt.addModifyListener(usecaseModifyListener);
    data.widthHint = SWTUtil.getStringWidth(25, missionTimeTxt);
    missionTimeTxt.setLayoutData(data);
    missionTimeTxt.setEnabled(selectedDevice != null ? selectedDevice.isEditable() : false);
  }

  private void createMTTFAndB10Fields(GridData data, boolean isDeviceTypeUnavailable) {
    // The choice combo is created empty; updateDeviceTypeParams fills it with the choices of MTTF
    // or BIC.
    choice = new Combo(deviceTypeComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
    choice.setData("name", "MTTFAndBICChoiceCombo");
    choice.addListener(SWT.Selection, listener);
    choiceValueTxt = new Text(deviceTypeComposite, SWT.BORDER);
    choiceValueTxt.setData("name", "MTTFAndBICChoiceText");
    if (!isDeviceTypeUnavailable) {
      createControlDecoration(choiceValueTxt, "");
    }
    // Depends on the type and on its current choice; the listener calls this again when the choice
    // changes.
    applyTooltip(selectedDeviceType, choiceValueTxt);
    choiceValueTxt.addModifyListener(usecaseModifyListener);
    data.widthHint = SWTUtil.getStringWidth(25, choiceValueTxt);
    choiceValueTxt.setLayoutData(data);
    final Label rdfLbl = new Label(deviceTypeComposite, SWT.NONE);
    rdfLbl.setToolTipText(LibraryMessages.DeviceDialog_DeviceType_RDF_Tooltip);
    rdfLbl.setText(LibraryMessages.DeviceDialog_DeviceType_RDF_Hotkey + " "
        + LibraryMessages.DeviceDialog_DeviceType_UnitPercentage);
    rdfTxt = new Text(deviceTypeComposite, SWT.BORDER);
    if (!isDeviceTypeUnavailable) {
      createControlDecoration(rdfTxt, "");
    }
    rdfTxt.addModifyListener(usecaseModifyListener);
    data.widthHint = SWTUtil.getStringWidth(25, rdfTxt);
    rdfTxt.setLayoutData(data);
    SWTUtil.setEnabled(selectedDevice != null ? selectedDevice.isEditable() : false,
        new Control[] { choice, choiceValueTxt, rdfTxt });
  }

  /**
   * Chooses the tooltip for the choice value field. For MTTF it depends on the choice: MTTFd, MTTF
   * and MTBF share the tYear7 tooltip, LambdaD gets the tRate tooltip, and any other choice leaves
   * it unchanged. BIC always gets the tCycles tooltip. A null type or another kind leaves the
   * field as it is.
   */
  private void applyTooltip(DeviceType selectedDeviceType, Text choiceValueTxt) {
    if (selectedDeviceType != null) {
      if (selectedDeviceType.isMTTF()) {
        switch (DeviceType2.DeviceType2Choices.getEnum(selectedDeviceType.getChoice())) {
          case MTTFd:
          case MTTF:
          case MTBF:
            applyTooltip(choiceValueTxt, LibraryMessages.DeviceDialog_Validation_tYear7_Tooltip);
            break;
          case LambdaD:
            applyTooltip(choiceValueTxt, LibraryMessages.DeviceDialog_Validation_tRate_Tooltip);
            break;
          default:
            break;
        }
      } else if (selectedDeviceType.isBIC()) {
        applyTooltip(choiceValueTxt, LibraryMessages.DeviceDialog_Validation_tCycles_Tooltip);
      }
    }
  }

  /**
   * Creates the field's tooltip and focus listener on the first call; a later call only changes the
   * tooltip's text. The tooltip is shown on the right edge of the field while it has focus and
   * hidden when focus is lost.
   */
  private void applyTooltip(Text text, String message) {
    if (text.getData("tooltip") instanceof DefaultToolTip) {
      ((DefaultToolTip) text.getData("tooltip")).setText(message);
      return;
    }
    // The tooltip is kept in the widget's data under "tooltip" so later calls find and reuse it.
    final DefaultToolTip tip = new DefaultToolTip(text);
    text.setData("tooltip", tip);
    tip.setText(message);
    // A hide delay of 0 keeps the tooltip open until focusLost hides it.
    tip.setHideDelay(0);
    text.addFocusListener(new FocusListener() {

      @Override
      public void focusLost(FocusEvent e) {
        tip.hide();
      }

      @Override
      public void focusGained(FocusEvent e) {
        Text actionWidget = (Text) e.widget;
        // Shows the tooltip at the field's location, mapped to display coordinates and shifted
        // right by its width minus the border width, at the same y.
        Point loc = actionWidget.toDisplay(actionWidget.getLocation());
        tip.show(new Point(loc.x + actionWidget.getSize().x - actionWidget.getBorderWidth(),
            loc.y));
      }
    });
  }

  /**
   * Update the fields content of the selected {@code DeviceType}.
   */
  private void updateDeviceTypeParams() {
    // Nothing is filled while no type is chosen; the type-specific fields are hidden then.
    DeviceType.DeviceTypeEnum deviceType = selectedDeviceType.getDeviceTypeEnum();
    if (deviceType == null) {
      return;
    }

    SWTUtil.setComboItemSelection(deviceTypeCombo,
        selectedDeviceType.getDeviceTypeComboIndex());
    updateDecorate(deviceTypeCombo);

    // PL and SIL are filled for PL/SIL and fault exclusion, matching the widgets
    // createDeviceTypeFields builds; PFHD exists only for PL/SIL.
    if (selectedDeviceType.isPLSIL() || selectedDeviceType.isFaultExclusion()) {
      if (selectedDeviceType.getPl() != null) {
        SWTUtil.setComboItemSelection(plComboBtn, SWTUtil.getComboItemIndex(plComboBtn,
            selectedDeviceType.getPl()));
      }
      else {
        SWTUtil.setComboItemSelection(plComboBtn, 0);
      }
      updatePLDecorate();

      if (selectedDeviceType.getSilCl() != null) {
        SWTUtil.setComboItemSelection(silClComboBtn, SWTUtil.getComboItemIndex(silClComboBtn,
            selectedDeviceType.getSilCl()));
      }
      else {
        SWTUtil.setComboItemSelection(silClComboBtn, 0);
      }
      updateSILDecorate();

      if (selectedDeviceType.isPLSIL()) {
        SWTUtil.setText(pfhdTxt, selectedDeviceType.getPfhd());
      }
    }

    if (selectedDeviceType.isMTTF() || selectedDeviceType.isBIC()) {
      // The combo is reused when the fields are not recreated
      choice.removeAll();
      if (selectedDeviceType.isMTTF()) { 
        for (DeviceType2.DeviceType2Choices deviceType2Choice : DeviceType2.DeviceType2Choices.values()) {
          choice.add(deviceType2Choice.toString());
        } 
      } else {
        for (DeviceType3.DeviceType3Choices deviceType3Choice : DeviceType3.DeviceType3Choices.values()) {
          choice.add(deviceType3Choice.toString());
        }
      }
      // Selects the stored choice by its text among the items just added.
      SWTUtil.setComboItemSelection(choice, SWTUtil
          .getComboItemIndex(choice, selectedDeviceType.getChoice()));

      SWTUtil.setText(choiceValueTxt, DeviceType.getChoiceValue(selectedDeviceType));
      SWTUtil.setText(rdfTxt, selectedDeviceType.getRdf());
    }
    // Mission time exists for every type, so it is filled in every case.
    SWTUtil.setText(missionTimeTxt, selectedDeviceType.getTmt());
  }

  /**
   * Creates the {@code PGroup} control for Use Case.
   */
  private void createUseCaseGroup(Composite composite) {
    useCaseGroup = new PGroup(composite, SWT.NONE);
    useCaseGroup.setText(LibraryMessages.DeviceDialog_UseCaseGroup);
    useCaseGroup.setLayout(new GridLayout());
    useCaseGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // Constraints first, then function, category and description, which is also the display order.
    createUseCaseConstraintsFields();
    createUseCaseRemainingFields();
    useCaseGroup.setVisible(false);
  }

  /**
   * Looks only in the group for the device's current identifier and compares by internal id.
   * Returns true when no group exists or the device is not in it.
   */
  private boolean isDeviceNotInDevicesWithSameIdentifierMap(Device device,
          Map<String, List<Device>> devicesWithSameIdentifier) {
    boolean isAddDeviceToDevicesWithSameIdentifierMap = true;
    final List<Device> devices = devicesWithSameIdentifier.get(device.getIdentifier());
    if (devices != null) {
      for (Device d : devices) {
        if (d.getInternalId() == device.getInternalId()) {
          isAddDeviceToDevicesWithSameIdentifierMap = false;
          break;
        }
      }
    }
    return isAddDeviceToDevicesWithSameIdentifierMap;
  }

  /**
   * Removes the device from its identifier group. A group of one is taken to be this device and
   * the key is dropped. In a larger group the device is found by internal id and must be present,
   * since an index of -1 makes List.remove throw.
   */
  private void deleteDeviceFromDevicesWithSameIdentifierMap(String deviceIdentifier, int internalId) {
    final Map<String, List<Device>> devicesWithSameIdentifier =
            deviceValidation.getDevicesWithSameIdentifier();
    List<Device> devices = devicesWithSameIdentifier.get(deviceIdentifier);
    if (devices != null && !devices.isEmpty()) {
      if (devices.size() == 1) {
        devicesWithSameIdentifier.remove(deviceIdentifier);
      } else {
        devices.remove(getDeviceIndexToRemove(internalId, devices));
      }
    }
  }

  /**
   * Adds the device under its current identifier, creating the list on first use, and skips a
   * device already in that list by internal id. Example: two devices with the same identifier end
   * up in one list of size two, which validateDevicesWithSameIdentifier then checks.
   */
  private void addDeviceToDevicesWithSameIdentifierMap(Device device) {
    final Map<String, List<Device>> devicesWithSameIdentifier =
            deviceValidation.getDevicesWithSameIdentifier();
    boolean isAddDeviceToDevicesWithSameIdentifierMap =
            isDeviceNotInDevicesWithSameIdentifierMap(device, devicesWithSameIdentifier);
    if (isAddDeviceToDevicesWithSameIdentifierMap) {
      final String identifier = device.getIdentifier();
      if (devicesWithSameIdentifier.get(identifier) == null) {
        devicesWithSameIdentifier.put(identifier, new ArrayList<>());
      }
      devicesWithSameIdentifier.get(identifier).add(device);
    }
  }

  /**
   * Does nothing when the identifier is unchanged; previousIdentifier must not be null.
   */
  private void updateDevicesWithSameIdentifierMap(String previousIdentifier, Device device) {
    if (!previousIdentifier.equals(device.getIdentifier())) {
      deleteDeviceFromDevicesWithSameIdentifierMap(previousIdentifier, device.getInternalId());
      addDeviceToDevicesWithSameIdentifierMap(device);
    }
  }

  /**
   * Linear search by internal id, returning -1 when no use case matches. Removal goes by this
   * index rather than List.remove(Object), which would compare with equals.
   */
  private int getUseCaseIndexToRemove(int internalId, Device device) {
    int index = -1;
    for (int i = 0; i < device.getUseCases().size(); i++) {
      UseCase useCase = device.getUseCases().get(i);
      if (useCase.getInternalId() == internalId) {
        index = i;
        break;
      }
    }
    return index;
  }

  /**
   * Same search over a device list, by internal id, returning -1 when absent.
   */
  private int getDeviceIndexToRemove(int internalId, List<Device> devices) {
    int index = -1;
    for (int i = 0; i < devices.size(); i++) {
      Device device = devices.get(i);
      if (device.getInternalId() == internalId) {
        index = i;
        break;
      }
    }
    return index;
  }

  /**
   * Creates the {@code PGroup} control for the fields device.
   */
  private void createDeviceGroup(Composite composite) {
    final GridData data = new GridData(GridData.FILL_HORIZONTAL);
    deviceGroup = new PGroup(composite, SWT.NONE);
    deviceGroup.setText(LibraryMessages.DeviceDialog_DeviceGroup);
    deviceGroup.setLayoutData(data);
    GridLayout layout = new GridLayout(3, false);
    deviceGroup.setLayout(layout);

    // In device-selected mode the name field lives in the device set group instead, so
    // deviceNameTxt refers to that field and none is created here.
    if (!ActionUtil.isDeviceSelected(elementAction)) {
      final Label deviceLbl = new Label(deviceGroup, SWT.NONE);
      deviceLbl.setText(LibraryMessages.DeviceDialog_DeviceSet_DeviceName);
      deviceNameTxt =
              new Text(deviceGroup, SWT.BORDER);
      deviceNameTxt.setTextLimit(1024);

      GridDataFactory.swtDefaults()
              .hint(SWTUtil.getStringWidth(DEVICE_GROUP_TEXT_WIDTH, deviceNameTxt), SWT.DEFAULT)
              .indent(4, 0)
              .span(2, 1).applyTo(deviceNameTxt);
      createControlDecoration(deviceNameTxt, LibraryMessages.DeviceDialog_Validation_DeviceSet_Name);
      deviceNameTxt.addModifyListener(modifyListener);
    }

    final Label identifierLbl = new Label(deviceGroup, SWT.NONE);
    identifierLbl.setText(LibraryMessages.DeviceDialog_Device_Identifier);
    Composite identifierComposite = new Composite(deviceGroup,
        SWT.NONE);
    identifierComposite.setLayout(new GridLayout());
    GridDataFactory.swtDefaults().span(2, 1).applyTo(identifierComposite);
    identifierTxt = new Text(identifierComposite,
        SWT.BORDER);
    identifierTxt.setTextLimit(255);
    GridDataFactory.swtDefaults()
        .hint(SWTUtil.getStringWidth(DEVICE_GROUP_TEXT_WIDTH, identifierTxt), SWT.DEFAULT)
        .applyTo(identifierTxt);
    // Never enabled: the identifier is only shown as read back from the device after part number
    // or revision edits.
    identifierTxt.setEnabled(false);

    final Label partNumberLbl = new Label(deviceGroup, SWT.NONE);
    partNumberLbl.setText(LibraryMessages.DeviceDialog_Device_PartNumber);
    partNumberTxt = new Text(deviceGroup,
        SWT.BORDER);
    partNumberTxt.setTextLimit(255);
    createControlDecoration(partNumberTxt,
        LibraryMessages.DeviceDialog_Validation_Device_PartNumber);
    GridDataFactory.swtDefaults()
            .hint(SWTUtil.getStringWidth(DEVICE_GROUP_TEXT_WIDTH, partNumberTxt), SWT.DEFAULT)
            .indent(4, 0).span(2, 1)
            .applyTo(partNumberTxt);
    partNumberTxt.addModifyListener(modifyListener);

    final Label revisionLbl = new Label(deviceGroup, SWT.NONE);
    revisionLbl.setText(LibraryMessages.DeviceDialog_Device_Revision);
    revisionNumberTxt = new Text(deviceGroup,
        SWT.BORDER);
    revisionNumberTxt.setTextLimit(255);

    GridDataFactory.swtDefaults().hint(SWTUtil.getStringWidth(DEVICE_GROUP_TEXT_WIDTH, revisionNumberTxt), SWT.DEFAULT)
            .indent(4, 0).span(2, 1)
            .applyTo(revisionNumberTxt);
    revisionNumberTxt.addModifyListener(modifyListener);

    final Label groupLbl = new Label(deviceGroup, SWT.NONE);
    groupLbl.setText(LibraryMessages.DeviceDialog_Device_Group);
    groupTxt = new Text(deviceGroup, SWT.BORDER);
    groupTxt.setTextLimit(255);

    GridDataFactory.swtDefaults().hint(SWTUtil.getStringWidth(DEVICE_GROUP_TEXT_WIDTH, groupTxt), SWT.DEFAULT)
            .indent(4, 0).span(2, 1)
            .applyTo(groupTxt);
    groupTxt.addModifyListener(modifyListener);

    final Label iconLbl = new Label(deviceGroup, SWT.NONE);
    iconLbl.setText(LibraryMessages.DeviceDialog_Device_Icon);
    iconTxt = new Text(deviceGroup, SWT.BORDER);

    GridDataFactory.swtDefaults().hint(SWTUtil.getStringWidth(DEVICE_GROUP_TEXT_WIDTH, iconTxt), SWT.DEFAULT)
            .indent(4, 0)
            .applyTo(iconTxt);
    createControlDecoration(iconTxt, "");
    iconTxt.addModifyListener(modifyListener);
    iconFileNameBrowse = new Button(deviceGroup, SWT.NONE);
    iconFileNameBrowse.setText(LibraryMessages.GenericDialog_FileDialog_Browse);
    GridDataFactory.swtDefaults().indent(6, 0).applyTo(iconFileNameBrowse);
    iconFileNameBrowse.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // The chooser is limited to PNG files and opens on the display's active shell.
        final String filename = SWTUtil.openFileDialog(PAScalDisplay.getDisplay().getActiveShell(),
            IPAScalConstants.PNG_FILTER, null, NLS.bind(
                LibraryMessages.GenericDialog_FileDialog_Select,
                new Object[] { FileExtension.PNG.getExtension() }), SWT.OPEN);
        if (filename != null) {
          // setText fires the modify listener, so a chosen path is stored and validated like a
          // typed one.
          iconTxt.setText(filename);
        }
      }
    });

    final Label documentLbl = new Label(deviceGroup, SWT.NONE);
    documentLbl.setText(LibraryMessages.DeviceDialog_Device_Document);
    documentTxt = new Text(deviceGroup,
        SWT.BORDER);
    // Limit taken from tTEXT in ILibraryDialogConstants.
    documentTxt.setTextLimit(tTEXT);

    GridDataFactory.swtDefaults().hint(SWTUtil.getStringWidth(DEVICE_GROUP_TEXT_WIDTH, documentTxt), SWT.DEFAULT)
            .indent(4, 0)
            .applyTo(documentTxt);
    createControlDecoration(documentTxt, "");
    documentTxt.addModifyListener(modifyListener);
    documentFileNameBrowse = new Button(deviceGroup, SWT.NONE);
    documentFileNameBrowse.setText(LibraryMessages.GenericDialog_FileDialog_Browse);
    GridDataFactory.swtDefaults().indent(6, 0).applyTo(documentFileNameBrowse);
    documentFileNameBrowse.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        final String filename = SWTUtil.openFileDialog(PAScalDisplay.getDisplay().getActiveShell(),
            IPAScalConstants.PDF_FILTER, null, NLS.bind(
                LibraryMessages.GenericDialog_FileDialog_Select,
                new Object[] { FileExtension.PDF.getExtension() }), SWT.OPEN);
        if (filename != null) {
          documentTxt.setText(filename);
        }
      }
    });

    final Label descriptionLbl = new Label(deviceGroup, SWT.NONE);
    descriptionLbl.setText(LibraryMessages.DeviceDialog_Device_Description_Hotkey);
    deviceDescriptionTxt = new Text(deviceGroup,
        SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);

    GridDataFactory.swtDefaults().indent(4, 0).hint(SWTUtil.getStringWidth(DEVICE_GROUP_TEXT_WIDTH, deviceDescriptionTxt),
            SWTUtil.getStringWidth(10, deviceDescriptionTxt))
            .span(2, 1)
            .applyTo(deviceDescriptionTxt);
    createControlDecoration(deviceDescriptionTxt);
    deviceDescriptionTxt.addModifyListener(modifyListener);
    deviceDescriptionTxt.addTraverseListener(traverseListener);

    final Label archiveLbl = new Label(deviceGroup, SWT.NONE);
    archiveLbl.setText(LibraryMessages.DeviceDialog_Device_Archive);
    archiveBtn = new Button(deviceGroup, SWT.CHECK);
    archiveBtn.setData("name", "archiveBtn");
    GridDataFactory.swtDefaults().indent(4, 0).span(2, 1)
            .applyTo(archiveBtn);

    // The archive flag is written straight to the device, without validation or decoration.
    archiveBtn.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event event) {
        selectedDevice.setArchive(archiveBtn.getSelection());
      }
    });
    deviceGroup.setVisible(false);
  }

  /**
   * Each decoration shows the standard error image right of the control with a 3 pixel margin.
   * Registering a control again replaces its map entry but does not remove the earlier decoration
   * object.
   */
  private void createControlDecoration(Control control, String hoverText,
    boolean isHide) {
    final ControlDecoration deco =
        new ControlDecoration(control,
            SWT.RIGHT | SWT.CENTER);
    deco.setMarginWidth(3);
    deco.setDescriptionText(hoverText);
    deco.setImage(FieldDecorationRegistry.getDefault()
        .getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
    if (isHide) {
      deco.hide();
    }
    decoratorMap.put(control, deco);
  }

  /**
   * Creates {@code ControlDecoration} with description text to a specific {@code Control} field.
   *
   * @param control
   *          Control to be decorated.
   * @param hoverText
   *          Description text.
   */
  private void createControlDecoration(Control control, String hoverText) {
    createControlDecoration(control, hoverText, false);
  }

  private void createControlDecoration(Control control) {
    createControlDecoration(control, "");
  }

  /**
   * Creates the {@code PGroup} control for the device set fields.
   */
  private void createDeviceSetGroup(Composite composite) {
    // Only in device-selected mode does the set get its own group, with the name field that then
    // edits the set name.
    if (ActionUtil.isDeviceSelected(elementAction)) {
      deviceSetGroup = new PGroup(composite, SWT.NONE);
      deviceSetGroup.setText(LibraryMessages.DeviceDialog_DeviceSet);
      deviceSetGroup.setLayoutData(new GridData(GridData.FILL,
              GridData.CENTER, true, false));
      deviceSetGroup.setLayout(new GridLayout(2, false));

      final Label deviceSetLbl = new Label(deviceSetGroup, SWT.NONE);
      deviceSetLbl.setText(LibraryMessages.DeviceDialog_DeviceSet_DeviceName);
      deviceNameTxt =
              new Text(deviceSetGroup, SWT.BORDER);
      deviceNameTxt.setTextLimit(1024);
      GridDataFactory.swtDefaults()
              .hint(SWTUtil.getStringWidth(DEVICE_GROUP_TEXT_WIDTH, deviceNameTxt), SWT.DEFAULT)
              .applyTo(deviceNameTxt);
      // Starts hidden, while the other decorations start shown until their first check.
      createControlDecoration(deviceNameTxt, LibraryMessages.DeviceDialog_Validation_DeviceSet_Name,
          true);
      // The text is filled before the modify listener is attached, so the initial value causes no
      // model write or validation.
      deviceNameTxt.setText(deviceSet.getDeviceName());
      deviceNameTxt.addModifyListener(modifyListener);
      // Editable only for an editable manufacturer.
      deviceNameTxt.setEnabled(deviceSet.getManufacturer().isEditable());
    }
  }

  private void createTreeViewer(Composite composite) {
    viewer = new TreeViewer(composite, 
        SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(viewer.getTree());

    // When this returns true, showAll is set to true only for a manufacturer that is not editable;
    // otherwise the flag keeps its value from the constructor.
    if (isUpdateContentProviderShowAll()) {
      boolean showAll = false;
      if (deviceSet.getManufacturer() != null
              && !deviceSet.getManufacturer().isEditable()) {
        showAll = true;
      }
      DeviceTreeContentProvider.showAll = showAll;
    }

    viewer.setContentProvider(new DeviceTreeContentProvider());
    viewer.setLabelProvider(new DeviceTreeLabelProvider());
    final MenuManager menuMgr = new MenuManager();
    Menu menu = menuMgr.createContextMenu(viewer.getControl());
    // The context menu offers duplication only for a device.
    menuMgr.addMenuListener(new IMenuListener() {

      @Override
      public void menuAboutToShow(final IMenuManager manager) {
        if (viewer.getSelection().isEmpty()) {
          return;
        }

        if (viewer.getSelection() instanceof IStructuredSelection) {
          IStructuredSelection selection =
                  (IStructuredSelection) viewer.getSelection();
          Object obj = selection.getFirstElement();

          if (obj instanceof Device) {
            Device device = (Device) obj;
            final DuplicateDeviceAction action = new DuplicateDeviceAction(device, DeviceDialog.this);
            
            // The enabled state comes from selectedDevice, which the last tree selection set.
            action.setEnabled(
                selectedDevice != null ? selectedDevice.isEditable() : false);
            manager.add(action);

          }
        }
      }
    });

    // Items are removed before every show, so the listener above rebuilds them for the current
    // selection.
    menuMgr.setRemoveAllWhenShown(true);
    viewer.getControl().setMenu(menu);
    if (deviceSet != null) {
      // The tree's input is the set's manufacturer rather than the set itself.
      viewer.setInput(deviceSet.getManufacturer());
    }
    viewer.expandAll();
    // Added after setInput and expandAll, so building the tree does not run treeSelectionChanged.
    viewer.addSelectionChangedListener(new ISelectionChangedListener() {
      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        treeSelectionChanged();
      }
    });
  }

  /**
   * True for the add-device action, and for the properties action when a device, part number or
   * use case is the selected element; false otherwise.
   */
  private boolean isUpdateContentProviderShowAll() {
    if (ActionUtil.isAddDeviceAction(elementAction)) {
      return true;
    } else if (ActionUtil.isDeviceSelected(elementAction) || ActionUtil
        .isPartNumberSelected(elementAction)
        || ActionUtil.isUseCaseSelected(elementAction)) {
      if (ActionUtil.isPropertiesAction(elementAction)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Expands device set tree based on a specific number of {@code Device} and
   * {@code UseCase} elements.
   */
  public void expandDeviceSet() {
    // Small sets are fully expanded; larger ones show only two levels.
    if (isExpandAllDevicesTree()) {
      getViewer().expandAll();
    } else {
      getViewer().expandToLevel(2);
    }
  }

  /**
   * Example: 5 devices with 10 use cases give 5 + 20 = 25, which is at most 27, so everything
   * expands; 5 devices with 12 use cases give 29 and do not. More than 9 devices never expand
   * fully.
   */
  private boolean isExpandAllDevicesTree() {
    final List<Device> devices = deviceSet.getDevices();
    final int numberOfDevices = devices.size();
    
    if (numberOfDevices > 9) {
      return false;
    }
    int numberOfUseCases = 0;
    for (Device device : devices) {
      numberOfUseCases += device.getUseCases().size();
    }
    if (numberOfDevices + (numberOfUseCases * 2) > 27) {
      return false;
    }
    return true;
  }

  private void createButtonBarComposite(Composite composite) {
    final Composite buttonBarComposite = new Composite(composite, SWT.NONE);
    buttonBarComposite.setLayout(new RowLayout(SWT.HORIZONTAL));
    buttonBarComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    addDeviceButton = new Button(buttonBarComposite, SWT.NONE);
    addDeviceButton.setText(LibraryMessages.DeviceDialog_Device);
    addDeviceButton.setImage(addImg);

    addDeviceButton.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        // A new device always starts with one new use case; in device-selected mode it takes the
        // set's name, because the name field edits the set.
        Device device = new Device(deviceSet);
        if (ActionUtil.isDeviceSelected(elementAction)) {
          device.getName().setText(deviceSet.getDeviceName());
        }
        deviceSet.getDevices().add(device);
        List<UseCase> useCases = device.getUseCases();
        UseCase useCase = new UseCase(device);
        useCases.add(useCase);
        // Validating the new device also adds it to the identifier map and refreshes the tree.
        validateBusinessRulesAndMandatoryFields(device);

        expandDeviceSet();
      }
    });

    addUseCaseButton = new Button(buttonBarComposite, SWT.NONE);
    addUseCaseButton.setText(LibraryMessages.DeviceDialog_UseCase);
    addUseCaseButton.setImage(addImg);
    addUseCaseButton.setEnabled(false);
    addUseCaseButton.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        final List<UseCase> useCases = selectedDevice.getUseCases();
        UseCase useCase = new UseCase(selectedDevice);
        useCases.add(useCase);
        // Disabled after one addition; the next device selection evaluates isAddUseCaseEnabled
        // again.
        addUseCaseButton.setEnabled(false);
        validateBusinessRulesAndMandatoryFields(useCase);

        // Expands two levels below the device so the new use case is visible.
        viewer.expandToLevel(selectedDevice, 2);
      }
    });

    deleteSelectedButton = new Button(buttonBarComposite, SWT.NONE);
    deleteSelectedButton.setData("name", "deleteSelectedButton");
    deleteSelectedButton.setImage(deleteImg);
    deleteSelectedButton.setEnabled(false);

    deleteSelectedButton.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        // A selected use case takes precedence: selecting a use case also sets selectedDevice, and
        // only the use case is deleted then.
        if (selectedUseCase != null) {
          final Device device = selectedUseCase.getDevice();
          device.getUseCases().remove(getUseCaseIndexToRemove(
              selectedUseCase.getInternalId(), device));
          validateBusinessRulesAndMandatoryFields(device);
          // The selection moves to the device's first remaining use case, or to the device itself
          // when none are left.
          setTreeSelection(device,
              (!device.getUseCases().isEmpty())
                  ? device.getUseCases().get(0)
                        : null);
        } else if (selectedDevice != null) {
          // List.remove(int) returns the removed device, whose entries are then dropped from both
          // validation maps before the set is revalidated.
          final Device removedDevice = deviceSet.getDevices().remove(
              getDeviceIndexToRemove(selectedDevice.getInternalId(), deviceSet.getDevices()));
          if (isDeviceInvalid(removedDevice)) {
            deviceValidation.getInvalidDevices().remove(removedDevice.getInternalId());
          }
          deleteDeviceFromDevicesWithSameIdentifierMap(removedDevice.getIdentifier(),
                  removedDevice.getInternalId());
          validateBusinessRulesAndMandatoryFields();
          // The selection moves to the first remaining device, or to the set when the set is
          // empty.
          setTreeSelection((!deviceSet.getDevices().isEmpty())
              ? deviceSet.getDevices().get(0) : null);
        }
       
      }
    });
  }

  private Composite createDeviceConfigurationComposite(Composite parent) {
    Composite deviceConfigComposite = new Composite(parent, SWT.NONE);
    // Two columns: the tree side and the scrolled group side.
    GridLayoutFactory.createFrom(PilzGridLayoutFactory.getGridLayoutForPilzStandard())
      .numColumns(2)
      .applyTo(deviceConfigComposite);
    return deviceConfigComposite;
  }

  private Composite createLeftSideComposite(Composite deviceConfigComposite) {
    Composite leftSide = new Composite(deviceConfigComposite, SWT.NONE);
    // Fixed hint of 275 by 600 pixels, taking only extra vertical space.
    GridDataFactory.swtDefaults()
      .align(SWT.BEGINNING, SWT.FILL)
      .grab(false, true)
      .hint(275, 600)
      .applyTo(leftSide);
    GridLayoutFactory.createFrom(PilzGridLayoutFactory.getGridLayoutForPilzStandard())
      .numColumns(1)
      .applyTo(leftSide);
    return leftSide;
  }

  private Composite createRightSideComposite(Composite deviceConfigComposite) {
    Composite rightSide = new Composite(deviceConfigComposite, SWT.NONE);
    GridDataFactory.fillDefaults()
      .grab(true, true)
      .applyTo(rightSide);
    GridLayoutFactory
      .swtDefaults()
      .numColumns(1)
      .equalWidth(true)
      .applyTo(rightSide);
    return rightSide;
  }

  /**
   * Also offers the constraints of the set's library, which may have been chosen on the library
   * tab after the dialog opened.
   */
  public void setDeviceSet(DeviceSet deviceSet) {
    this.deviceSet = deviceSet;
    constraintList = new ConstraintList(deviceSet.getManufacturer().getConstraints());
    // constraintsListViewer must already exist, so this runs after createDeviceControl.
    constraintsListViewer.setInput(constraintList.getConvertedConstraints());
  }

  /**
   * Picked by the set's current manufacturer, not by originalManufacturer.
   */
  private DeviceValidator getDeviceValidator() {
    return DeviceDialogValidator.getDeviceValidator(deviceSet.getManufacturer());
  }

  /**
   * update the decorator fields in current panel
   */
  public void updateDecorators() {
    // Refreshes the decorations of the fields shown for the last selection; nothing happens when
    // the set or nothing is selected.
    if (lastSelectedObject instanceof Device) {
      updateDecorate(deviceNameTxt, partNumberTxt, iconTxt, documentTxt,
          deviceDescriptionTxt);
    } else if (lastSelectedObject instanceof UseCase) {
      updateDecorate(useCaseDescriptionTxt, categoryComboBtn, deviceTypeCombo);
      // The mission time field is decorated only once a device type is chosen.
      if (selectedDeviceType.getDeviceTypeEnum() != null) {
        updateDecorate(missionTimeTxt);
      }
      updateFunctionDecorate(inputBtn.getParent());
      // Each branch touches only the type fields that exist for that type, matching
      // createDeviceTypeFields.
      if (selectedDeviceType.isPLSIL()
              || selectedDeviceType.isFaultExclusion()) {
        updatePLDecorate();
        updateSILDecorate();
        if (selectedDeviceType.isPLSIL()) {
          updateDecorate(pfhdTxt);
        }
      } else if (selectedDeviceType.isMTTF() || selectedDeviceType.isBIC()) {
        updateDecorate(choiceValueTxt, rdfTxt);
      }
    }
  }

  /**
   * Returns the live map, not a copy, so callers see later changes and their own changes affect
   * this panel.
   */
  public Map<Control, ControlDecoration> getDecoratorMap() {
    return decoratorMap;
  }
 
}
