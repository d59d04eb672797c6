// Stand-in for the app's back-end services (no registry serves them): DOM helpers shared by the
// stand-in server's request parser and its data file loader.
package com.renvaro.server;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Namespace-aware DOM parsing. Lookups go by local name only, so a request or data file is read
 * the same whatever namespaces its elements carry.
 */
final class Xml
{
	static final String SchemaInstanceNamespace = "http://www.w3.org/2001/XMLSchema-instance";

	private Xml()
	{
	}

	static Document parse(byte[] content) throws IOException
	{
		try
		{
			return newBuilder().parse(new ByteArrayInputStream(content));
		}
		catch (SAXException e)
		{
			throw new IOException("The XML is not well formed: " + e.getMessage(), e);
		}
	}

	static Document parse(File file) throws IOException
	{
		try
		{
			return newBuilder().parse(file);
		}
		catch (SAXException e)
		{
			throw new IOException(file + " is not well formed: " + e.getMessage(), e);
		}
	}

	private static DocumentBuilder newBuilder() throws IOException
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setExpandEntityReferences(false);
			try
			{
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch (ParserConfigurationException e)
			{
				// Not every parser on the class path (Android's, under exec:java) has the feature.
			}
			return factory.newDocumentBuilder();
		}
		catch (ParserConfigurationException e)
		{
			throw new IOException(e);
		}
	}

	/**
	 * The element children of parent with the given local name, or all element children when
	 * localName is null.
	 */
	static List<Element> children(Element parent, String localName)
	{
		List<Element> result = new ArrayList<Element>();
		if (parent == null)
		{
			return result;
		}
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node instanceof Element && (localName == null || localName.equals(localNameOf(node))))
			{
				result.add((Element)node);
			}
		}
		return result;
	}

	static Element child(Element parent, String localName)
	{
		List<Element> found = children(parent, localName);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Every element below parent, at any depth, with the given local name, in document order.
	 */
	static List<Element> descendants(Element parent, String localName)
	{
		List<Element> result = new ArrayList<Element>();
		if (parent != null)
		{
			collect(parent, localName, result);
		}
		return result;
	}

	private static void collect(Element parent, String localName, List<Element> result)
	{
		for (Element child : children(parent, null))
		{
			if (localName.equals(localNameOf(child)))
			{
				result.add(child);
			}
			collect(child, localName, result);
		}
	}

	/**
	 * The text of the named child, null when the child is missing or carries xsi:nil="true".
	 */
	static String text(Element parent, String localName)
	{
		Element child = child(parent, localName);
		if (child == null || isNil(child))
		{
			return null;
		}
		return child.getTextContent();
	}

	static boolean isNil(Element element)
	{
		String nil = element.getAttributeNS(SchemaInstanceNamespace, "nil");
		return "true".equalsIgnoreCase(nil.trim()) || "1".equals(nil.trim());
	}

	static String localNameOf(Node node)
	{
		return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
	}

	/**
	 * An attribute's value, or the fallback when the attribute is absent.
	 */
	static String attribute(Element element, String name, String fallback)
	{
		return element.hasAttribute(name) ? element.getAttribute(name) : fallback;
	}

	/**
	 * The element written out as a document of its own, without an XML declaration (comments and
	 * processing instructions left out). Written here rather than with javax.xml.transform,
	 * which Android's XML classes lack when they come first on the class path.
	 */
	static String toString(Element element)
	{
		StringBuilder text = new StringBuilder();
		write(element, text);
		return text.toString();
	}

	private static void write(Element element, StringBuilder text)
	{
		text.append('<').append(element.getNodeName());
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			Node attribute = attributes.item(i);
			text.append(' ').append(attribute.getNodeName()).append("=\"")
					.append(XmlWriter.escape(attribute.getNodeValue())).append('"');
		}
		if (element.getFirstChild() == null)
		{
			text.append("/>");
			return;
		}
		text.append('>');
		// The indentation between child elements is left out.
		boolean hasElements = !children(element, null).isEmpty();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node instanceof Element)
			{
				write((Element)node, text);
			}
			else if ((node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
					&& !(hasElements && node.getNodeValue().trim().isEmpty()))
			{
				text.append(XmlWriter.escape(node.getNodeValue()));
			}
		}
		text.append("</").append(element.getNodeName()).append('>');
	}
}
