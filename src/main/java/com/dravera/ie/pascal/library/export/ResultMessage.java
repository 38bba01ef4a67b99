/*
 * Holds one result message as an immutable pair of text and kind, both set once in the
 * constructor.
 */
package com.dravera.ie.pascal.library.export;

/**
 * A message text with its kind.
 */
public class ResultMessage implements IResultMessage {

	private final String text;
	private final MessageType type;

	public ResultMessage(String text, MessageType type) {
		this.text = text;
		this.type = type;
	}

	@Override
	public MessageType getType() {
		return type;
	}

	@Override
	public String getText() {
		return text;
	}
}
