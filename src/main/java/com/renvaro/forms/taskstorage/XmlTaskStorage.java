/*
 * Turns task metadata into a TaskInfo XML element and reads it back into a TaskEditor. It also
 * edits single attributes of stored task XML, and rewrites the Navigation child inside an
 * encrypted task file. Writing uses the attribute-name constants at the end of the class, while
 * reading uses literal names that must stay equal to them. Every parse of incoming text goes
 * through createDocumentBuilderFactory. loadTask depends on call order: the attribute parse runs
 * first because it yields the TaskInfo element that the navigation and flag steps then read.
 * TaskWithData and WorkingTask serialisation is delegated to TaskWithData's own XML methods.
 */
package com.renvaro.forms.taskstorage;

import com.renvaro.business.AuthenticationException;
import com.renvaro.business.EncryptedDataSerialiser;
import com.renvaro.business.forms.TaskFlag;
import com.renvaro.business.forms.TaskWithData;
import com.renvaro.business.forms.exceptions.InvalidTaskXmlException;
import com.renvaro.business.tasks.INavigationHistory;
import com.renvaro.business.tasks.ITaskStorage;
import com.renvaro.business.tasks.Task;
import com.renvaro.business.tasks.TaskEditor;
import com.renvaro.business.tasks.TaskStatus;
import com.renvaro.business.tasks.WorkingTask;
import com.renvaro.business.tasks.exceptions.FailedToLoadTaskException;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;
import com.renvaro.business.tasks.exceptions.FailedToStoreNavigationHistoryException;
import com.renvaro.forms.rendering.FormNavigationHistory;
import com.renvaro.services.taskqueue.TaskDataFormat;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.GeneralSecurityException;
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

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Provides a system for storing tasks
 */
public class XmlTaskStorage implements ITaskStorage {

