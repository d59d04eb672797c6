/*
 * Loads a form definition by parsing the given file as an XML DOM and handing the document to
 * FullFormDefinition. Parser-configuration, XML and I/O failures are all rethrown as
 * UnknownFormException, with a localised message naming the file.
 */
package com.renvaro.selfservice;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.IFormManagementConfig;
import com.renvaro.business.forms.IFormDefinition;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.forms.structure.FullFormDefinition;
import com.renvaro.services.logging.LogSeverity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class FormManagementConfigNative implements IFormManagementConfig {

    @Override
    public IFormDefinition loadFormDefinition(File formDefinitionFile) throws IOException, UnknownFormException {
		// The stream is opened outside the try, so a missing file throws FileNotFoundException
		// straight to the caller, unwrapped and with no log entry.
		InputStream stream = new FileInputStream(formDefinitionFile);
		FullFormDefinition formDefinition = null;
		try {
			Document xmlDoc = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().parse(stream);
			formDefinition = new FullFormDefinition();
			formDefinition.loadFromXml(xmlDoc);
		} catch (ParserConfigurationException e) {
			throw new UnknownFormException(ApplicationBase.getGlobalContext()
					.getString(R.string.business_error_loading_form_definition_from_file, formDefinitionFile), e);
		} catch (SAXException e) {
			throw new UnknownFormException(ApplicationBase.getGlobalContext()
					.getString(R.string.business_error_loading_form_definition_from_file, formDefinitionFile), e);
		} catch (IOException e) {
			throw new UnknownFormException(ApplicationBase.getGlobalContext()
					.getString(R.string.business_error_loading_form_definition_from_file, formDefinitionFile), e);
		} finally {
			// Runs on failure too, so "Done loading" is logged for failed loads as well. It goes
			// to com.renvaro.utilities.EventLog, not the EventLog in this package.
			stream.close();
			com.renvaro.utilities.EventLog.addLogEntry(LogSeverity.Information, "Done loading form definition for " + formDefinitionFile);
		}
		// Reached only after a successful load, because every caught exception is rethrown.
		return formDefinition;
	}

	@Override
	public String getFormDefinitionFileExtension() {
		// The extension includes its leading dot.
		return ".form";
	}
}
