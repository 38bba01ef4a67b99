/*
 * Feeds checkLimitation a parameter label in square brackets, then reads getSearchValueContent.
 * The provider therefore keeps the values of the last chosen parameter as state between the two
 * calls. A false result marks a parameter limited to fixed values; true marks free text, which has
 * an empty list. deleteSearchContent empties the list whatever parameter was chosen. The content
 * only ever reflects the most recent checkLimitation.
 */
package com.dravera.ie.pascal.library.ui.dialogs.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravera.ie.pascal.common.resources.CommonMessages;

import org.junit.Test;

/**
 * Which search parameters are limited to fixed values, and which values they offer.
 */
public class SearchValueContentProviderTest {

	/**
	 * One provider serves every call in a test, so each check overwrites the values left by the
	 * one before.
	 */
	private final SearchValueContentProvider provider = new SearchValueContentProvider();

	@Test
	public void plAndSilClOfferTheStoredLiteralValuesAndNoCorrespondence() {
		// For PL and SIL CL the expected list ends with the no-correspondence entry; the
		// architectural constraint list has none.
		assertFalse(provider.checkLimitation("[" + CommonMessages.LibrarySearch_PL + "]"));
		assertArrayEquals(new Object[] { "a", "b", "c", "d", "e", CommonMessages.LibrarySearch_No_Correspondence },
				(Object[]) provider.getSearchValueContent());

		assertFalse(provider.checkLimitation("[" + CommonMessages.LibrarySearch_SILCL + "]"));
		assertArrayEquals(new Object[] { "1", "2", "3", CommonMessages.LibrarySearch_No_Correspondence },
				(Object[]) provider.getSearchValueContent());
	}

	@Test
	public void architecturalConstraintOffersSingleAndDual() {
		assertFalse(provider.checkLimitation("[" + CommonMessages.LibrarySearch_Architectural_constraint + "]"));
		assertArrayEquals(new Object[] { CommonMessages.LibrarySearch_Single, CommonMessages.LibrarySearch_Dual },
				(Object[]) provider.getSearchValueContent());
	}

	@Test
	public void otherParametersAreFreeTextAndDeleteClearsTheValues() {
		assertTrue(provider.checkLimitation("[" + CommonMessages.LibrarySearch_Name + "]"));
		assertEquals(0, ((Object[]) provider.getSearchValueContent()).length);

		// A fixed-value parameter is chosen first, so the delete is shown to empty a list that was
		// not empty.
		provider.checkLimitation("[" + CommonMessages.LibrarySearch_PL + "]");
		provider.deleteSearchContent();
		assertEquals(0, ((Object[]) provider.getSearchValueContent()).length);
	}
}
