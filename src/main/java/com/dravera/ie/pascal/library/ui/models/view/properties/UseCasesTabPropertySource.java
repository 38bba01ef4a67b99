package com.dravera.ie.pascal.library.ui.models.view.properties;

import com.dravera.ie.pascal.library.ui.models.view.PartNumber;
import com.dravera.ie.pascal.library.ui.models.view.UseCaseElement;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Read-only properties of the Use cases tab: one numbered row per use case of a part number, the
 * use-case id as value.
 */
public class UseCasesTabPropertySource extends ReadOnlyPropertySource {

	private final List<UseCaseElement> useCases;

	public UseCasesTabPropertySource(PartNumber partNumber) {
		this.useCases = partNumber.getUseCases();
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		// The row numbers are zero-padded because the property sheet sorts the rows by their text.
		IPropertyDescriptor[] descriptors = new IPropertyDescriptor[useCases.size()];
		// The width is the number of digits of the row count. Example: 12 rows give "%02d",
		// numbering "01" to "12"; with no rows nothing is formatted.
		String format = "%0" + String.valueOf(descriptors.length).length() + "d";
		for (int i = 0; i < descriptors.length; i++) {
			descriptors[i] = new PropertyDescriptor(Integer.valueOf(i), String.format(format, i + 1));
		}
		return descriptors;
	}

	@Override
	public Object getPropertyValue(Object id) {
		// The id is the list index given in getPropertyDescriptors.
		return useCases.get((Integer) id).getName();
	}
}
