/*
 * Builds a four-level chain by hand with addChild: a manufacturer over a library over a group over
 * a device set. It checks that LibraryViewContentProvider returns the entries of the input list as
 * root elements and that getParent climbs one level at a time. The test relies on addChild
 * recording the parent link that getParent reads.
 */
package com.dravera.ie.pascal.library.ui.views.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.dravera.ie.pascal.library.ui.models.view.DeviceSetElement;
import com.dravera.ie.pascal.library.ui.models.view.Group;
import com.dravera.ie.pascal.library.ui.models.view.LibraryInformation;
import com.dravera.ie.pascal.library.ui.models.view.ManufacturerElement;

import java.util.Arrays;

import org.junit.Test;

/**
 * Revealing a node (quick find, search result) walks up through getParent.
 */
public class LibraryViewContentProviderTest {

	@Test
	public void getParentReturnsTheNodeAbove() {
		ManufacturerElement manufacturer = new ManufacturerElement("Acme");
		LibraryInformation library = new LibraryInformation("Safety", "Acme", "1.0.0", true);
		Group group = new Group("Favourites", "Acme", "Safety", "1.0.0", true);
		DeviceSetElement deviceSet = new DeviceSetElement("Relays", "Acme", "Safety", "1.0.0", true);
		manufacturer.addChild(library);
		library.addChild(group);
		group.addChild(deviceSet);

		LibraryViewContentProvider provider = new LibraryViewContentProvider();
		// getElements takes a List as its input and returns its entries as an array, here just the
		// manufacturer.
		assertArrayEquals(new Object[] { manufacturer }, provider.getElements(Arrays.asList(manufacturer)));
		assertSame(group, provider.getParent(deviceSet));
		assertSame(library, provider.getParent(group));
		assertSame(manufacturer, provider.getParent(library));
		// The manufacturer is a root, so getParent returns null and a walk upwards ends there.
		assertNull(provider.getParent(manufacturer));
	}
}
