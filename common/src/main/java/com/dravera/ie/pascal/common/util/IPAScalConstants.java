package com.dravera.ie.pascal.common.util;

import java.io.File;

/**
 * Constants shared by the plug-ins.
 */
public interface IPAScalConstants {

	/** File dialog filter for icons. */
	String[] PNG_FILTER = { "*.png" }; //$NON-NLS-1$

	/** File dialog filter for documents. */
	String[] PDF_FILTER = { "*.pdf" }; //$NON-NLS-1$

	/**
	 * The folder of the default libraries shipped with the program, ending with a file
	 * separator: the system property "pascal.library.default.directory" (set by the start
	 * script), else "libraries" in the working directory.
	 */
	String LIBRARY_DEFAULT_DIRECTORY = libraryDefaultDirectory();

	private static String libraryDefaultDirectory() {
		// Read once, when the interface is initialized; a property set later is not seen.
		String directory = System.getProperty("pascal.library.default.directory", //$NON-NLS-1$
				System.getProperty("user.dir") + File.separator + "libraries"); //$NON-NLS-1$ //$NON-NLS-2$
		// The separator is appended only when it is missing, so callers can add a file name
		// directly: "/opt/lib" becomes "/opt/lib/".
		return directory.endsWith(File.separator) ? directory : directory + File.separator;
	}
}
