package com.dravera.ie.pascal.library.ui.models.view.properties;

import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Base of the read-only property sources of the property tabs: no editable value, and no property
 * can be reset or set. Their rows use plain PropertyDescriptors, which have no cell editor.
 */
public abstract class ReadOnlyPropertySource implements IPropertySource {

	@Override
	public Object getEditableValue() {
		// Null because there is no value of the source itself to edit.
		return null;
	}

	@Override
	public boolean isPropertySet(Object id) {
		// False for every id, so no row counts as changed from a default.
		return false;
	}

	@Override
	public void resetPropertyValue(Object id) {
		// read-only
	}

	@Override
	public void setPropertyValue(Object id, Object value) {
		// read-only
	}
}
