package com.dravera.ie.pascal.license.manager;

/**
 * Kinds of licence.
 */
public enum LicenseType {

	/** A full licence: every function is available. */
	FULL,

	/** No licence is installed: functions that need a full licence refuse. */
	NONE
}
