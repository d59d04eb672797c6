package com.renvaro.forms.formitems.formitemvalues;

import com.renvaro.business.forms.Attachment;
import com.renvaro.business.forms.ITask;
import com.renvaro.common.Guard;

/**
 * Attachment form item value
 */
public abstract class AttachmentFormItemValue {

    private Attachment _attachment;

    /**
     * Gets the attachment.
     *
     * @return The attachment.
     */
    public Attachment getAttachment() {
        return this._attachment;
    }

    /**
     * Attachment form item value
     *
     * @param task         Task
     * @param attachmentId Attachment id
     */
    public AttachmentFormItemValue(ITask task, int attachmentId) {
        // Unlike the other constructor, whatever the task returns for this id is stored without a
        // null guard, so subclasses test getAttachment() before relying on it.
        _attachment = task.getAttachment(attachmentId);
    }

    /**
     * Attachment form item value
     *
     * @param attachment The attachment
     */
    public AttachmentFormItemValue(Attachment attachment) {
        // A null attachment is rejected through Guard before it is stored.
        Guard.argumentNotNull(attachment, "attachment");
        _attachment = attachment;
    }
}
