/*
 * Data item that records when a request was sent and whether it succeeded, stored as a Value
 * element with sentAt and succeeded attributes. The field-based constructor serialises that
 * element into the value string straight away, while the copy constructor parses the attributes
 * back out of an existing item's value. getValueXml is the single writer of the element format and
 * is used both for the value string and for saveToXml.
 */
package com.renvaro.forms.formitems.formdataitems;

import com.renvaro.business.forms.dataitems.SimpleFormDataItem;
import com.renvaro.common.StringUtility;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RequestFormDataItem extends SimpleFormDataItem
{
    private static final String _sentAtAttributeName = "sentAt";

    private static final String _succeededAttributeName = "succeeded";

    private static final String _valueElementName = "Value";

    /**
     * Null until a send is recorded; it is then written as an empty attribute.
     */
    public DateTime _sentAt;

    private Boolean _succeeded;

    public Boolean isSucceeded()
    {
        return _succeeded;
    }

    public DateTime getSentAt()
    {
        return _sentAt;
    }

    /**
     * Updates the fields only; the stored value string keeps whatever the constructor serialised.
     * succeeded is a primitive, so afterwards isSucceeded is non-null even if sentAt is null.
     */
    public void setSentInfo(DateTime sentAt, boolean succeeded)
    {
        _sentAt = sentAt;
        _succeeded = succeeded;
    }

    public RequestFormDataItem(String name, DateTime sentAt, Boolean succeeded)
    {
        this.setName(name);
        this.setTypeName("request");

        // The two fields are kept only as a pair: if either is missing, both become null, so a
        // half-recorded send is stored as not sent.
        if (sentAt == null || succeeded == null)
        {
            _sentAt = null;
            _succeeded = null;
        }
        else
        {
            _sentAt = sentAt;
            _succeeded = succeeded;
        }

        try
        {
            // The fresh empty document serves only to create the element; the element is turned
            // into text and the document is discarded.
            Element rootElement = getValueXml(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
            DOMSource source = new DOMSource(rootElement);
            StringWriter stringWriter = new StringWriter();
            StreamResult result = new StreamResult(stringWriter);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(source, result);

            setValue(stringWriter.toString());
        }
        catch (ParserConfigurationException e)
        {
            // Configuration and transformation failures become unchecked exceptions, so the
            // constructor either sets a value string or throws.
            throw new RuntimeException(e);
        }
        catch (TransformerConfigurationException e)
        {
            throw new RuntimeException(e);
        }
        catch (TransformerException e)
        {
            throw new RuntimeException(e);
        }
    }

    public RequestFormDataItem(SimpleFormDataItem sentEmailDataItem)
    {
        this.setName(sentEmailDataItem.getName());
        this.setTypeName(sentEmailDataItem.getTypeName());
        this.setValue(sentEmailDataItem.getValue());

        if (StringUtility.isNullOrEmpty(getValue()) == false)
        {
            try
            {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource xml = new InputSource(new StringReader(getValue()));
                Document valueDocument = builder.parse(xml);
                String value = valueDocument.getDocumentElement().getAttribute(_sentAtAttributeName);
                String succeeded = valueDocument.getDocumentElement().getAttribute(_succeededAttributeName);

                // Empty attributes, as written for null fields, are skipped, so the fields stay
                // null and the round trip keeps the unsent state.
                if (value != null && StringUtility.isNullOrEmpty(value) == false)
                {
                    _sentAt = DateTime.parse(value, DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
                }

                if (succeeded != null && StringUtility.isNullOrEmpty(succeeded) == false)
                {
                    // Boolean.valueOf yields true only for "true" in any letter case; any other
                    // non-empty text becomes false.
                    _succeeded = Boolean.valueOf(succeeded);
                }
            }
            catch (ParserConfigurationException e)
            {
                throw new RuntimeException(e);
            }
            catch (SAXException e)
            {
                throw new RuntimeException(e);
            }
            catch (IOException e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public Element saveToXml(Document parentDocument)
    {
        Element parentElement = parentDocument.createElement("DataItem");
        parentElement.setAttribute("name", getName());
        parentElement.setAttribute("type", getTypeName());
        parentElement.appendChild(getValueXml(parentDocument));

        return parentElement;
    }

    private Element getValueXml(Document parentDocument)
    {
        Element parentElement = parentDocument.createElement(_valueElementName);
        // Empty strings stand for null, and the date uses the same pattern the copy constructor
        // parses.
        parentElement.setAttribute(_sentAtAttributeName, _sentAt != null ? _sentAt.toString(DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")) : "");
        parentElement.setAttribute(_succeededAttributeName, _succeeded != null ? _succeeded.toString() : "");

        return parentElement;
    }
}
