/*
 * Finds the first direct child element of a DOM element whose tag name exactly equals a given
 * name, and reads that child's text content after a Guard.elementExists check.
 */
package com.renvaro.common;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class XmlExtensions
{
	public static String getChildElementValue(Element element, String name)
	{
		Guard.elementExists(element, name);
		Element child = getChildElement(element, name);
		return child.getTextContent();
	}

	public static Element getChildElement(Element element, String name)
	{
		NodeList list = element.getChildNodes();
		int len = list.getLength();
		for (int i = 0; i < len; i++)
		{
			Node item = list.item(i);
			// Skip text, comment and other non-element nodes
			if (!(item instanceof Element))
			{
				continue;
			}
			Element node = (Element)item;
			String nodeName = node.getTagName();
			if (nodeName.equals(name))
			{
				return node;
			}
		}

		// Reached when no direct child matches; deeper descendants are never searched.
		return null;
	}
}
