package com.dravera.ie.pascal.library.exception;

/**
 * A failure of the library services, with its kind.
 */
public class LibraryException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * No constructor checks it, so getErrorType may return null.
	 */
	private final LibraryErrorType errorType;

	public LibraryException(LibraryErrorType errorType, String message) {
		super(message);
		this.errorType = errorType;
	}

	public LibraryException(LibraryErrorType errorType, String message, Throwable cause) {
		super(message, cause);
		this.errorType = errorType;
	}

	/** The kind of the failure; may be null. */
	public LibraryErrorType getErrorType() {
		return errorType;
	}
}
