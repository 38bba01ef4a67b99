package com.dravera.ie.pascal.library.common.util;

/**
 * File dialog filters of the library import dialogs.
 */
public interface ILibraryConstants {

	/** Names of the library import filters, one for each entry of {@link #IMPORT_LIBRARY_FILTER_EXTNS}. */
	String[] IMPORT_LIBRARY_FILTER_NAMES = { "Library files (*.xml, *.pclx, *.slb, *.zip)", "XML library (*.xml)",
			"PCLX library (*.pclx)", "SLB library (*.slb)", "ZIP archive (*.zip)" };

	/** Patterns of the library import filters; a bare .pcl is only accepted inside a .zip. */
	String[] IMPORT_LIBRARY_FILTER_EXTNS = { "*.xml;*.pclx;*.slb;*.zip", "*.xml", "*.pclx", "*.slb", "*.zip" };

	/** Pattern of the language file import filter. */
	String[] LANGUAGE_LIBRARY_FILTER = { "*.xml" };
}
