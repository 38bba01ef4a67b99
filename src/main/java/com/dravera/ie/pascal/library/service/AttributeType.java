package com.dravera.ie.pascal.library.service;

/**
 * The attributes of a library element that can be updated directly.
 */
public enum AttributeType {
	/** The archived flag of a part number (value: Boolean). */
	ArchiveStatus
}
