package com.dravera.ie.pascal.library.ui.exception;

/**
 * Kinds of {@link LibraryUIException}.
 */
public enum LibraryUIErrorType {

	/** The clipboard elements cannot be pasted onto the chosen tree element. */
	InvalidPaste
}
