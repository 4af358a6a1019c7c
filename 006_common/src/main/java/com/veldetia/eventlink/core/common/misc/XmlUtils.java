/*
 * Static helpers that convert XML between bytes, strings and DOM trees, query DOM nodes with
 * XPath, and build W3C XML Schema objects from the classpath or from bytes. Parsing goes through
 * bytesToDoc and serializing goes through toBytes. The string variants only wrap those two with
 * StringUtils byte conversions, so text and bytes share one path in each direction. Each XPath
 * query compiles its expression afresh through xpath, and checked parser, transformer, XPath and
 * schema exceptions are rethrown as the unchecked ElSystemException.
 */
package com.veldetia.eventlink.core.common.misc;

import com.veldetia.eventlink.core.common.ElSystemException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class XmlUtils {

	private XmlUtils() {
	}

	public static Document bytesToDoc(byte[] xmlBytes) {
		try {
			DocumentBuilderFactory xmlBuilderFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities referenced by the parsed content
			xmlBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = xmlBuilderFactory.newDocumentBuilder();
			return builder.parse(new ByteArrayInputStream(xmlBytes));
		} catch (Exception e) {
			// Unchecked exceptions pass through unchanged. Only checked ones are wrapped, such as
			// an unsupported feature, malformed XML or an I/O error.
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			} else {
				throw new ElSystemException("Failed to convert a string to XML", e);
			}
		}
	}

	public static Document stringToDoc(String xmlString) {
		return bytesToDoc(StringUtils.toUtf8Bytes(xmlString));
	}

	public static String toString(Node node) {
		return StringUtils.fromUtf8Bytes(toBytes(node));
	}

	public static byte[] toBytes(Node node) {
		try {
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();
			ByteArrayOutputStream byteOs = new ByteArrayOutputStream();
			// A Transformer created without a stylesheet performs an identity copy, so the node is
			// written out as it is into the in-memory stream.
			transformer.transform(new DOMSource(node), new StreamResult(byteOs));
			return byteOs.toByteArray();
		} catch (TransformerException e) {
			throw new ElSystemException("Failed to convert a string to XML", e);
		}
	}

	public static NodeList findNodes(Node node, String path) {
		try {
			// Returns every match relative to node, in document order. Only evaluation failures
			// reach this catch, because a compile failure is already thrown from xpath as
			// ElSystemException.
			return (NodeList) xpath(path).evaluate(node, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			throw new ElSystemException("Failed to evaluate an XPath expression " + path, e);
		}
	}
	
	public static Node findNode(Node node, String path) {
		try {
			return (Node) xpath(path).evaluate(node, XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			throw new ElSystemException("Failed to evaluate an XPath expression " + path, e);
		}
	}

	public static Element findElement(Node node, String path) {
		// The cast throws ClassCastException if the first match is not an element, for example an
		// attribute or a text node. A null result passes through.
		return (Element) findNode(node, path);
	}

	public static String findText(Node node, String path) {
		try {
			// Uses XPath string conversion, which gives the text value of the first matching node,
			// or an empty string when nothing matches.
			return (String) xpath(path).evaluate(node, XPathConstants.STRING);
		} catch (XPathExpressionException e) {
			throw new ElSystemException("Failed to evaluate an XPath expression " + path, e);
		}
	}

	public static Schema loadSchemaFromClasspath(String location) {
		try {
			// Class.getResourceAsStream resolves a name without a leading slash relative to this
			// class's package, so resources at the classpath root need the slash.
			InputStream is = XmlUtils.class.getResourceAsStream(location);
			if (is == null) {
				throw new ElSystemException("Cannot load XML schema from '" + location + "'. Resource does not exist");
			}
			Source xsdSchema = new StreamSource(is);
			return SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema").newSchema(xsdSchema);
		} catch (SAXException e) {
			throw new ElSystemException("Failed to load XML schema from classpath: " + location, e);
		}
	}

	public static Schema parseXsdSchema(byte[] content) {
		try {
			Source xsdSchema = new StreamSource(new ByteArrayInputStream(content));
			return SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema").newSchema(xsdSchema);
		} catch (SAXException e) {
			throw new ElSystemException("Failed to create schema from bytes.", e);
		}
	}

	private static XPathExpression xpath(String xPath) {
		try {
			XPathFactory xPathfactory = XPathFactory.newInstance();
			XPath xpath = xPathfactory.newXPath();
			// Builds a new factory and XPath object on each call, so no expression is cached. A
			// syntax error is reported here with the expression text.
			return xpath.compile(xPath);
		} catch (XPathExpressionException e) {
			throw new ElSystemException("Failed to compile an XPath expression " + xPath, e);
		}
	}
}
