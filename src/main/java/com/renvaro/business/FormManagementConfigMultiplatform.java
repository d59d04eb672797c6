/*
 * Loads a form definition from a file by pulling the first Form element out of its text and
 * parsing it as XML into a BasicFormDefinition. Lines are read and joined until a line containing
 * the closing script tag or the end of the file, so the Form element must appear at or before that
 * line. Parser, SAX and I/O failures inside the try are all rethrown as UnknownFormException with
 * a localized message naming the file.
 */
package com.renvaro.business;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.forms.BasicFormDefinition;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FormManagementConfigMultiplatform implements IFormManagementConfig {

    @Override
    public BasicFormDefinition loadFormDefinition(File file) throws IOException, UnknownFormException {
        BasicFormDefinition fd = new BasicFormDefinition();
        // Opened before the try, so a missing file throws FileNotFoundException straight to the
        // caller instead of UnknownFormException.
        BufferedReader reader = new BufferedReader(new FileReader(file));
        StringBuilder formXml = new StringBuilder();
        String line;

        try {
            do {
                line = reader.readLine();
                if (line == null) {
                    break;
                }
                // Lines are joined with no line break between them.
                formXml.append(line);
            } while (!line.contains("</script>"));

            // Keeps the text from the first "<Form" through the end of the next "</Form>", which
            // is 7 characters long. If "</Form>" is absent, only 6 characters are kept and parsing
            // fails with a SAXException. If "<Form" is absent, a SAXException is thrown as well.
            int formStart = formXml.indexOf("<Form");
            if (formStart < 0) {
                throw new SAXException("No <Form element found");
            }
            String formString = formXml.substring(formStart);

            formString = formString.substring(0, formString.indexOf("</Form>") + 7);

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Refuse external entities where the parser supports switching them off
            try {
                // These are the standard SAX feature names for general and parameter external
                // entities.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // Parser without these features; it does not resolve external entities
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document xmlDoc = db.parse(new InputSource(new StringReader(formString)));

            // Reached only when the fragment parsed, so fd is filled only from a complete
            // document.
            fd.loadFromXml(xmlDoc);
        } catch (ParserConfigurationException e) {
            throw new UnknownFormException(ApplicationBase.getGlobalContext().getString(R.string.business_error_loading_form_definition_from_file, file), e);
        } catch (SAXException e) {
            throw new UnknownFormException(ApplicationBase.getGlobalContext().getString(R.string.business_error_loading_form_definition_from_file, file), e);
        } catch (IOException e) {
            throw new UnknownFormException(ApplicationBase.getGlobalContext().getString(R.string.business_error_loading_form_definition_from_file, file), e);
        } finally {
            // Closing and logging run on success and failure alike; an IOException from close here
            // is not wrapped.
            reader.close();
            EventLog.addLogEntry(LogSeverity.Information, "Done loading form definition for " + file);
        }

        return fd;
    }

    @Override
    public String getFormDefinitionFileExtension() {
        // Includes the leading dot.
        return ".htmlform";
    }
}
