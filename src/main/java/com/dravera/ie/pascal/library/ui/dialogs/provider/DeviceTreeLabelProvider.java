package com.dravera.ie.pascal.library.ui.dialogs.provider;

import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.ui.models.dialogs.Device;
import com.dravera.ie.pascal.library.ui.models.dialogs.DeviceSet;
import com.dravera.ie.pascal.library.ui.models.dialogs.UseCase;

import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels of the device tree; devices and use cases that failed validation get the error image.
 */
public class DeviceTreeLabelProvider extends LabelProvider {

	/**
	 * Device set: its name, else the library name, else the "unknown" text. Device: identifier
	 * and name. Use case: its id.
	 */
	@Override
	public String getText(Object element) {
		if (element instanceof DeviceSet) {
			DeviceSet deviceSet = (DeviceSet) element;
			if (deviceSet.getDeviceName() != null && !deviceSet.getDeviceName().isEmpty()) {
				return deviceSet.getDeviceName();
			}
			String libraryName = deviceSet.getManufacturer().getDbFileName();
			// The library name must not be null; an empty one falls back to the unknown text.
			return !libraryName.isEmpty() ? libraryName
					: LibraryMessages.DeviceDialog_DeviceSet_DeviceName_Unknown;
		}
		if (element instanceof Device) {
			Device device = (Device) element;
			String name = device.getName().getText();
			// A device without a name text shows only its identifier.
			return name == null || name.isEmpty() ? device.getIdentifier()
					: device.getIdentifier() + " - " + name;
		}
		if (element instanceof UseCase) {
			return ((UseCase) element).getId();
		}
		return super.getText(element);
	}

	@Override
	public Image getImage(Object element) {
		// && binds tighter than ||: a device or a use case that failed validation counts as
		// invalid.
		boolean invalid = element instanceof Device && !((Device) element).isDeviceValid()
				|| element instanceof UseCase && !((UseCase) element).isUsecaseValid();
		// Valid elements get no image; the error image is the registry's shared one.
		return invalid ? FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage() : null;
	}
}
