/*
 * Compares two use cases of one device. They differ in internal id yet are equal and hash alike.
 * Function, constraints, device type and category each make them unequal until the second one is
 * matched. The second test adds constraints one at a time and reads the use case's id and the
 * configured flags of the use case and its device.
 */
package com.dravera.ie.pascal.library.ui.models.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Use cases compare by value, and their name and "configured" state follow their constraints.
 */
public class UseCaseTest {

	/**
	 * Both use cases share this device, so the device is never the difference between them.
	 */
	private final Device device = new Device(new DeviceSet());

	@Test
	public void equalByValueNotByInternalId() {
		UseCase first = new UseCase(device);
		UseCase second = new UseCase(device);
		assertNotEquals(first.getInternalId(), second.getInternalId());
		assertEquals(first, second);
		// Equal objects need equal hash codes for hash-based collections, so the internal id must
		// stay out of both equals and hashCode.
		assertEquals(first.hashCode(), second.hashCode());

		// Each property is set on first, checked, then matched on second, so every inequality
		// check isolates one property.
		first.getFunction().setInput(true);
		assertNotEquals(first, second);
		second.getFunction().setInput(true);
		first.getConstraints().add(new Constraint("K1", "Text 1", 1));
		assertNotEquals(first, second);
		second.getConstraints().add(new Constraint("K1", "Text 1", 1));
		first.getDeviceType().setDeviceTypeEnum(DeviceType.DeviceTypeEnum.DeviceType1);
		assertNotEquals(first, second);
		second.getDeviceType().setDeviceTypeEnum(DeviceType.DeviceTypeEnum.DeviceType1);
		first.setCategory(UseCase.Category.B);
		assertNotEquals(first, second);
		second.setCategory(UseCase.Category.B);
		assertEquals(first, second);
	}

	@Test
	public void idAndConfiguredStateFollowSelectedConstraintsSkippingPlaceholders() {
		UseCase useCase = new UseCase(device);
		device.getUseCases().add(useCase);
		// With no constraints the id is a fixed marker string.
		assertEquals("#ConstraintsNotAvailable", useCase.getId());
		// A constraint with neither key nor text does not make the use case, or its device,
		// configured.
		useCase.getConstraints().add(new Constraint(null, null, 1));
		assertFalse(useCase.isConfiguredUseCase());
		assertFalse(device.areUseCasesConfigured());

		useCase.getConstraints().add(new Constraint("K2", "Two hand", 2));
		useCase.getConstraints().add(new Constraint("K3", null, 3));
		assertTrue(useCase.isConfiguredUseCase());
		assertTrue(device.areUseCasesConfigured());
		// The id joins the constraints with ", ": "Two hand" comes from the text, "K3" from the
		// key where the text is null, and the empty constraint adds nothing.
		assertEquals("Two hand, K3", useCase.getId());

		// Resetting the list brings the use case back to unconfigured.
		useCase.resetContraintsList();
		assertFalse(useCase.isConfiguredUseCase());
	}
}
