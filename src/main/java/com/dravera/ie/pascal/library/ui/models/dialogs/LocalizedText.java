package com.dravera.ie.pascal.library.ui.models.dialogs;

/**
 * Editable text of a multilingual library value (name, group, document, description,
 * information) in the language the dialogs edit.
 */
public class LocalizedText {

	private String text;

	public LocalizedText() {
		// A new text starts as "", not null.
		this("");
	}

	public LocalizedText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
