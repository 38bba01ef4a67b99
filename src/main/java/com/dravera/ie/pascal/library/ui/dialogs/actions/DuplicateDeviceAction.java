/*
 * Clones the given device, appends the clone to the device list of the set that owns the source,
 * validates the clone through the dialog and refreshes the dialog's viewer so the new entry
 * appears.
 */
package com.dravera.ie.pascal.library.ui.dialogs.actions;

import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.ui.LibraryUIPlugin;
import com.dravera.ie.pascal.library.ui.dialogs.DeviceDialog;
import com.dravera.ie.pascal.library.ui.models.dialogs.Device;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Action for duplicating the selected device
 */
public class DuplicateDeviceAction extends Action {

    private final Device device;
    private final DeviceDialog deviceDialog;

    /**
     * device is the device being copied; deviceDialog supplies validation and the viewer to
     * refresh.
     */
    public DuplicateDeviceAction(Device device, DeviceDialog deviceDialog) {
        super();
        this.device = device;
        this.deviceDialog = deviceDialog;
    }

    @Override
    public String getText() {
        return LibraryMessages.DeviceDialog_Device_Duplicate;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return LibraryUIPlugin.getImageDescriptor("icons/app/clone.png");
    }

    @Override
    public void run() {
        // Order matters: the clone joins its parent set's device list first, then is validated,
        // and only then is the viewer refreshed, so the refreshed tree already contains the clone.
        Device duplicate = new Device(device);
        device.getDevice().getDevices().add(duplicate);
        deviceDialog.validateBusinessRulesAndMandatoryFields(duplicate);
        deviceDialog.getViewer().refresh();
    }
}
