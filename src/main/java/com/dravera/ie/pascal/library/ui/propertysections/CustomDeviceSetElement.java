/*
 * Wraps a device set element so the properties view can adapt it to a property source built from
 * that element.
 */
package com.dravera.ie.pascal.library.ui.propertysections;

import com.dravera.ie.pascal.library.ui.models.view.DeviceSetElement;
import com.dravera.ie.pascal.library.ui.models.view.properties.DevicesTabPropertySource;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.views.properties.IPropertySource;

public class CustomDeviceSetElement implements IAdaptable {
    private final DeviceSetElement setElement;

    public CustomDeviceSetElement(DeviceSetElement setElement) {
        super();
        this.setElement = setElement;
    }

    @SuppressWarnings("rawtypes")
	@Override
    public Object getAdapter(Class adapter) {
        if (adapter == IPropertySource.class) {
            // A new DevicesTabPropertySource is built on each request; any adapter type other than
            // IPropertySource gets null.
            return new DevicesTabPropertySource(setElement);
        }
        return null;
    }

}
