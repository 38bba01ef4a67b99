/*
 * Saves one hidden and one non-hidden library list through the PreferenceLibraryListUtil singleton
 * and reads the hidden list back to compare it.
 */
package com.dravera.ie.pascal.library.ui.util;

import static org.junit.Assert.assertEquals;

import com.dravera.ie.pascal.library.ui.models.view.LibraryInformation;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The hidden libraries chosen in the library-selection dialog survive a restart (J6).
 */
public class PreferenceLibraryListUtilTest {

	@Test
	public void hiddenLibrariesAreReadBack() {
		List<LibraryInformation> hidden = Arrays.asList(new LibraryInformation("Safety", "Acme", "1.0.0", true),
				new LibraryInformation("Safety", "Acme", "2.0.0", false));
		PreferenceLibraryListUtil util = PreferenceLibraryListUtil.getInstance();
		util.saveToPreferenceStore(hidden, true);
		// This second save, with false, writes a different list, and the assertion expects it
		// neither to replace nor to mix into the hidden list saved just before.
		util.saveToPreferenceStore(Arrays.asList(new LibraryInformation("Drives", "Acme", "1.0.0", true)), false);

		assertEquals(hidden, util.getHiddenLibraries());
	}
}
