package com.dravera.ie.pascal.library.common.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.Schema;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reading and writing the XML library and language files with the JDK's DOM.
 */
public final class XmlFileUtil {

	/** Turns every schema problem into an exception, warnings aside. */
	private static final ErrorHandler STRICT = new ErrorHandler() {
		@Override
		public void warning(SAXParseException exception) {
			// not a failure
		}

		@Override
		public void error(SAXParseException exception) throws SAXException {
			// Without this, validation errors are only reported and parsing carries on. Rethrowing
			// makes a schema mismatch end the parse.
			throw exception;
		}

		@Override
		public void fatalError(SAXParseException exception) throws SAXException {
			throw exception;
		}
	};

	private XmlFileUtil() {
	}

	/**
	 * Parses a file, checking it against the schema if one is given.
	 *
	 * @throws SAXException
	 *             if the file is not well-formed or does not match the schema
	 */
	public static Document parse(File file, Schema schema) throws IOException, SAXException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Validating against an XML schema needs namespace-aware parsing.
		factory.setNamespaceAware(true);
		// Coalescing merges CDATA into the surrounding text, so the content element holds a single
		// text node.
		factory.setCoalescing(true);
		// A null schema turns validation off.
		factory.setSchema(schema);
		try {
			// With these features a file containing a DOCTYPE declaration fails with a
			// SAXException, which the validator reports as a schema error.
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(STRICT);
			return builder.parse(file);
		} catch (ParserConfigurationException e) {
			// A parser that cannot be configured is a setup problem, not a file problem, so the
			// exception is unchecked.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Parses a file without checking it against a schema.
	 *
	 * @throws IOException
	 *             also if the file is not well-formed
	 */
	public static Document parse(File file) throws IOException {
		try {
			return parse(file, null);
		} catch (SAXException e) {
			// Parse errors become IOException, so callers without a schema handle a single
			// exception type.
			throw new IOException(e);
		}
	}

	/**
	 * @return a new document with a root element of that name
	 */
	public static Document newDocument(String rootName) {
		try {
			// This builder is not namespace aware, and the elements it creates carry no namespace.
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			document.appendChild(document.createElement(rootName));
			return document;
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes the document as indented UTF-8.
	 */
	public static void write(Document document, File file) throws IOException {
		// With the default options, Files.newOutputStream creates the file or truncates an
		// existing one.
		try (OutputStream out = Files.newOutputStream(file.toPath())) {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.transform(new DOMSource(document), new StreamResult(out));
		} catch (TransformerException e) {
			throw new IOException(e);
		}
	}

	/**
	 * @return the first child element of that name, or null
	 */
	public static Element getChild(Element parent, String name) {
		// Only direct children are searched. The match uses the qualified name, prefix included.
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && name.equals(node.getNodeName())) {
				return (Element) node;
			}
		}
		return null;
	}

	/**
	 * @return the text of the first child element of that name, or null if there is none
	 */
	public static String getChildText(Element parent, String name) {
		Element child = getChild(parent, name);
		// getTextContent joins the text of all descendants, and an empty element gives an empty
		// string.
		return child == null ? null : child.getTextContent();
	}

	/**
	 * Appends a child element holding the text (an empty element for null).
	 *
	 * @return the new element
	 */
	public static Element addChild(Element parent, String name, String text) {
		// The element is created by the parent's own document, because DOM refuses to append a
		// node from another document.
		Element child = parent.getOwnerDocument().createElement(name);
		if (text != null) {
			child.setTextContent(text);
		}
		parent.appendChild(child);
		return child;
	}
}
