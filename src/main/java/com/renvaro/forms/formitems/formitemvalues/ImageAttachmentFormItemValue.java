package com.renvaro.forms.formitems.formitemvalues;

import com.renvaro.business.forms.Attachment;
import com.renvaro.business.forms.ITask;

import org.joda.time.DateTime;

/**
 * Represents an attachment for an image form item
 */
public class ImageAttachmentFormItemValue extends AttachmentFormItemValue {

    private DateTime _takenAt;

    /**
     * Time the attachment was taken
     */
    public DateTime getTakenAt() {
        return this._takenAt;
    }

    public void setTakenAt(DateTime value) {
        _takenAt = value;
    }

    /**
     * True if the attachment has been taken
     */
    public boolean isTaken() {
        // An image counts as taken only once a time is set; a null time means not taken.
        return _takenAt != null;
    }

    /**
     * Represents an attachment in an image form item
     *
     * @param task         Task
     * @param attachmentId Attachment id
     * @param takenAt      The date and time the attachment was taken
     */
    public ImageAttachmentFormItemValue(ITask task, int attachmentId, DateTime takenAt) {
        super(task, attachmentId);

        // The time is kept only when the task gave back an attachment for the id; otherwise
        // takenAt stays null and isTaken() is false.
        if (getAttachment() != null) {
            setTakenAt(takenAt);
        }
    }

    /**
     * Represents an attachment for an image form item
     *
     * @param attachment The attachment
     */
    public ImageAttachmentFormItemValue(Attachment attachment) {
        super(attachment);

        // A directly supplied attachment is stamped with the current time, so it counts as taken
        // at once.
        if (getAttachment() != null) {
            setTakenAt(DateTime.now());
        }
    }
}
