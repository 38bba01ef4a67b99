package com.dravera.ie.pascal.library.ui.exception;

/**
 * Error of a library view operation whose message is shown to the user as it is.
 */
public class LibraryUIException extends Exception {

	private static final long serialVersionUID = 1L;

	private final LibraryUIErrorType errorType;

	public LibraryUIException(String message, LibraryUIErrorType errorType) {
		super(message);
		this.errorType = errorType;
	}

	public LibraryUIErrorType getErrorType() {
		return errorType;
	}
}
