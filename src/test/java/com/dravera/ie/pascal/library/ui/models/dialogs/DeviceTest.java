/*
 * Builds a device with part number, revision, name and one use case, and copies it with the copy
 * constructor. The copy gets new internal ids and keeps the same device set instance. It also gets
 * its own name text and its own use cases, which point back to the copy yet equal the originals.
 * The identifier joins part number and revision, so changing either on the copy sets it apart.
 */
package com.dravera.ie.pascal.library.ui.models.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Device duplication keeps the identity rules the device dialog relies on.
 */
public class DeviceTest {

	@Test
	public void duplicateHasNewIdsOwnUseCasesAndSameIdentifierUntilPartNumberOrRevisionChange() {
		// The set is taken from a manufacturer so the copy can be checked to keep that exact set
		// instance.
		DeviceSet deviceSet = new Manufacturer(true).getDeviceSet();
		Device original = new Device(deviceSet);
		original.setPartNumber("4711");
		original.setRevision("B");
		original.getName().setText("Switch");
		original.getUseCases().add(new UseCase(original));
		original.getUseCases().get(0).setCategory(UseCase.Category.C3);

		Device copy = new Device(original);

		assertNotEquals(original.getInternalId(), copy.getInternalId());
		assertSame(deviceSet, copy.getDevice());
		assertTrue(copy.isEditable());
		// "4711" and "B" joined by one space give "4711 B".
		assertEquals("4711 B", copy.getIdentifier());
		assertEquals(original.getIdentifier(), copy.getIdentifier());
		assertEquals("Switch", copy.getName().getText());
		UseCase copiedUseCase = copy.getUseCases().get(0);
		assertSame(copy, copiedUseCase.getDevice());
		assertSame(copiedUseCase, copiedUseCase.getDeviceType().getUseCase());
		assertNotEquals(original.getUseCases().get(0).getInternalId(), copiedUseCase.getInternalId());
		// Different internal ids yet equal, so use-case equality leaves the internal id out.
		assertEquals(original.getUseCases().get(0), copiedUseCase);

		// Renaming the copy must leave the original's text as it was, which shows the name object
		// is not shared.
		copy.getName().setText("Other");
		assertEquals("Switch", original.getName().getText());
		copy.setRevision("C");
		assertNotEquals(original.getIdentifier(), copy.getIdentifier());
		// The revision is restored first so that only the part number differs in the next check.
		copy.setRevision("B");
		copy.setPartNumber("4712");
		assertNotEquals(original.getIdentifier(), copy.getIdentifier());
	}

	@Test
	public void identifierIsPartNumberAloneWithoutRevision() {
		Device device = new Device(new DeviceSet());
		device.setPartNumber("4711");
		assertEquals("4711", device.getIdentifier());
		// With both fields null the identifier is the empty string, without a stray space or the
		// word "null".
		device.setPartNumber(null);
		device.setRevision(null);
		assertEquals("", device.getIdentifier());
	}
}
