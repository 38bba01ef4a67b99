package com.dravera.ie.pascal.library.common.util;

import java.io.File;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A library file in XML form (.xml, .pclx and the older .pcl): a header and the library as XMI
 * text. The CRC32 is taken over the content. Values the file does not hold are null.
 */
public record LibraryXmlFile(String manufacturer, String libraryName, String libraryVersion, String formatVersion,
		String editable, String url, String iconFileName, String information, String crc32, String content) {

	/** Format version written into .xml and .pclx files. */
	public static final String FORMAT_VERSION = "1.0"; //$NON-NLS-1$

	/** Stands for a missing checksum (and for other missing header values) in the import details. */
	public static final String NO_VALUE = "-"; //$NON-NLS-1$

	/**
	 * Element names of the file format; renaming one makes existing files read back with null for
	 * that value.
	 */
	static final String HEADER = "header"; //$NON-NLS-1$
	static final String MANUFACTURER = "manufacturer"; //$NON-NLS-1$
	static final String LIBRARY_NAME = "libraryName"; //$NON-NLS-1$
	static final String LIBRARY_VERSION = "libraryVersion"; //$NON-NLS-1$
	static final String CRC32 = "crc32"; //$NON-NLS-1$
	private static final String FORMAT_VERSION_TAG = "formatVersion"; //$NON-NLS-1$
	private static final String EDITABLE = "editable"; //$NON-NLS-1$
	private static final String URL = "url"; //$NON-NLS-1$
	private static final String ICON_FILE_NAME = "iconFileName"; //$NON-NLS-1$
	private static final String INFORMATION = "information"; //$NON-NLS-1$
	private static final String CONTENT = "content"; //$NON-NLS-1$

	/**
	 * Reads a parsed library file.
	 */
	public static LibraryXmlFile read(Document document) {
		// The root element's name is not checked, so .xml, .pclx and .pcl files are all read the
		// same way.
		Element root = document.getDocumentElement();
		Element header = XmlFileUtil.getChild(root, HEADER);
		// A missing element gives null, while an element that is present but empty gives an empty
		// string.
		return new LibraryXmlFile(XmlFileUtil.getChildText(header, MANUFACTURER),
				XmlFileUtil.getChildText(header, LIBRARY_NAME), XmlFileUtil.getChildText(header, LIBRARY_VERSION),
				XmlFileUtil.getChildText(header, FORMAT_VERSION_TAG), XmlFileUtil.getChildText(header, EDITABLE),
				XmlFileUtil.getChildText(header, URL), XmlFileUtil.getChildText(header, ICON_FILE_NAME),
				XmlFileUtil.getChildText(header, INFORMATION), XmlFileUtil.getChildText(header, CRC32),
				XmlFileUtil.getChildText(root, CONTENT));
	}

	/**
	 * Reads a library file without checking it against a schema.
	 */
	public static LibraryXmlFile read(File file) throws IOException {
		// A file that is not well-formed surfaces here as an IOException.
		return read(XmlFileUtil.parse(file));
	}

	/**
	 * Writes the file with the given root element; null header values are left out.
	 */
	public void write(File file, String rootName) throws IOException {
		Document document = XmlFileUtil.newDocument(rootName);
		Element root = document.getDocumentElement();
		// The header element is always written, even when every header value is null.
		Element header = XmlFileUtil.addChild(root, HEADER, null);
		String[][] values = { { MANUFACTURER, manufacturer }, { LIBRARY_NAME, libraryName },
				{ LIBRARY_VERSION, libraryVersion }, { FORMAT_VERSION_TAG, formatVersion }, { EDITABLE, editable },
				{ URL, url }, { ICON_FILE_NAME, iconFileName }, { INFORMATION, information }, { CRC32, crc32 } };
		// Header elements are written in the order of the pairs above.
		for (String[] value : values) {
			if (value[1] != null) {
				XmlFileUtil.addChild(header, value[0], value[1]);
			}
		}
		// The XMI goes into a CDATA section so its markup stays text. Parsing coalesces CDATA, so
		// getChildText returns the content whole.
		XmlFileUtil.addChild(root, CONTENT, null).appendChild(document.createCDATASection(content));
		XmlFileUtil.write(document, file);
	}

	/**
	 * @return true if a checksum is given and does not match the content
	 */
	public boolean isCrcModified() {
		// No checksum, or NO_VALUE, counts as unmodified. The comparison ignores letter case.
		return crc32 != null && !NO_VALUE.equals(crc32) && !crc32.equalsIgnoreCase(ImportExportFileUtil.crc32(content));
	}
}
