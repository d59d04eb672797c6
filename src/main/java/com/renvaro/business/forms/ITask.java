/*
 * Contract for a task built on a form. It covers identity, form type, owning user, creation time,
 * and whether the task is a sub-task, scheduled or mandatory. It also covers XML output, adding,
 * looking up and deleting attachments, and access to the form definition and environment.
 * getFormDefinition may fail with UnknownFormException or with parse and I/O errors.
 */
package com.renvaro.business.forms;

import com.renvaro.business.forms.exceptions.UnknownFormException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.UUID;

import org.joda.time.DateTime;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParserException;

public interface ITask {

    void deleteAttachment(int attachmentId);

    void delete();

    UUID getFormTypeId();

    String getFormTypeName();

    UUID getId();

    String getUserName();

    Element createTaskXml(Element xmlDoc);

    Attachment addAttachment(byte[] content) throws IOException, GeneralSecurityException;

    Attachment getAttachment(int id);

    boolean getIsSubTask();

    boolean getIsScheduled();

    IFormDefinition getFormDefinition() throws UnknownFormException, XmlPullParserException, IOException;

    ITaskEnvironment getEnvironment();

    DateTime getCreatedAt();

    boolean isMandatory();
}
