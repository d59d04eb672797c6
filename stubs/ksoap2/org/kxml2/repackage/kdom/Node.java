/*
 * Stand-in for org.kxml2.repackage.kdom.Node, from the repackaged kXML 2 DOM that came with the
 * app's SOAP library (no registry serves it). Written from the app's callers: a list of children,
 * each a String (text) or an Element, with the look-ups ServiceFault makes.
 */
package org.kxml2.repackage.kdom;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class Node
{
	public static final int ELEMENT = 2;
	public static final int TEXT = 4;

	protected final List<Object> children = new ArrayList<Object>();

	/**
	 * Adds a child: a String when type is TEXT, an Element when type is ELEMENT.
	 */
	public void addChild(int type, Object child)
	{
		children.add(child);
	}

	/**
	 * Creates an element with the given namespace and name; it is not added to this node.
	 */
	public Element createElement(String namespace, String name)
	{
		Element element = new Element();
		element.namespace = (namespace == null) ? "" : namespace;
		element.name = name;
		return element;
	}

	public int getChildCount()
	{
		return children.size();
	}

	/**
	 * The child at index when it is an element, otherwise null.
	 */
	public Element getElement(int index)
	{
		Object child = children.get(index);
		return (child instanceof Element) ? (Element)child : null;
	}

	/**
	 * The first child element with this namespace and name, or null when there is none.
	 */
	public Element getElement(String namespace, String name)
	{
		int index = indexOf(namespace, name, 0);
		return (index < 0) ? null : (Element)children.get(index);
	}

	/**
	 * The index of the first child element at or after startIndex with this namespace and name,
	 * or -1.
	 */
	public int indexOf(String namespace, String name, int startIndex)
	{
		for (int i = startIndex; i < children.size(); i++)
		{
			Element child = getElement(i);
			if (child != null && child.name.equals(name) && child.namespace.equals(namespace))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * The text of the child at index; null when that child is an element, "" when the node has no
	 * child there (an empty element).
	 */
	public String getText(int index)
	{
		if (index >= children.size())
		{
			return "";
		}
		Object child = children.get(index);
		return (child instanceof String) ? (String)child : null;
	}

	protected void writeChildren(XmlSerializer writer) throws IOException
	{
		for (Object child : children)
		{
			if (child instanceof Element)
			{
				((Element)child).write(writer);
			}
			else
			{
				writer.text((String)child);
			}
		}
	}
}
