package com.dravera.ie.pascal.library.export;

/**
 * The outcome of an import or export: the problems met on the way.
 */
public interface IResponse {

	/**
	 * @return true when no error and no warning was reported
	 */
	boolean noErrorsHappened();

	Iterable<IResultMessage> getResultMessages();

	void addMessage(IResultMessage message);
}
