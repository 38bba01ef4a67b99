/*
 * Checks that LibraryCommonUtil compares versions part by part as numbers (1.10.0 above 1.9.0, 1.0
 * equal to 1.0.0) and takes the locale code from a bracketed display name, including one made by
 * LanguageKeyData.
 */
package com.dravera.ie.pascal.library.common;

import static org.junit.Assert.assertEquals;

import com.dravera.ie.pascal.library.common.util.LanguageKeyData;

import org.junit.Test;

public class LibraryCommonUtilTest {

	@Test
	public void compareVersionsComparesNumbersPartByPart() {
		assertEquals(1, LibraryCommonUtil.compareVersions("1.10.0", "1.9.0"));
		assertEquals(-1, LibraryCommonUtil.compareVersions("1.9.0", "1.10.0"));
		assertEquals(0, LibraryCommonUtil.compareVersions("1.0", "1.0.0"));
	}

	@Test
	public void languageLocaleCodeIsTheCodeInBrackets() {
		assertEquals("de", LibraryCommonUtil.getLanguageLocaleCode("German (de)"));
		String display = new LanguageKeyData("fr_imported_1.2.0").getDisplayLanagugeKey();
		assertEquals("fr", LibraryCommonUtil.getLanguageLocaleCode(display));
	}
}
