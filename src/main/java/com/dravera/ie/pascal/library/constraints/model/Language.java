package com.dravera.ie.pascal.library.constraints.model;

/**
 * The text of a constraint in one language.
 */
public class Language {

	/**
	 * Both fields stay null until set.
	 */
	private String key;
	private String value;

	/** The language key. */
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/** The text in that language. */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
