/*
 * Reads and writes the text of child elements in a DOM tree. A child is looked up by exact node
 * name among the direct children only. An element's first child node is taken to be its text.
 * Setters create a missing element or text node through the given Document.
 */
package com.veldetia.eventlink.core.common.misc;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class DomOperations {
	public static String getValueOfElement(String elementName, Element element) {
		String value;
		Element tmp;
		// Returns null when the child is absent, has no child node, or has empty text, so callers
		// cannot tell these cases apart.
		if ((tmp = getElement(elementName, element)) == null) return (null);
		if ((value = getValue(tmp)) == null) return (null);
		if (value.length() == 0) return (null);
		return (value);
	}

	public static void setValueOfElement(String elementName, String value, Element element, Document doc) {
		Element retElement;

		// A null value leaves the tree untouched here, while setValue would write an empty string.
		if (value == null) return;

		if ((retElement = getElement(elementName, element)) == null) {
			retElement = doc.createElement(elementName);
		}

		setValue(retElement, value, doc);

		// When the child already exists, appendChild moves it to the end of element's children
		// instead of duplicating it.
		element.appendChild(retElement);
	}

	public static void setValueOfNewElement(String elementName, String value, Element element, Document doc) {
		Element retElement;
		retElement = doc.createElement(elementName);
		setValue(retElement, value, doc);
		element.appendChild(retElement);
	}

	public static void setValue(Element element, String value, Document doc) {
		Node tmp;
		Text text;

		tmp = element.getFirstChild();

		if (tmp == null) {
			text = doc.createTextNode(value == null ? "" : value);

			element.appendChild(text);
		} else {
			// The cast assumes the first child is a Text node; any other node type throws
			// ClassCastException.
			text = (Text) tmp;

			text.setNodeValue(value == null ? "" : value);
		}
	}

	public static String getValue(Element element) {
		Node tmpTextNode;

		if (element == null) {
			return (null);
		}
		if ((tmpTextNode = element.getFirstChild()) == null) {
			return (null);
		}

		return (tmpTextNode.getNodeValue());
	}

	public static Element getElement(String elementName, Element fromElement) {
		Element tmp;
		int i;

		NodeList tmpList = fromElement.getChildNodes();
		if (tmpList == null) return (null);
		// The loop stops at the first matching name, so i equals the list length only when no
		// child matches.
		for (i = 0; (i < tmpList.getLength()) && (!tmpList.item(i).getNodeName().equals(elementName)); i++)
			;
		if (i == tmpList.getLength()) {
			return (null);
		}
		tmp = (Element) tmpList.item(i);
		return (tmp);
	}
}
