/*
 * Works on the device type of a new use case and checks three rules. Combo index 0 means no type,
 * and 1 to 4 map to the four enum values in both directions. Two types are equal when their choice
 * values are numerically equal, so "2000000" matches "2E6". A type with choices always gets a
 * valid one, and a value entered for one choice stays with that choice.
 */
package com.dravera.ie.pascal.library.ui.models.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The type combo order, the choice a type with choices always has, and when two types are equal.
 */
public class DeviceTypeTest {

	/**
	 * JUnit creates a new instance for each test method, so each test starts from its own
	 * untouched device type.
	 */
	private final DeviceType deviceType = new UseCase(new Device(new DeviceSet())).getDeviceType();

	@Test
	public void comboIndexMapsBothWays() {
		// Index 0 is the empty combo entry and maps to null; a new device type starts there.
		assertNull(DeviceType.getDeviceTypeBySelectionIndex(0));
		assertEquals(0, deviceType.getDeviceTypeComboIndex());
		assertEquals(DeviceType.DeviceTypeEnum.DeviceType1, DeviceType.getDeviceTypeBySelectionIndex(1));
		assertEquals(DeviceType.DeviceTypeEnum.DeviceType4, DeviceType.getDeviceTypeBySelectionIndex(4));
		for (int index = 1; index <= 4; index++) {
			deviceType.setDeviceTypeEnum(DeviceType.getDeviceTypeBySelectionIndex(index));
			assertEquals(index, deviceType.getDeviceTypeComboIndex());
		}
	}

	@Test
	public void sameValuesAreEqualAsReadFromALibraryAndAsTyped() {
		// a B10d use case as read carries "n.a." for the PL and SIL CL it does not show
		deviceType.setDeviceTypeEnum(DeviceType.DeviceTypeEnum.DeviceType3);
		// The typed side leaves PL and SIL CL unset and is still expected to equal this one.
		deviceType.setPl(DeviceType.PL.PL_NA.toString());
		deviceType.setSilCl(DeviceType.SIL.SIL_NA.getSil());
		deviceType.setChoiceValue("2000000");
		DeviceType typed = new UseCase(new Device(new DeviceSet())).getDeviceType();
		typed.setDeviceTypeEnum(DeviceType.DeviceTypeEnum.DeviceType3);
		// 2E6 is 2 × 10^6 = 2000000, so the values compare by number, not by text; "3E6" then
		// differs.
		typed.setChoiceValue("2E6");
		assertEquals(deviceType, typed);
		typed.setChoiceValue("3E6");
		assertNotEquals(deviceType, typed);
	}

	@Test
	public void typesWithChoicesGetOneOfTheirChoicesAndAValuePerChoice() {
		deviceType.setDeviceTypeEnum(DeviceType.DeviceTypeEnum.DeviceType2);
		assertNotNull(DeviceType2.DeviceType2Choices.getEnum(deviceType.getChoice()));
		deviceType.setChoiceValue("100");
		// After the choice changes, getChoiceValue is null, because "100" was entered under the
		// earlier choice.
		deviceType.setChoice(DeviceType2.DeviceType2Choices.LambdaD.toString());
		assertNull(DeviceType.getChoiceValue(deviceType));

		deviceType.setDeviceTypeEnum(DeviceType.DeviceTypeEnum.DeviceType3);
		assertNotNull(DeviceType3.DeviceType3Choices.getEnum(deviceType.getChoice()));
		deviceType.setChoice(DeviceType3.DeviceType3Choices.B10.toString());
		// Setting the same type again must keep B10 rather than reset the choice.
		deviceType.setDeviceTypeEnum(DeviceType.DeviceTypeEnum.DeviceType3);
		assertEquals(DeviceType3.DeviceType3Choices.B10.toString(), deviceType.getChoice());

		// Back on type 2, "100" returns, so a value entered for a choice survives switching to
		// another type and back.
		deviceType.setDeviceTypeEnum(DeviceType.DeviceTypeEnum.DeviceType2);
		assertEquals("100", DeviceType.getChoiceValue(deviceType));
	}
}
