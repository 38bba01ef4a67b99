/*
 * Opens the add/edit library dialog in properties mode for a device set passed in through the
 * command's evaluation context. execute reads three context variables and turns the domain device
 * set into a UI Manufacturer model through getDeviceSetElement. It then opens the dialog either
 * for a part number, with tree highlighting switched on, or for the device. A LibraryException
 * raised while building the model is shown as an error dialog instead of being passed on.
 */
package com.dravera.ie.pascal.library.ui.commands;

import com.dravera.ie.pascal.common.PAScalDisplay;
import com.dravera.ie.pascal.common.presentaion.dialog.PilzMessageDialog;
import com.dravera.ie.pascal.common.resources.CommonMessages;
import com.dravera.ie.pascal.library.Device;
import com.dravera.ie.pascal.library.DeviceSet;
import com.dravera.ie.pascal.library.Language;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.constraints.model.Constraint;
import com.dravera.ie.pascal.library.exception.LibraryException;
import com.dravera.ie.pascal.library.service.ElementType;
import com.dravera.ie.pascal.library.ui.commands.util.ElementAction;
import com.dravera.ie.pascal.library.ui.dialogs.AddEditLibraryDialog;
import com.dravera.ie.pascal.library.ui.dialogs.newDeviceDialog.HighlightTreeElement;
import com.dravera.ie.pascal.library.ui.models.dialogs.Manufacturer;
import com.dravera.ie.pascal.library.ui.util.DomainModel2GUI;
import com.dravera.ie.pascal.library.util.ConstraintsModelUtil;
import com.dravera.ie.pascal.library.util.DeviceModelUtil;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.emf.common.util.EList;

/**
 * DeviceSet properties view command
 */
public class DeviceSetPropertiesViewCommand extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        try {

            // Without an application context nothing is read and no dialog opens, but the method
            // still returns null.
            IEvaluationContext context = (IEvaluationContext) event.getApplicationContext();

            if (null != context) {

                Object object = context
                        .getVariable("com.dravera.ie.pascal.library.ui.commands.deviceSetPropertiesView.object.parameter");
                // The flag picks the dialog branch below, and the part-number identifier is used
                // only when the flag is true.
                Boolean isPartNumberFromDeviceSet = (Boolean) context
                        .getVariable("com.dravera.ie.pascal.library.ui.commands.deviceSetPropertiesView.partnumber.parameter");
                String partNumber = (String) context
                        .getVariable("com.dravera.ie.pascal.library.ui.commands.deviceSetPropertiesView.partnumber.identifier");
                // The object variable has to be a domain DeviceSet whose container is a domain
                // Manufacturer, because both are cast without a type check.
                DeviceSet deviceSet = (DeviceSet) object;
                Manufacturer manufacturer = getDeviceSetElement(deviceSet);

                if (isPartNumberFromDeviceSet) {
                    displayPartNumberProperties(manufacturer, partNumber);
                } else {
                    displayDeviceProperties(manufacturer);
                }
            }

        } catch (LibraryException libraryException) {
            // Only LibraryException is caught, which covers failures from getDeviceSetElement, and
            // the dialog shows a fixed message without the exception details.
            PilzMessageDialog.openError(PAScalDisplay.getDisplay().getActiveShell(),
                    CommonMessages.Common_Safety_Calculator, LibraryMessages.LibraryView_Properties_Device_Exception);
        }
        return null;
    }

    private void displayPartNumberProperties(Manufacturer manufacturer, String partNumber) {
        // HighlightTreeElement keeps static settings, so they are set before the dialog is created
        // and reset after open returns, which limits the identifier to this one dialog.
        HighlightTreeElement.setHighlight(true);
        HighlightTreeElement.setDeviceIdentifier(partNumber);

        // Uses the same edit-properties action id as the device branch, and only the element type
        // PART_NUMBER differs.
        ElementAction elementAction = new ElementAction("com.dravera.ie.pascal.library.ui.edit.properties",
                ElementType.PART_NUMBER);
        AddEditLibraryDialog createDeviceDialog = new AddEditLibraryDialog(PAScalDisplay.getDisplay().getActiveShell(),
                manufacturer, elementAction);
        createDeviceDialog.open();
        HighlightTreeElement.reset();
    }

    private void displayDeviceProperties(Manufacturer manufacturer) {
        // Uses ElementType.DEVICE and leaves HighlightTreeElement unchanged.
        ElementAction elementAction = new ElementAction("com.dravera.ie.pascal.library.ui.edit.properties",
                ElementType.DEVICE);
        AddEditLibraryDialog createDeviceDialog = new AddEditLibraryDialog(PAScalDisplay.getDisplay().getActiveShell(),
                manufacturer, elementAction);
        createDeviceDialog.open();
    }

    /**
     * Builds a new UI-side Manufacturer, the dialog model type, from the domain device set and its
     * domain parent, a different class with the same simple name.
     */
    public Manufacturer getDeviceSetElement(DeviceSet deviceToPopulate) throws LibraryException {

        EList<Device> fromDevice = deviceToPopulate.getDevice();
        com.dravera.ie.pascal.library.Manufacturer manufacturer = (com.dravera.ie.pascal.library.Manufacturer) deviceToPopulate
                .eContainer();
        Language primaryLanguage = manufacturer.getLanguage();
        String deviceName = "";
        // Each pass overwrites deviceName, so the last device's name in the primary language is
        // kept, and with no devices it stays the empty string; for devices A then B it ends as B's
        // localized name.
        for (Device device : fromDevice) {
            deviceName = DeviceModelUtil.getDeviceName(primaryLanguage, device.getName());
        }
        // set parent features
        List<Constraint> constraints = ConstraintsModelUtil.getLibraryConstraints(manufacturer);
        // The UI manufacturer is created with the library constraints and false, and then the
        // parent's name, DB file name and version are copied onto it.
        Manufacturer toManufacturer = new Manufacturer(false, constraints);
        toManufacturer.setManufacturerName(manufacturer.getName());
        toManufacturer.setDbFileName(manufacturer.getDBFileName());
        toManufacturer.setVersion(manufacturer.getVersion());
        // set details tab and part number list
        com.dravera.ie.pascal.library.ui.models.dialogs.DeviceSet deviceSetUIModel = DomainModel2GUI.getDeviceSetUIModel(
                primaryLanguage, deviceName, toManufacturer, fromDevice, false);
        toManufacturer.setDeviceSet(deviceSetUIModel);

        return toManufacturer;
    }
}
