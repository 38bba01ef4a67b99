package com.dravera.ie.pascal.library.ui.models.dialogs;

import java.util.Objects;

/**
 * One constraint offered to or selected for a use case. A constraint with a null key is a
 * placeholder that keeps an empty level slot in a use case's list.
 */
public class Constraint {

	private final String key;

	private final String text;

	private final int level;

	public Constraint(String key, String text, int level) {
		this.key = key;
		this.text = text;
		this.level = level;
	}

	public String getKey() {
		return key;
	}

	public String getText() {
		return text;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Equal when key and level are equal; the text follows from the key.
	 */
	@Override
	public boolean equals(Object obj) {
		// Also handles null, which gives false.
		if (!(obj instanceof Constraint)) {
			return false;
		}
		Constraint other = (Constraint) obj;
		// The text is not compared, so rows with the same key and level but different texts are
		// equal. Two placeholders at the same level are equal too.
		return Objects.equals(key, other.key) && level == other.level;
	}

	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares.
		return Objects.hash(key, level);
	}
}
