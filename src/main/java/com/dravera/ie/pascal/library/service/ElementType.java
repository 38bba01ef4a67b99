package com.dravera.ie.pascal.library.service;

/**
 * The kind of library element a service call works on.
 */
public enum ElementType {
	LIBRARY, MANUFACTURER, DEVICESET, DEVICE, PART_NUMBER, USE_CASE, LANGUAGE
}
