/*
 * Tests the file-extension lookup, tooltip wrapping, the blank check and NLS argument binding.
 */
package com.dravera.ie.pascal.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravera.ie.pascal.common.resources.NLS;

import org.junit.Test;

/**
 * Rules of the text utilities that the dialogs rely on.
 */
public class TextUtilitiesTest {

	@Test
	public void fileExtensionIsTakenAfterTheLastDotIgnoringCase() {
		// The last dot decides, in any letter case. A path without a dot, or one with an extension
		// outside the enum, gives null.
		assertEquals(FileExtension.ZIP, FileExtension.type("/tmp/My.Library.ZIP"));
		assertEquals(FileExtension.PCLX, FileExtension.type("lib.v1/device.pclx"));
		assertNull(FileExtension.type("/tmp/library"));
		assertNull(FileExtension.type("notes.txt"));
	}

	@Test
	public void wrapBreaksAtTheLastBlankOfALongLine() {
		String word = "abcdefghi ";
		// The blanks sit at 9, 19, ..., 69. At the 61st character the last blank, at 59, becomes
		// the break, so characters 60 to 69, one word, form the second line.
		String text = word + word + word + word + word + word + word; // 70 characters
		String wrapped = TextWrapUtil.getInstance().getWrappedText(text);
		String[] lines = wrapped.split("\n");
		assertEquals(2, lines.length);
		assertEquals(text.substring(0, 59), lines[0]);
		assertEquals(word, lines[1]);
	}

	@Test
	public void wrapCutsATextWithoutBlanksAfter60Characters() {
		StringBuilder text = new StringBuilder();
		// Once a line passes 60 characters with no blank, a break goes in before the 61st
		// character, so 130 characters give lines of 60, 60 and 10.
		for (int i = 0; i < 130; i++) {
			text.append((char) ('a' + i % 26));
		}
		String[] lines = TextWrapUtil.getInstance().getWrappedText(text.toString()).split("\n");
		assertEquals(3, lines.length);
		assertEquals(60, lines[0].length());
		assertEquals(60, lines[1].length());
		assertEquals(10, lines[2].length());
		assertNull(TextWrapUtil.getInstance().getWrappedText(null));
	}

	@Test
	public void blankTextCountsAsEmpty() {
		assertTrue(StringUtil.isStringNullOrEmpty(null));
		assertTrue(StringUtil.isStringNullOrEmpty("  "));
		assertFalse(StringUtil.isStringNullOrEmpty(" a "));
	}

	@Test
	public void bindReplacesNumberedArguments() {
		// {1} takes the second argument and {0} the first.
		assertEquals("Delete B of A?", NLS.bind("Delete {1} of {0}?", new Object[] { "A", "B" }));
	}
}
