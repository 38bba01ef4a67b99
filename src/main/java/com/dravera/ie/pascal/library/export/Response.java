package com.dravera.ie.pascal.library.export;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one import or export; without messages it went through cleanly.
 */
public class Response implements IResponse {

	/**
	 * Grows only through addMessage; an empty list means the import or export went through
	 * cleanly.
	 */
	private final List<IResultMessage> messages = new ArrayList<IResultMessage>();

	@Override
	public boolean noErrorsHappened() {
		// Only errors and warnings exist, so any message is a problem.
		return messages.isEmpty();
	}

	@Override
	public List<IResultMessage> getResultMessages() {
		// Returns the live list rather than a copy, so callers adding to it change this result.
		return messages;
	}

	@Override
	public void addMessage(IResultMessage message) {
		messages.add(message);
	}
}
