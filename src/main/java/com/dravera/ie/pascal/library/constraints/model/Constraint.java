package com.dravera.ie.pascal.library.constraints.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A constraint definition of a library: key, level and its text per language.
 */
public class Constraint {

	private String key;
	private int level;
	/**
	 * Starts empty, not null. The list itself is handed out and stored, so changes through
	 * getLanguages reach this constraint.
	 */
	private List<Language> languages = new ArrayList<Language>();

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public List<Language> getLanguages() {
		return languages;
	}

	public void setLanguages(List<Language> languages) {
		this.languages = languages;
	}
}
