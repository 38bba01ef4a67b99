package com.dravera.ie.pascal.common.util;

/**
 * File types the program reads or writes, by file name extension.
 */
public enum FileExtension {

	XML("xml"), //$NON-NLS-1$
	PCL("pcl"), //$NON-NLS-1$
	PCLX("pclx"), //$NON-NLS-1$
	SLB("slb"), //$NON-NLS-1$
	ZIP("zip"), //$NON-NLS-1$
	PNG("png"), //$NON-NLS-1$
	PDF("pdf"); //$NON-NLS-1$

	private final String extension;

	FileExtension(String extension) {
		this.extension = extension;
	}

	/**
	 * Returns the extension without the dot, in lower case (for example "zip").
	 */
	public String getExtension() {
		return extension;
	}

	/**
	 * Returns the type of a file name or path by the text after its last dot, ignoring case; null
	 * when there is no dot or the extension is not one of these types.
	 */
	public static FileExtension type(String fileNameOrPath) {
		// The last dot counts, so "lib.backup.zip" gives ZIP and ".pclx" gives PCLX.
		int dot = fileNameOrPath.lastIndexOf('.');
		if (dot < 0) {
			return null;
		}
		// A name ending in a dot gives an empty extension, which matches nothing. A dot in a
		// folder name counts too: "a.b/file" tests "b/file".
		String extension = fileNameOrPath.substring(dot + 1);
		for (FileExtension fileExtension : values()) {
			if (fileExtension.extension.equalsIgnoreCase(extension)) {
				return fileExtension;
			}
		}
		return null;
	}
}
