/*
 * Builds the same six-level chain of view nodes twice, and once more with another version, then
 * compares them level by level. Equality and hash codes must match across separate builds, and
 * every node below the manufacturer must differ once the version differs. Further tests show that
 * kind, function type and device id take part in equality. Sorting puts functions in the order
 * input, logic, output whatever their names, and libraries by name ignoring case, then by version.
 */
package com.dravera.ie.pascal.library.ui.models.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.dravera.ie.pascal.library.service.FunctionType;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Search results of one tree are matched against the nodes of another tree, and quick find steps
 * through nodes in their natural order.
 */
public class LibraryElementTest {

	/** Builds manufacturer, library, function, device set, part number, use case. */
	private static List<LibraryElement> buildTree(String version) {
		// The manufacturer is the one node built without a version, which is why it stays equal
		// across versions.
		ManufacturerElement manufacturer = new ManufacturerElement("Acme");
		LibraryInformation library = new LibraryInformation("Safety", "Acme", version, true);
		FunctionElement function = new FunctionElement("Input", FunctionType.INPUT, "Acme", "Safety", version, true);
		DeviceSetElement deviceSet = new DeviceSetElement("Relays", "Acme", "Safety", version, true);
		PartNumber partNumber = new PartNumber("750103", "Acme", "Safety", version, true);
		// The use case's device id repeats this id; nodesDifferByKindAndKey shows that the device
		// id takes part in use-case equality.
		partNumber.setId("750103");
		UseCaseElement useCase = new UseCaseElement("UC1", "Acme", "Safety", version, true);
		useCase.setDeviceId("750103");
		manufacturer.addChild(library);
		library.addChild(function);
		function.addChild(deviceSet);
		deviceSet.addChild(partNumber);
		partNumber.addChild(useCase);
		// Returned top to bottom, so index i is the same level in every build.
		return Arrays.asList(manufacturer, library, function, deviceSet, partNumber, useCase);
	}

	@Test
	public void nodesOfSeparatelyBuiltTreesAreEqualPerLibrary() {
		List<LibraryElement> first = buildTree("1.0.0");
		List<LibraryElement> second = buildTree("1.0.0");
		List<LibraryElement> otherVersion = buildTree("2.0.0");
		for (int i = 0; i < first.size(); i++) {
			assertEquals(first.get(i), second.get(i));
			// Equal nodes must hash alike, or a hash map keyed on one tree's nodes would miss the
			// other tree's nodes.
			assertEquals(first.get(i).hashCode(), second.get(i).hashCode());
		}
		// the manufacturer is shared, everything below belongs to one library version
		assertEquals(first.get(0), otherVersion.get(0));
		// Starts at 1 because index 0, the manufacturer, is equal across versions.
		for (int i = 1; i < first.size(); i++) {
			assertNotEquals(first.get(i), otherVersion.get(i));
		}
	}

	@Test
	public void nodesDifferByKindAndKey() {
		// Same name, manufacturer, library and version, yet a group and a device set are different
		// kinds.
		assertNotEquals(new Group("Relays", "Acme", "Safety", "1", true), new DeviceSetElement("Relays", "Acme", "Safety", "1", true));
		UseCaseElement useCase = new UseCaseElement("UC1", "Acme", "Safety", "1", true);
		useCase.setDeviceId("750103");
		UseCaseElement sameNameOtherDevice = new UseCaseElement("UC1", "Acme", "Safety", "1", true);
		sameNameOtherDevice.setDeviceId("750104");
		assertNotEquals(useCase, sameNameOtherDevice);
		assertNotEquals(new FunctionElement("X", FunctionType.INPUT, "Acme", "Safety", "1", true),
				new FunctionElement("X", FunctionType.OUTPUT, "Acme", "Safety", "1", true));
	}

	@Test
	public void naturalOrderFollowsTheView() {
		FunctionElement output = new FunctionElement("A output", FunctionType.OUTPUT, "Acme", "Safety", "1", true);
		FunctionElement logic = new FunctionElement("B logic", FunctionType.LOGIC, "Acme", "Safety", "1", true);
		FunctionElement input = new FunctionElement("C input", FunctionType.INPUT, "Acme", "Safety", "1", true);
		Object[] functions = { output, logic, input };
		// Arrays.sort on Object[] uses each element's Comparable. The names A, B, C would put
		// output first, so the expected input, logic, output shows the function type ranks above
		// the name.
		Arrays.sort(functions);
		assertArrayEquals(new Object[] { input, logic, output }, functions);

		LibraryInformation beta2 = new LibraryInformation("beta", "Acme", "2.0.0", true);
		LibraryInformation beta1 = new LibraryInformation("beta", "Acme", "1.0.0", true);
		LibraryInformation alpha = new LibraryInformation("Alpha", "Acme", "3.0.0", true);
		Object[] libraries = { beta2, alpha, beta1 };
		Arrays.sort(libraries);
		// "Alpha" precedes "beta" although plain String order puts uppercase letters first, so
		// names compare ignoring case; the two betas then go by version, 1.0.0 before 2.0.0.
		assertArrayEquals(new Object[] { alpha, beta1, beta2 }, libraries);
	}
}
