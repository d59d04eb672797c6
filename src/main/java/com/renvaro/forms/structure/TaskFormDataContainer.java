/*
 * Fills and saves a task's form data from DataItems XML. DataItem children are matched to form
 * items by name and type and take their value. GroupDataItem children are matched by name to
 * repeating group items and are either loaded whole or applied as changes, depending on whether
 * the call is an update. loadFromXml and mergeData load, update and updateData apply changes, and
 * getTaskDataXml writes each form item's saved value into a new DataItems element.
 */
package com.renvaro.forms.structure;

import com.renvaro.business.forms.ITask;
import com.renvaro.business.forms.dataitems.SimpleFormDataItem;
import com.renvaro.business.forms.exceptions.InvalidTaskXmlException;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.forms.formitems.formdataitems.GroupFormDataItem;
import com.renvaro.forms.formitems.utils.GroupFormDataUpdater;
import com.renvaro.services.taskqueue.TaskData;
import com.renvaro.utilities.EventLog;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class TaskFormDataContainer extends FormDataContainer {
	/**
	 * Creates a new <i>TaskFormDataContainer</i>.
	 *
	 * @param task The parent <i>Task</i> of the FormDataContainer.
	 */
	public TaskFormDataContainer(ITask task, boolean isNew)
			throws UnknownFormException, XmlPullParserException,
			IOException {

		// The task's form definition must be a FullFormDefinition; its form items are the ones
		// this container fills.
		super(
				(FullFormDefinition) task.getFormDefinition(),
				((FullFormDefinition) task.getFormDefinition())
						.getFormItems(), isNew);
		this.setTask(task);
	}

	/**
	 * Loads the Data Items from the passed xml element, then creates the
	 * formulas if the form definition contains any.
	 *
	 * @param dataItemsXml The xml element containing the data items.
	 * @param doNotGenerate Passed on when loading the group items.
	 */
	public void loadFromXml(Element dataItemsXml, boolean doNotGenerate) {
		this.loadData(dataItemsXml, false, doNotGenerate);

		// Formulas are created only after all values are loaded, and only when the definition has
		// an enabled Formula element.
		if (this.getFormDefinition().containsFormulas()) {
			this.createFormulas();
		}
	}

	/**
	 * Updates existing data with supplied data items.
	 *
	 * @param task The task data which the values are being read from.
	 */
	@Override
	public void updateData(TaskData task) {
		if (task == null) {
			throw new InvalidTaskXmlException("The task XML is null");
		}
		try {
			// Create a document builder that does not process DTDs or external entities
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
				// Not supported by every parser
			}
			factory.setExpandEntityReferences(false);
			DocumentBuilder db = factory.newDocumentBuilder();
			// Parse the task data
			InputSource source = new InputSource(new StringReader(task
					.getTaskData()));
			// Load the task data into the document
			Document doc = db.parse(source);
			// Get the DataItems element of the Xml Document
			Element data = (Element) doc.getElementsByTagName("DataItems")
					.item(0);

			// The task data must contain a DataItems element; the first one in document order is
			// applied as an update.
			this.update(data);
		} catch (ParserConfigurationException ex) {
			// Parser setup, parse and read failures all surface as InvalidTaskXmlException with
			// the cause's message appended.
			throw new InvalidTaskXmlException("The task XML is invalid:"
					+ ex.getMessage());
		} catch (SAXException ex) {
			throw new InvalidTaskXmlException("The task XML is invalid:"
					+ ex.getMessage());
		} catch (IOException ex) {
			throw new InvalidTaskXmlException("The task XML is invalid:"
					+ ex.getMessage());
		}

	}

	public void update(Element dataItemsXml) {
		this.loadData(dataItemsXml, true, false);
	}

	/**
	 * Same load as loadFromXml with generation allowed, but no formulas are created afterwards.
	 */
	public void mergeData(Element dataItemsXml) {
		this.loadData(dataItemsXml, false, false);
	}

	private void loadData(Element dataItemsXml, boolean update,
			boolean doNotGenerate) {
		// Only direct element children are visited, in document order. Any other element name
		// throws; an element named Note gives "Unexpected element 'Note' loading DataItems", after
		// earlier children have already been applied.
		for (int i = 0; i < dataItemsXml.getChildNodes()
				.getLength(); i++) {
			if (dataItemsXml.getChildNodes().item(i) instanceof Element) {
				Element dataItem = (Element) dataItemsXml.getChildNodes()
						.item(i);

				if (dataItem.getNodeName()
						.equals("DataItem")) {
					this.loadSimpleFormItem(dataItem, update);
				} else if (dataItem.getNodeName()
						.equals("GroupDataItem")) {
					if (update) {
						this.updateGroupFormItem(dataItem);
					} else {
						this.loadGroupFormItem(dataItem, doNotGenerate);
					}
				} else {
					throw new RuntimeException(
							String.format(
									"Unexpected element '%1$s' loading DataItems",
									dataItem.getNodeName()));
				}
			}
		}
	}

	private void loadGroupFormItem(Element groupItemsXml,
			boolean doNotGenerate) {
		GroupFormDataItem groupFormDataItem = new GroupFormDataItem();
		groupFormDataItem.loadFromXml(groupItemsXml);

		IGroupFormItem groupView = null;
		// Names must match exactly, case included, and the matched item must implement
		// IGroupFormItem; data whose name matches no form item is ignored.
		for (FormItem item : this.getFormItems()) {
			if (item.getName().equals(
					groupFormDataItem.getName())) {
				groupView = (IGroupFormItem) item;
				break;
			}
		}

		if (groupView != null) {
			groupFormDataItem.loadItemGroups(groupItemsXml, groupView,
					doNotGenerate);

			((FormItem) groupView).setValue(groupFormDataItem);
		}
	}

	private void updateGroupFormItem(Element groupItemsXml) {
		GroupFormDataUpdater groupFormDataUpdater = new GroupFormDataUpdater();
		// loadFromXml runs twice: first to read the name for the lookup, then with the matched
		// group item to work out the changes passed to updateValues.
		groupFormDataUpdater.loadFromXml(groupItemsXml);

		IGroupFormItem groupView = null;
		for (FormItem item : this.getFormItems()) {
			if (item.getName().equals(
					groupFormDataUpdater.getName())) {
				groupView = (IGroupFormItem) item;
				break;
			}
		}

		if (groupView != null) {
			groupFormDataUpdater.loadFromXml(groupItemsXml, groupView);

			groupView.updateValues(groupFormDataUpdater.getChanges());
		}
	}

	private void loadSimpleFormItem(Element simpleFormItemXml, boolean update) {
		SimpleFormDataItem simpleFormDataItem = new SimpleFormDataItem();
		simpleFormDataItem.loadFromXml(simpleFormItemXml);
		simpleFormDataItem.setUpdate(update);

		FormItem formItem = null;
		// A form item matches only when both its name and its underlying type name equal the
		// data's, so a value saved under another type is skipped.
		for (FormItem item : this.getFormItems()) {
			if (item.getName().equals(
					simpleFormDataItem.getName())
					&& item.getUnderlyingTypeName().equals(
							simpleFormDataItem.getTypeName())) {
				formItem = item;
				break;
			}
		}

		if (formItem != null) {
			// A failure to set one value is logged, and loading goes on with the next element.
			try {
				formItem.setValue(simpleFormDataItem);
			} catch (Exception ex) {
				EventLog.logException(ex,
						"Loading Task data: Error setting value of form item "
								+ formItem.getName());
			}
		}
	}

	@Override
	public Element getTaskDataXml() {
		Element taskData = null;
		try {
			// Each call builds a new document, and items are written in form item order.
			Document doc = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();
			taskData = doc.createElement("DataItems");
			for (FormItem item : this.getFormItems()) {
				taskData.appendChild(item
						.saveValue().saveToXml(doc));
			}

		} catch (ParserConfigurationException pce) {
			// A parser configuration failure is rethrown as an unchecked exception.
			throw new RuntimeException(pce);
		}

		return taskData;
	}

	@Override
	public Element getTaskDataXml(List<String> exclusionList) {
		Element newRule2 = null;
		try {
			Document doc = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();
			newRule2 = doc.createElement("DataItems");
			saveNamedFormItems(newRule2, exclusionList, this
					.getFormItems());
		} catch (ParserConfigurationException pce) {
			throw new RuntimeException(pce);
		}
		return newRule2;
	}
}
