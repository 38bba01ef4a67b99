package com.dravera.ie.pascal.ui.propertytesters;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravera.ie.pascal.library.ui.models.view.UseCaseElement;

import java.util.List;

import org.junit.Test;

/**
 * Cut and copy of library view nodes (J16, J17): a use case can be copied but not cut, as a paste
 * has no way to move it.
 */
public class LibraryElementEnablingTest {

	@Test
	public void useCaseCanBeCopiedButNotCut() {
		List<UseCaseElement> selection = List.of(new UseCaseElement("UC1", "Acme", "Sensors", "1.0.0", true));
		LibraryElementEnabling tester = new LibraryElementEnabling();

		// Properties are named by string. Neither arguments nor an expected value are passed.
		assertTrue(tester.test(selection, "isCopyEnabled", null, null));
		assertFalse(tester.test(selection, "isCutEnabled", null, null));
	}
}
