package com.dravera.ie.pascal.library.ui.models.view.properties;

import com.dravera.ie.pascal.library.ui.models.view.DeviceSetElement;
import com.dravera.ie.pascal.library.ui.models.view.PartNumber;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Read-only properties of the Devices tab: one row per device of a device set, the part number as
 * property name and the device name as value.
 */
public class DevicesTabPropertySource extends ReadOnlyPropertySource {

	private final List<PartNumber> partNumbers;

	public DevicesTabPropertySource(DeviceSetElement deviceSet) {
		// Keeps the set's own list, not a copy, so the rows follow later changes to it.
		this.partNumbers = deviceSet.getPartNumbers();
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		IPropertyDescriptor[] descriptors = new IPropertyDescriptor[partNumbers.size()];
		for (int i = 0; i < descriptors.length; i++) {
			// The list index is the property id, and getPropertyValue reads the same index back.
			// An id is valid only while the list stays unchanged.
			descriptors[i] = new PropertyDescriptor(Integer.valueOf(i), partNumbers.get(i).getName());
		}
		return descriptors;
	}

	@Override
	public Object getPropertyValue(Object id) {
		return partNumbers.get((Integer) id).getDeviceName();
	}
}
