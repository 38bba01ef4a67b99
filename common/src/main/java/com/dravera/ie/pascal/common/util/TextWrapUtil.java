package com.dravera.ie.pascal.common.util;

/**
 * Breaks long texts (tooltips) into lines.
 */
public final class TextWrapUtil {

	/** Longest line, in characters. */
	static final int MAX_LINE_LENGTH = 60;

	private static final TextWrapUtil INSTANCE = new TextWrapUtil();

	private TextWrapUtil() {
	}

	public static TextWrapUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the text with line breaks so that no line is longer than 60 characters: a line is
	 * broken at its last blank (which the break replaces), or after 60 characters when it has no
	 * blank. Existing line breaks are kept. Null gives null.
	 */
	public String getWrappedText(String text) {
		if (text == null) {
			return null;
		}
		// Capacity: the text plus about one break per 60 characters.
		StringBuilder wrapped = new StringBuilder(text.length() + text.length() / MAX_LINE_LENGTH);
		int lineStart = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			wrapped.append(c);
			if (c == '\n') {
				// lineStart is the index in wrapped where the current line begins.
				lineStart = wrapped.length();
			} else if (wrapped.length() - lineStart > MAX_LINE_LENGTH) {
				// Searches the whole builder; a blank counts only if it lies after lineStart,
				// inside the current line.
				int blank = wrapped.lastIndexOf(" "); //$NON-NLS-1$
				if (blank > lineStart) {
					wrapped.setCharAt(blank, '\n');
					lineStart = blank + 1;
				} else {
					// No blank: the break goes before the character just appended, so the 61st
					// character starts the next line.
					wrapped.insert(wrapped.length() - 1, '\n');
					lineStart = wrapped.length() - 1;
				}
			}
		}
		return wrapped.toString();
	}
}
