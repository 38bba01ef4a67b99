/*
 * Installs one library with two devices in the same set and filters use cases out of the view. It
 * finds the device set node by its path of labels and wraps that node and its first child in the
 * custom property adapters. Each IPropertySource's rows are read as "name = value", and no
 * descriptor may offer a cell editor. The expected rows list devices by id with their name, and
 * use cases numbered from 1.
 */
package com.dravera.ie.pascal.library.ui.propertysections;

import static com.dravera.ie.pascal.library.ui.TestLibraries.allKindsBut;
import static com.dravera.ie.pascal.library.ui.TestLibraries.device;
import static com.dravera.ie.pascal.library.ui.TestLibraries.find;
import static com.dravera.ie.pascal.library.ui.TestLibraries.library;
import static org.junit.Assert.assertEquals;

import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.service.FunctionType;
import com.dravera.ie.pascal.library.ui.TestEnvironment;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.ui.models.view.DeviceSetElement;
import com.dravera.ie.pascal.library.ui.models.view.PartNumber;
import com.dravera.ie.pascal.library.ui.util.LibraryElementType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.junit.Test;

/**
 * The Properties view tabs of the library view (J29): a device set lists its devices, a part
 * number its use cases, read-only.
 */
public class PropertyTabsTest {

	@Test
	public void deviceSetListsItsDevicesAndPartNumberItsUseCases() throws Exception {
		// Both devices share the name "Switch" and the group "Buttons", so they end up in one
		// device set with two part numbers.
		TestEnvironment.libraries(library("Acme", "Sensors", "1.0.0",
				device("d1", "Switch", "Buttons", FunctionType.INPUT, "UC1", "UC2"),
				device("d2", "Switch", "Buttons", FunctionType.INPUT, "UC3")));
		// Use-case nodes are filtered out of the view contents before the tree is searched by
		// path.
		LibraryViewManager.getInstance().applyFilters(allKindsBut(LibraryElementType.UseCase));
		List<Object> roots = LibraryViewManager.getInstance().getLibraryContents();
		// The function level is matched by its localized message text, not by the FunctionType
		// constant.
		String[] path = { "Acme", "Sensors", LibraryMessages.DeviceDialog_UseCase_Function_Input, "Buttons", "Switch" };
		DeviceSetElement deviceSet = (DeviceSetElement) find(roots, path);

		IPropertySource devices = (IPropertySource) new CustomDeviceSetElement(deviceSet).getAdapter(IPropertySource.class);
		assertEquals(List.of("d1 = Switch", "d2 = Switch"), rows(devices));
		// The set's first child is d1's part number, so its two use cases UC1 and UC2 become rows
		// 1 and 2.
		IPropertySource useCases = (IPropertySource) new CustomPartNumber((PartNumber) deviceSet.getChildren().get(0)).getAdapter(IPropertySource.class);
		assertEquals(List.of("1 = UC1", "2 = UC2"), rows(useCases));
	}

	/**
	 * @return the rows as "name = value"; each row read-only (no cell editor)
	 */
	private static List<String> rows(IPropertySource source) {
		List<String> rows = new ArrayList<>();
		for (IPropertyDescriptor descriptor : source.getPropertyDescriptors()) {
			assertEquals(null, descriptor.createPropertyEditor(null));
			// The value goes through string concatenation, so a null value would appear as "null".
			rows.add(descriptor.getDisplayName() + " = " + source.getPropertyValue(descriptor.getId()));
		}
		return rows;
	}
}
