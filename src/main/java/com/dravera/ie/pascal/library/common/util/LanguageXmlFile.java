package com.dravera.ie.pascal.library.common.util;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A language file: the library it belongs to (manufacturer, library name and version), the
 * language name and version, and for each language code the texts keyed by their path in the
 * library. The CRC32 is taken over the texts. Values the file does not hold are null.
 */
public record LanguageXmlFile(String manufacturer, String libraryName, String libraryVersion, String languageName,
		String languageVersion, String crc32, Map<String, Map<String, String>> texts) {

	static final String ROOT = "languageFile"; //$NON-NLS-1$
	private static final String LANGUAGE_NAME = "languageName"; //$NON-NLS-1$
	private static final String LANGUAGE_VERSION = "languageVersion"; //$NON-NLS-1$
	private static final String LANGUAGE = "language"; //$NON-NLS-1$
	private static final String CODE = "code"; //$NON-NLS-1$
	private static final String TEXT = "text"; //$NON-NLS-1$
	private static final String PATH = "path"; //$NON-NLS-1$

	/**
	 * Reads a parsed language file.
	 */
	public static LanguageXmlFile read(Document document) {
		Element root = document.getDocumentElement();
		// The header reuses the element names of library files.
		Element header = XmlFileUtil.getChild(root, LibraryXmlFile.HEADER);
		Map<String, Map<String, String>> texts = new LinkedHashMap<String, Map<String, String>>();
		// Only direct children named "language" count. The header and other elements are passed
		// over.
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && LANGUAGE.equals(node.getNodeName())) {
				Map<String, String> languageTexts = new LinkedHashMap<String, String>();
				for (Node text = node.getFirstChild(); text != null; text = text.getNextSibling()) {
					if (text instanceof Element) {
						// Every element child counts as a text, whatever its name. A repeated path
						// keeps the last text, and a missing path attribute gives the key "".
						languageTexts.put(((Element) text).getAttribute(PATH), text.getTextContent());
					}
				}
				// A repeated code replaces the earlier texts. LinkedHashMap keeps file order,
				// which getContent and so the checksum depend on.
				texts.put(((Element) node).getAttribute(CODE), languageTexts);
			}
		}
		return new LanguageXmlFile(XmlFileUtil.getChildText(header, LibraryXmlFile.MANUFACTURER),
				XmlFileUtil.getChildText(header, LibraryXmlFile.LIBRARY_NAME),
				XmlFileUtil.getChildText(header, LibraryXmlFile.LIBRARY_VERSION),
				XmlFileUtil.getChildText(header, LANGUAGE_NAME), XmlFileUtil.getChildText(header, LANGUAGE_VERSION),
				XmlFileUtil.getChildText(header, LibraryXmlFile.CRC32), texts);
	}

	/**
	 * Reads a language file without checking it against the schema.
	 */
	public static LanguageXmlFile read(File file) throws IOException {
		return read(XmlFileUtil.parse(file));
	}

	public void write(File file) throws IOException {
		Document document = XmlFileUtil.newDocument(ROOT);
		Element root = document.getDocumentElement();
		Element header = XmlFileUtil.addChild(root, LibraryXmlFile.HEADER, null);
		XmlFileUtil.addChild(header, LibraryXmlFile.MANUFACTURER, manufacturer);
		XmlFileUtil.addChild(header, LibraryXmlFile.LIBRARY_NAME, libraryName);
		XmlFileUtil.addChild(header, LibraryXmlFile.LIBRARY_VERSION, libraryVersion);
		XmlFileUtil.addChild(header, LANGUAGE_NAME, languageName);
		XmlFileUtil.addChild(header, LANGUAGE_VERSION, languageVersion);
		// Written as held. It is not recomputed from the texts here.
		XmlFileUtil.addChild(header, LibraryXmlFile.CRC32, crc32);
		for (Map.Entry<String, Map<String, String>> language : texts.entrySet()) {
			Element languageElement = XmlFileUtil.addChild(root, LANGUAGE, null);
			languageElement.setAttribute(CODE, language.getKey());
			for (Map.Entry<String, String> text : language.getValue().entrySet()) {
				XmlFileUtil.addChild(languageElement, TEXT, text.getValue()).setAttribute(PATH, text.getKey());
			}
		}
		XmlFileUtil.write(document, file);
	}

	/**
	 * @return the texts as one string, the input of the checksum
	 */
	public String getContent() {
		return getContent(texts);
	}

	/**
	 * @return the texts (code, then path and text) as one string, the input of the checksum
	 */
	public static String getContent(Map<String, Map<String, String>> texts) {
		StringBuilder content = new StringBuilder();
		for (Map.Entry<String, Map<String, String>> language : texts.entrySet()) {
			// For example, code "de" with one text gives "[de]\npath=text\n". Reordering either
			// map changes the checksum.
			content.append('[').append(language.getKey()).append("]\n"); //$NON-NLS-1$
			for (Map.Entry<String, String> text : language.getValue().entrySet()) {
				content.append(text.getKey()).append('=').append(text.getValue()).append('\n');
			}
		}
		return content.toString();
	}

	/**
	 * @return true if a checksum is given and does not match the texts
	 */
	public boolean isCrcModified() {
		// A missing or "-" checksum means unchecked, not modified. Case is ignored because crc32
		// returns upper-case hex.
		return crc32 != null && !LibraryXmlFile.NO_VALUE.equals(crc32)
				&& !crc32.equalsIgnoreCase(ImportExportFileUtil.crc32(getContent()));
	}

	/**
	 * @return true if a header value needed to match the file to its library is missing or blank
	 */
	public boolean hasEmptyHeaderValue() {
		// The checksum is not among these values, so a file without one still passes.
		for (String value : new String[] { manufacturer, libraryName, libraryVersion, languageName, languageVersion }) {
			if (value == null || value.isBlank()) {
				return true;
			}
		}
		return false;
	}
}
