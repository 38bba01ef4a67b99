package com.dravera.ie.pascal.library.common.validators;

/**
 * Why a library or language file was refused.
 */
public enum ValidationErrorType {
	/** The stored checksum does not match the content. */
	CRC_ERROR,
	/** The file is not well-formed or does not match its schema. */
	SCHEMA_ERROR,
	/** A required header value of a language file is empty or missing. */
	EMPTY_OR_MISSING_TAG_ERROR
}