	/**
	 * Creates a document builder factory that does not process document type declarations or expand entities
	 * @return The document builder factory
	 */
	private static DocumentBuilderFactory createDocumentBuilderFactory() {
		// A new factory is built on every call, so the settings below never leak into other users
		// of DocumentBuilderFactory.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// With this feature on, any input containing a DOCTYPE declaration fails to parse with
			// a SAXException, which callers wrap in their own failure types.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// The parser does not support this feature; entity expansion is still turned off below
		}
		// Entity references stay as reference nodes instead of being replaced by their text.
		factory.setExpandEntityReferences(false);
		return factory;
	}
	
	/**
	 * Saves the task as a string
	 * @param task The task to save
	 * @return The task as a string
	 * @throws FailedToSaveTaskException
	 */
	@Override
	public String saveAsString(Task task) throws FailedToSaveTaskException {
		Document document;
		try {
			// The document exists only to create elements; taskInfo is never appended to it, and
			// the element alone is serialised below.
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			
			Element taskInfo = document.createElement(_taskInfoElementName);
			taskInfo.setAttribute(_statusAttributeName, task.getStatus().toString());
			taskInfo.setAttribute(_userAttributeName, task.getUserName());
			taskInfo.setAttribute(_taskQueueIdAttributeName, task.getTaskQueueId().toString());
			String name = task.getName();
			// A task whose name is this placeholder is stored with an empty name, so reloading it
			// gives an empty name rather than the placeholder text.
			if (name.equals("[Form definition not found]"))
			{
				name = "";
			}
			taskInfo.setAttribute("name", name);
			
			taskInfo.setAttribute(_formTypeIdAttributeName, task.getFormTypeId().toString());
			taskInfo.setAttribute(_isScheduledAttributeName, Boolean.toString(task.getIsScheduled()));
			taskInfo.setAttribute(_isMandatoryAttributeName, Boolean.toString(task.getIsMandatory()));
			// This pattern must match the one used for parsing in loadAttributesFromXml, or
			// reloading createdAt fails.
			taskInfo.setAttribute(_createdAtAttributeName, task.getCreatedAt().toString(DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")));

			// Only the attributes are written here; no Flags or Navigation children are added, so
			// loadTask finds neither in this output.
			DOMSource domSource = new DOMSource(taskInfo);
		    StringWriter writer = new StringWriter();
		    StreamResult result = new StreamResult( writer );
		    TransformerFactory factory = TransformerFactory.newInstance();
		    Transformer transformer;
			
			transformer = factory.newTransformer();

			transformer.transform( domSource, result );
		    return writer.toString();
		} catch (ParserConfigurationException e1) {
			// All three failures become the same exception type, and only the message of the cause
			// is kept.
			throw new FailedToSaveTaskException("The task XML is invalid: " + e1.getMessage());
		} catch (TransformerConfigurationException e) {
			throw new FailedToSaveTaskException("The task XML is invalid: " + e.getMessage());
		} catch (TransformerException e) {
			throw new FailedToSaveTaskException("The task XML is invalid: " + e.getMessage());
		}
	}
	
	/**
	 * Saves a task with data as a string
	 * @param taskWithData The task with data to save
	 * @return The task with data as a string
	 * @throws FailedToSaveTaskException
	 */
	@Override
	public String saveAsString(TaskWithData taskWithData) throws FailedToSaveTaskException {
		// Delegates entirely to TaskWithData, so the format of this string is defined there.
		return taskWithData.saveToXmlString();
	}
	
	/**
	 * Loads a task into an editor instance
	 * @param editor The editor to load to
	 * @param contents The contents of the task to be loaded
	 * @throws FailedToLoadTaskException
	 */
	@Override
	public void loadTask(TaskEditor editor, String contents) throws FailedToLoadTaskException {
		// Setters on the editor are called as each attribute is read, so a failure partway through
		// leaves the editor partly updated.
		Element taskInfo = loadAttributesFromXml(editor,contents);

		// This is null when TaskInfo has no Navigation element, and the null is passed to the
		// editor unchanged.
		FormNavigationHistory navigationHistory = loadNavigationHistory(taskInfo);
		
		try {
			editor.setNavigationHistory(navigationHistory);
		} catch (FailedToStoreNavigationHistoryException e) {
			// A failure to store the history is printed and loading carries on to the flags.
			e.printStackTrace();
		}
		
		// Flags are added to the task the editor holds, after the attributes have been set.
		processTaskFlags(editor.getTask(), taskInfo);

		navigationHistory = loadNavigationHistory(taskInfo);
	}

	/**
	 * Processes the task flags
	 * @param task The task to process the flags
	 * @param taskInfo The task info
	 */
	private void processTaskFlags(Task task, Element taskInfo) {
		// getElementsByTagName searches all descendants, so only the first Flags element anywhere
		// under TaskInfo is used.
		NodeList flags =taskInfo.getElementsByTagName("Flags");
		Element firstElement = (Element) flags.item(0);
		if (firstElement != null) {
			NodeList firstNameList = firstElement.getElementsByTagName("Flag");
			for (int nodeIndex = 0; nodeIndex < firstNameList.getLength(); nodeIndex++) {
				Element firstNameElement = (Element) firstNameList.item(nodeIndex);
				// Each Flag element under it, at any depth, becomes one TaskFlag added to the
				// task.
				task.addFlag(new TaskFlag(firstNameElement));
			}
		}
	}

	/**
	 * Loads attributes from the XML
	 * @param editor The editor to load to
	 * @param contents The contents of the file
	 * @return A XML element containing the attributes
	 * @throws InvalidTaskXmlException
	 */
	private Element loadAttributesFromXml(TaskEditor editor, String contents) {
		DocumentBuilder docBuilder;
		Element taskInfo;
		try {
			docBuilder = createDocumentBuilderFactory().newDocumentBuilder();
			Document doc = docBuilder.parse(new InputSource(new StringReader(contents)));
			// The first TaskInfo element anywhere in the document is taken. If there is none, the
			// getAttribute call below throws a NullPointerException, which these catch blocks do
			// not handle.
			taskInfo = (Element) doc.getElementsByTagName("TaskInfo").item(0);
			// This Task ID is the id from the queue.
			UUID taskId = UUID.fromString(taskInfo.getAttribute("taskId"));
			editor.setTaskQueueId(taskId);
			String user = taskInfo.getAttribute("userName");
			editor.setUserName(user);
			// UUID.fromString throws IllegalArgumentException for text not in UUID form. This
			// exception is not caught here and reaches the caller.
			UUID formTypeId  = UUID.fromString(taskInfo.getAttribute("formTypeId"));
			editor.setFormTypeId(formTypeId);
			String name = taskInfo.getAttribute("name");
			editor.setName(name);
			// The same pattern as in saveAsString; text in any other layout makes DateTime.parse
			// throw.
			DateTime createdAt = DateTime.parse(taskInfo.getAttribute("createdAt"), DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
			editor.setCreatedAt(createdAt);
			// valueOf needs the exact name of a TaskStatus constant and throws
			// IllegalArgumentException otherwise.
			TaskStatus taskStatus = TaskStatus.valueOf(taskInfo.getAttribute("status"));
			editor.setStatus(taskStatus);
			// parseBoolean yields true only for "true" in any letter case; any other text, such as
			// "yes", gives false.
			boolean isScheduled = Boolean.parseBoolean(taskInfo.getAttribute("isScheduled"));
			editor.setScheduled(isScheduled);
			boolean isMandatory = Boolean.parseBoolean(taskInfo.getAttribute("isMandatory"));
			editor.setMandatory(isMandatory);
		} catch (ParserConfigurationException e) {
			throw new InvalidTaskXmlException("The task XML is invalid:" + e.getMessage());
		} catch (SAXException e) {
			throw new InvalidTaskXmlException("The task XML is invalid:" + e.getMessage());
		} catch (IOException e) {
			throw new InvalidTaskXmlException("The task XML is invalid:" + e.getMessage());
		} catch (FailedToSaveTaskException e) {
			// Editor setters can throw FailedToSaveTaskException; it is converted here so that
			// this method declares no checked exceptions.
			throw new InvalidTaskXmlException("Error writing to task XML:" + e.getMessage());
		}
		return taskInfo;
	}

	/**
	 * Loads a navigation history from the XML
	 * @param taskInfo The XML element to extract the navigation histroy from
	 * @return A loaded navigation history
	 */
	private FormNavigationHistory loadNavigationHistory(Element taskInfo) {
		// Load Navigation
		FormNavigationHistory history;
		// This is the first Navigation descendant of TaskInfo, found at any depth.
		Element taskNavigation = (Element) taskInfo.getElementsByTagName("Navigation").item(0);
		if (taskNavigation != null) {
			history = new FormNavigationHistory();
			// The history fills itself from the element, so this class knows nothing of the
			// Navigation element's inner layout.
			history.loadFromXml(taskNavigation);
		} else {
			history = null;
		}
		return history;
	}

	@Override
	public String replacePropertyValueForTask(String contents, String key, String value) throws FailedToSaveTaskException {
		try {
			Document doc = createDocumentBuilderFactory().newDocumentBuilder().parse(new InputSource(new StringReader(contents)));
			Element taskInfo = (Element) doc.getElementsByTagName("TaskInfo").item(0);
			// If there is no TaskInfo element, the input string is returned unchanged.
			if (taskInfo != null) {
				// setAttribute replaces an existing value or adds the attribute. For example, key
				// "name" with value "Survey" yields name="Survey" on TaskInfo.
				taskInfo.setAttribute(key, value);
				// Unlike saveAsString, the whole document is serialised, so child elements such as
				// Flags and Navigation are kept.
				DOMSource domSource = new DOMSource(doc);
			    StringWriter writer = new StringWriter();
			    StreamResult result = new StreamResult( writer );
			    TransformerFactory factory = TransformerFactory.newInstance();
			    Transformer transformer;
				transformer = factory.newTransformer();
				transformer.transform( domSource, result );
			    contents = writer.toString();
			}
		} catch (IOException e) {
			// Each failure is rethrown with its cause attached.
			throw new FailedToSaveTaskException(e.getMessage(), e);
		} catch (TransformerConfigurationException e) {
			throw new FailedToSaveTaskException(e.getMessage(), e);				
		} catch (ParserConfigurationException e) {
			throw new FailedToSaveTaskException(e.getMessage(), e);
		} catch (SAXException e) {
			throw new FailedToSaveTaskException(e.getMessage(), e);
		} catch (TransformerException e) {
			throw new FailedToSaveTaskException(e.getMessage(), e);
		}
		return contents;
	}

	@Override
	public void setNavigationHistory(Task task, INavigationHistory navigationHistory) throws FailedToStoreNavigationHistoryException {
		try {
			File taskQueueFile = task.getTaskFilePath();
			// The task file is decrypted to XML text before it is parsed.
			String contents = EncryptedDataSerialiser.load(taskQueueFile);
			Document doc = createDocumentBuilderFactory().newDocumentBuilder().parse(new InputSource(new StringReader(contents)));
			Element taskInfo = (Element) doc.getElementsByTagName("TaskInfo").item(0);
			// Without a TaskInfo element, nothing is written and the file is left as it was.
			if (taskInfo != null) {
				// We need to replace the navigation if already there, otherwise add it
				Element taskNavigation = (Element) taskInfo.getElementsByTagName("Navigation").item(0);
				// The history written comes from the task itself and is cast to
				// FormNavigationHistory.
				FormNavigationHistory history = (FormNavigationHistory) task.getNavigationHistory();
				if (taskNavigation == null) {
					// saveToXml receives doc, so the node it builds belongs to this document and
					// can be appended without importing.
					taskInfo.appendChild(history.saveToXml(doc));
				} else {
					// Replacing the node keeps a single Navigation element, so repeated calls do
					// not pile up copies.
					taskInfo.replaceChild(history.saveToXml(doc), taskNavigation);
				}
				// Write the modified Task XML back to the task file
				DOMSource domSource = new DOMSource(doc);
			    StringWriter writer = new StringWriter();
			    StreamResult result = new StreamResult( writer );
			    TransformerFactory factory = TransformerFactory.newInstance();
			    Transformer transformer;
				transformer = factory.newTransformer();
				transformer.transform( domSource, result );
				// The updated XML is encrypted again and overwrites the same file it was read
				// from.
				EncryptedDataSerialiser.save(writer.toString(), taskQueueFile);
			}
		} catch (GeneralSecurityException e) {
			// Every failure, including decryption and authentication errors, is reported as this
			// one exception type with the cause's message.
			throw new FailedToStoreNavigationHistoryException("The task XML is invalid:" + e.getMessage());
		} catch (ParserConfigurationException e) {
			throw new FailedToStoreNavigationHistoryException("The task XML is invalid:" + e.getMessage());
		} catch (SAXException e) {
			throw new FailedToStoreNavigationHistoryException("The task XML is invalid:" + e.getMessage());
		} catch (IOException e) {
			throw new FailedToStoreNavigationHistoryException("The task XML is invalid:" + e.getMessage());
		} catch (TransformerConfigurationException e) {
			throw new FailedToStoreNavigationHistoryException("The task XML is invalid: " + e.getMessage());
		} catch (TransformerException e) {
			throw new FailedToStoreNavigationHistoryException("The task XML is invalid: " + e.getMessage());
		} catch (AuthenticationException e) {
			throw new FailedToStoreNavigationHistoryException("The task XML is invalid: " + e.getMessage());
		}
	}

	@Override
	public String getTaskWithDataAsString(TaskWithData taskWithData) throws FailedToSaveTaskException {
		// This produces the same output as saveAsString(TaskWithData).
		return taskWithData.saveToXmlString();
	}

	/**
	 * Loads the task from the string
	 * @param taskWithDataString The string to load
	 * @return A task with data loaded from the string
	 * @throws FailedToLoadTaskException
	 */
	@Override
	public TaskWithData loadTaskWithData(String taskWithDataString) throws FailedToLoadTaskException {
		Document taskDocument;
		TaskWithData taskWithData;
		try {
			taskDocument = createDocumentBuilderFactory().newDocumentBuilder().parse(new InputSource(new StringReader(taskWithDataString)));
			taskWithData = new TaskWithData();
			// The whole parsed document is handed over, and TaskWithData decides which elements it
			// reads.
			taskWithData.loadFromXml(taskDocument);
			return taskWithData;
		} catch (ParserConfigurationException e) {
			throw new FailedToLoadTaskException("The task XML is invalid:" + e.getMessage());
		} catch (SAXException e) {
			throw new FailedToLoadTaskException("The task XML is invalid:" + e.getMessage());
		} catch (IOException e) {
			throw new FailedToLoadTaskException("The task XML is invalid:" + e.getMessage());
		}
	}

	@Override
	public String getWorkingTaskAsString(WorkingTask workingTask) throws FailedToSaveTaskException {
		// Only the TaskWithData held by the working task is serialised.
		return workingTask.getTaskWithData().saveToXmlString();
	}

	@Override
	public TaskDataFormat getTaskDataFormat() {
		// Reports that strings from this storage are XML.
		return TaskDataFormat.Xml;
	}

	@Override
	public INavigationHistory createEmptyNavigationHistory() {
		// A new history with nothing loaded, of the same type that loadNavigationHistory builds.
		return new FormNavigationHistory();
	}
	
	private static final String _userDisplayAttributeName = "userDisplayName";
	private static final String _statusAttributeName = "status";
	private static final String _userAttributeName = "userName";
	/**
	 * This attribute holds the task's queue id, which loading passes to setTaskQueueId.
	 */
	private static final String _taskQueueIdAttributeName = "taskId";
	private static final String _formTypeIdAttributeName = "formTypeId";
	private static final String _isScheduledAttributeName = "isScheduled";
	private static final String _isMandatoryAttributeName = "isMandatory";
	private static final String _createdAtAttributeName = "createdAt";
	/**
	 * Root element of the task XML; loading, attribute replacement and navigation writes look it
	 * up by the literal "TaskInfo", which must stay equal to this value.
	 */
	private static final String _taskInfoElementName = "TaskInfo";
}
