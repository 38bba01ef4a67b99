package com.dravera.ie.pascal.library.ui.models.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import com.dravera.ie.pascal.library.constraints.model.Constraint;

import org.junit.Test;

/**
 * The snapshot taken when a dialog opens: its identity survives edits, its constraint list is
 * the one saved with the edited manufacturer.
 */
public class ManufacturerTest {

	@Test
	public void snapshotKeepsIdentityAndSharesConstraints() {
		Manufacturer edited = new Manufacturer(true);
		edited.setManufacturerName("Maker");
		edited.setDbFileName("Lib");
		edited.setVersion("1.0.0");
		assertSame(edited, edited.getDeviceSet().getManufacturer());

		// The snapshot is taken as a dialog opens, before any edit.
		Manufacturer snapshot = new Manufacturer(edited);
		edited.setUrl("http://example.com");
		// The URL is not part of equality, so a URL edit leaves the two equal.
		assertEquals(snapshot, edited);

		snapshot.getConstraints().add(new Constraint());
		// Both hold the same constraint list, so a constraint added through either one shows in
		// the other.
		assertEquals(1, edited.getConstraints().size());

		edited.setVersion("1.0.1");
		// The version is copied, not shared, and it is part of equality.
		assertEquals("1.0.0", snapshot.getVersion());
		assertNotEquals(snapshot, edited);
	}
}
