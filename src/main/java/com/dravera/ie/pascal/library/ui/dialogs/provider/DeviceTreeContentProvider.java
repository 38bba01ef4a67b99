package com.dravera.ie.pascal.library.ui.dialogs.provider;

import com.dravera.ie.pascal.library.ui.models.dialogs.Device;
import com.dravera.ie.pascal.library.ui.models.dialogs.DeviceSet;
import com.dravera.ie.pascal.library.ui.models.dialogs.Manufacturer;
import com.dravera.ie.pascal.library.ui.models.dialogs.UseCase;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Device tree of the device dialog: input a Manufacturer, root its DeviceSet, then devices and
 * their use cases.
 */
public class DeviceTreeContentProvider implements ITreeContentProvider {

	/**
	 * Whether read-only devices are shown too; shared by every device tree.
	 */
	public static boolean showAll = true;

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Manufacturer) {
			// The tree has a single root, the model's device set.
			return new Object[] { ((Manufacturer) inputElement).getDeviceSet() };
		}
		return new Object[0];
	}

	/**
	 * Children of a set are its devices (only the editable ones unless showAll); children of a
	 * device are its use cases.
	 */
	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof DeviceSet) {
			List<Device> devices = new ArrayList<>();
			for (Device device : ((DeviceSet) parentElement).getDevices()) {
				// With showAll false, read-only devices are left out.
				if (showAll || device.isEditable()) {
					devices.add(device);
				}
			}
			return devices.toArray();
		}
		if (parentElement instanceof Device) {
			return ((Device) parentElement).getUseCases().toArray();
		}
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof UseCase) {
			return ((UseCase) element).getDevice();
		}
		if (element instanceof Device) {
			return ((Device) element).getDevice();
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// Uses getChildren, so with showAll false a set of only read-only devices shows no
		// expander.
		return getChildren(element).length > 0;
	}
}
