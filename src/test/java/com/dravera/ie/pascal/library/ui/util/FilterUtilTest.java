/*
 * Checks FilterUtil against its own in-memory PreferenceStore, so each test starts from the
 * default filters. The save helper turns element types into their toString keys and passes them to
 * savePreferenceFilters. The tests then read the result back through isEnabled,
 * isLibraryTreeFiltered and the applied-filters tooltip.
 */
package com.dravera.ie.pascal.library.ui.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravera.ie.pascal.common.resources.CommonMessages;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;

import org.eclipse.jface.preference.PreferenceStore;
import org.junit.Test;

/**
 * The filter rules behind the filter dialog, the view title and the toolbar item (J5).
 */
public class FilterUtilTest {

	/**
	 * JUnit 4 builds a new test instance for each test method, so each test gets an empty store
	 * and no saved filter carries over to the next.
	 */
	private final FilterUtil filterUtil = new FilterUtil(new PreferenceStore());

	/**
	 * Saves exactly the given types as the shown ones; the tests expect any type left out to read
	 * as disabled afterwards.
	 */
	private void save(LibraryElementType... types) {
		String[] keys = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			keys[i] = types[i].toString();
		}
		filterUtil.savePreferenceFilters(keys);
	}

	@Test
	public void defaultShowsEverythingButUseCases() {
		for (LibraryElementType type : LibraryElementType.values()) {
			// The type name is the failure message. The comparison expects isEnabled to be true
			// for every type except UseCase and false for UseCase.
			assertTrue(type.toString(), filterUtil.isEnabled(type.toString()) == (type != LibraryElementType.UseCase));
		}
		assertFalse(filterUtil.isLibraryTreeFiltered());
	}

	@Test
	public void treeIsFilteredOnlyWhenADefaultTypeIsHidden() {
		// Saving every type, UseCase included, still counts as unfiltered, so showing more than
		// the default does not mark the tree filtered.
		save(LibraryElementType.values());
		assertFalse(filterUtil.isLibraryTreeFiltered());

		// This list leaves out Group, among others, and the test expects that to mark the tree
		// filtered and Group to read as disabled.
		save(LibraryElementType.ManufacturerElement, LibraryElementType.LibraryInformation, LibraryElementType.FunctionElement,
				LibraryElementType.DeviceSetElement, LibraryElementType.PartNumber, LibraryElementType.ShowArchive);
		assertTrue(filterUtil.isLibraryTreeFiltered());
		assertFalse(filterUtil.isEnabled(LibraryElementType.Group.toString()));
	}

	@Test
	public void toolTipNamesTheStateAndTheShownTypes() {
		save(LibraryElementType.ManufacturerElement, LibraryElementType.DeviceSetElement);
		// Only ManufacturerElement and DeviceSetElement are saved, so the tooltip should name the
		// device-set label after the FilterApplied prefix and omit the archived label.
		String toolTip = filterUtil.getAppliedFiltersToolTip();
		assertTrue(toolTip.startsWith(CommonMessages.FilterApplied));
		assertTrue(toolTip.contains(LibraryMessages.DeviceSet));
		assertFalse(toolTip.contains(LibraryMessages.FilterDialog_ShowArchived));
	}
}
