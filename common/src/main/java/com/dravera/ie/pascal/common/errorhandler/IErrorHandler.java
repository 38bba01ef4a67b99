package com.dravera.ie.pascal.common.errorhandler;

/**
 * Reports an exception to the user in the way its kind requires.
 */
public interface IErrorHandler {

	/**
	 * Implementations choose how each kind of exception is shown.
	 */
	void handleErrors(Exception exception);
}
