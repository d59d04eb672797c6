// Stand-in for the app's back-end services (no registry serves them): writes the SOAP replies of the
// stand-in server in the compact form WCF uses (no whitespace between elements).
package com.renvaro.server;

import java.util.ArrayDeque;
import java.util.Base64;
import java.util.Deque;

/**
 * Builds an XML string element by element. An element whose namespace differs from the
 * namespace in scope declares it as the default namespace, so the output is namespace-correct
 * without prefixes. The prefix "i" (XML Schema instance) is declared on the envelope.
 */
final class XmlWriter
{
	private final StringBuilder _text = new StringBuilder();
	private final Deque<String> _names = new ArrayDeque<String>();
	private final Deque<String> _namespaces = new ArrayDeque<String>();

	XmlWriter()
	{
		_namespaces.push("");
	}

	/**
	 * Opens an element in the namespace in scope.
	 */
	XmlWriter start(String name)
	{
		return start(_namespaces.peek(), name);
	}

	XmlWriter start(String namespace, String name)
	{
		openTag(namespace, name);
		_text.append('>');
		_names.push(name);
		_namespaces.push(namespace);
		return this;
	}

	/**
	 * Writes raw markup, for the envelope's own tags.
	 */
	XmlWriter raw(String markup)
	{
		_text.append(markup);
		return this;
	}

	XmlWriter text(String value)
	{
		_text.append(escape(value));
		return this;
	}

	XmlWriter end()
	{
		_namespaces.pop();
		_text.append("</").append(_names.pop()).append('>');
		return this;
	}

	/**
	 * A simple element in the namespace in scope: text, or i:nil="true" for null.
	 */
	XmlWriter value(String name, Object value)
	{
		return value(_namespaces.peek(), name, value);
	}

	XmlWriter value(String namespace, String name, Object value)
	{
		if (value == null)
		{
			return nil(namespace, name);
		}
		return start(namespace, name).text(String.valueOf(value)).end();
	}

	/**
	 * Binary content as Base64 text (null gives a nil element).
	 */
	XmlWriter bytes(String name, byte[] value)
	{
		return value(name, value == null ? null : Base64.getEncoder().encodeToString(value));
	}

	XmlWriter nil(String name)
	{
		return nil(_namespaces.peek(), name);
	}

	XmlWriter nil(String namespace, String name)
	{
		openTag(namespace, name);
		_text.append(" i:nil=\"true\"/>");
		return this;
	}

	/**
	 * Writes "<name", declaring the namespace when it is not the one in scope.
	 */
	private void openTag(String namespace, String name)
	{
		_text.append('<').append(name);
		if (!namespace.equals(_namespaces.peek()))
		{
			_text.append(" xmlns=\"").append(escape(namespace)).append('"');
		}
	}

	@Override
	public String toString()
	{
		return _text.toString();
	}

	static String escape(String value)
	{
		StringBuilder result = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '<':
					result.append("&lt;");
					break;
				case '>':
					result.append("&gt;");
					break;
				case '&':
					result.append("&amp;");
					break;
				case '"':
					result.append("&quot;");
					break;
				case '\r':
					result.append("&#xD;");
					break;
				default:
					result.append(c);
			}
		}
		return result.toString();
	}
}
