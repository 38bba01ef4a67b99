package com.dravera.ie.pascal.library.exception;

/**
 * The kind of a library failure.
 */
public enum LibraryErrorType {
	/** Some libraries could not be loaded; the others are loaded. */
	PartialLoad,
	/** A library is in a format version this program does not support. */
	LibraryVersionNotSupported,
	/** The libraries could not be loaded. */
	InvalidLibraries,
	/** No library was found. */
	NoLibraries
}
