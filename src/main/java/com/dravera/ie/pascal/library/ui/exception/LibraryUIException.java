package com.dravera.ie.pascal.library.ui.exception;

/**
 * Error of a library view operation whose message is shown to the user as it is.
 */
public class LibraryUIException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param errorType
	 *            the kind of the error; the callers name it, nothing reads it back
	 */
	public LibraryUIException(String message, LibraryUIErrorType errorType) {
		// The error type is not stored, so getMessage returns only the message.
		super(message);
	}
}
