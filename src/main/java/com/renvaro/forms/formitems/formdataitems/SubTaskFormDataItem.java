package com.renvaro.forms.formitems.formdataitems;

import com.renvaro.business.forms.dataitems.SimpleFormDataItem;
import com.renvaro.business.forms.exceptions.InvalidTaskXmlException;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.structure.SubTaskStatus;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A form data item that refers to a sub task.
 */
public class SubTaskFormDataItem extends SimpleFormDataItem {

    private static final String _statusAttributeName = "status";

    private static final String _taskIdAttributeName = "taskId";

    private static final String _valueElementName = "Value";

    private SubTaskStatus _status;

    /**
     * The task id associated with this data item.
     *
     * @return The task id
     */
    public UUID getTaskId() {
        return _taskId;
    }

    public void setTaskId(UUID value) {
        _taskId = value;
    }

    private UUID _taskId;

    /**
     * The status of the sub task.
     *
     * @return The status
     */
    public SubTaskStatus getStatus() {
        return _status;
    }

    /**
     * Sets the status of the sub task.
     *
     * @param value The status
     */
    public void setStatus(SubTaskStatus value) {
        _status = value;
    }

    private SubTaskStatus GetValueFromString(String value) {
        return StringUtility.isNullOrEmpty(value) ? SubTaskStatus.NotStarted : SubTaskStatus.valueOf(value);
    }

    /**
     * Creates a new sub task data item.
     *
     * @param name   Name of sub task data item in form
     * @param taskId The task id
     * @param status The status of the sub task
     */
    public SubTaskFormDataItem(String name, UUID taskId, SubTaskStatus status) {
        this.setName(name);
        this.setTypeName("task");
        setTaskId(taskId);
        setStatus(status);

        try {
            Element rootElement = getValueXml();
            DOMSource source = new DOMSource(rootElement);
            StringWriter stringWriter = new StringWriter();
            StreamResult result = new StreamResult(stringWriter);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(source, result);

            this.setValue(stringWriter.toString());
        } catch (TransformerConfigurationException e) {
            throw new RuntimeException(e);
        } catch (TransformerException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Initializes a new instance of the SubTaskFormDataItem class.
     *
     * @param subTaskFormDataItem The sub-task data item to load the values from
     */
    public SubTaskFormDataItem(SimpleFormDataItem subTaskFormDataItem) {
        this.setName(subTaskFormDataItem.getName());
        this.setTypeName(subTaskFormDataItem.getTypeName());
        this.setValue(subTaskFormDataItem.getValue());

        // Load sub values from the XML
        if (StringUtility.isNullOrEmpty(getValue()) == false) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource xml = new InputSource(new StringReader(getValue()));
                Document valueDocument = builder.parse(xml);
                Element rootNode = (Element) valueDocument.getFirstChild();
                String status = rootNode.getAttribute(_statusAttributeName);
                String taskId = rootNode.getAttribute(_taskIdAttributeName);

                if (status != null) {
                    setStatus(GetValueFromString(status));
                }

                if (taskId != null && StringUtility.isNullOrEmpty(taskId) == false) {
                    setTaskId(UUID.fromString(taskId));
                }
            } catch (ParserConfigurationException e) {
                throw new InvalidTaskXmlException("The task XML is invalid:" + e.getMessage());
            } catch (SAXException e) {
                throw new InvalidTaskXmlException("The task XML is invalid:" + e.getMessage());
            } catch (IOException e) {
                throw new InvalidTaskXmlException("The task XML is invalid:" + e.getMessage());
            }
        }
    }

    /**
     * Gets the xml representation of this data item.
     *
     * @return The xml of this data item.
     */
    public Element saveToXml() {
        Element rootElement = getValueXml();
        Element parentElement = rootElement.getOwnerDocument().createElement("DataItem");
        parentElement.setAttribute("name", getName());
        parentElement.setAttribute("type", getTypeName());
        parentElement.appendChild(rootElement);

        return parentElement;
    }

    private Element getValueXml() {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.newDocument();

            Element parentElement = doc.createElement(_valueElementName);
            parentElement.setAttribute(_statusAttributeName, getStatus() != null ? getStatus().toString() : "");
            parentElement.setAttribute(_taskIdAttributeName, getTaskId() != null ? getTaskId().toString() : "");

            return parentElement;
        } catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        }
    }
}
