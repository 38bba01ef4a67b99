/*
 * Wraps a part number so the properties view can adapt it to a property source for its use cases.
 */
package com.dravera.ie.pascal.library.ui.propertysections;

import com.dravera.ie.pascal.library.ui.models.view.PartNumber;
import com.dravera.ie.pascal.library.ui.models.view.properties.UseCasesTabPropertySource;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.views.properties.IPropertySource;

public class CustomPartNumber implements IAdaptable {
    private final PartNumber partNumber;

    public CustomPartNumber(PartNumber partNumber) {
        super();
        this.partNumber = partNumber;
    }

    @SuppressWarnings("rawtypes")
	@Override
    public Object getAdapter(Class adapter) {
        if (adapter == IPropertySource.class) {
            // A new UseCasesTabPropertySource is built on each request; any adapter type other
            // than IPropertySource yields null.
            return new UseCasesTabPropertySource(partNumber);
        }
        return null;
    }

}
