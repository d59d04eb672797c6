/*
 * Models one message (attachments, content, sender, recipient, id, sent time, recipient status,
 * subject) and exposes it to SOAP marshalling through index-based property access. getProperty,
 * getPropertyInfo and setProperty each map indices 0 to 7 to the same fields, and getPropertyCount
 * bounds the range at 8. For each index the serializer takes the name and type from
 * getPropertyInfo, then reads or writes the value. Id, sent time and status are sent as strings
 * and parsed back on the way in, while attachments pass as a collection handled by a per-instance
 * attachment serializer.
 */
package com.renvaro.services.messaging;

import com.renvaro.common.UUIDUtility;
import com.renvaro.services.WcfSoapObject;

import java.util.Collection;
import java.util.Hashtable;
import java.util.UUID;

import org.joda.time.DateTime;
import org.ksoap2.repackage.serialization.PropertyInfo;

public class UserMessage extends WcfSoapObject {
    /**
     * Element name passed to the base constructor, and reused as the item name by
     * UserMessageCollection and UserMessageCollectionSerializer.
     */
    static final String Name = "UserMessage";
    public static final String Namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Messaging";
    private static final String _attachmentsPropertyName = "Attachments";
    /**
     * The switches below use literal case labels that match these indices, so renumbering a
     * property means changing all three switches and getPropertyCount together.
     */
    private static final int _attachmentsIndex = 0;
    private static final String _contentPropertyName = "Content";
    private static final int _contentIndex = 1;
    private static final String _fromPropertyName = "From";
    private static final int _fromIndex = 2;
    private static final String _idPropertyName = "Id";
    private static final int _idIndex = 3;
    private static final String _sentAtPropertyName = "SentAt";
    private static final int _sentAtIndex = 4;
    private static final String _statusPropertyName = "Status";
    private static final int _statusIndex = 5;
    private static final String _subjectPropertyName = "Subject";
    private static final int _subjectIndex = 6;
    private static final String _toPropertyName = "To";
    private static final int _toIndex = 7;
    private static final int _count = 8;
    /**
     * Created in the constructor and returned as the PropertyInfo type for index 0, so attachments
     * are marshalled through it instead of being treated as a string.
     */
    private MessageAttachmentCollectionSerializer _attachmentsSerializer;
    private Collection<MessageAttachment> _attachments;
    private String _content;
    private String _from;
    private UUID _id;
    private DateTime _sentAt;
    private MessageRecipientStatus _status;
    private String _subject;
    private String _to;

    public UserMessage() {
        super(Name);
        this._attachmentsSerializer = new MessageAttachmentCollectionSerializer("Attachments");
    }

    public UUID getId() {
        return this._id;
    }

    public void setId(UUID id) {
        this._id = id;
    }

    public MessageRecipientStatus getStatus() {
        return this._status;
    }

    public void setStatus(MessageRecipientStatus value) {
        this._status = value;
    }

    public DateTime getSentAt() {
        return this._sentAt;
    }

    public void setSentAt(DateTime value) {
        this._sentAt = value;
    }

    public String getTo() {
        return this._to;
    }

    public void setTo(String to) {
        this._to = to;
    }

    public String getFrom() {
        return this._from;
    }

    public void setFrom(String from) {
        this._from = from;
    }

    public String getSubject() {
        return this._subject;
    }

    public void setSubject(String subject) {
        this._subject = subject;
    }

    public String getContent() {
        return this._content;
    }

    public void setContent(String content) {
        this._content = content;
    }

    public Collection<MessageAttachment> getAttachments() {
        return this._attachments;
    }

    public void setAttachments(Collection<MessageAttachment> attachments) {
        this._attachments = attachments;
    }

    /**
     * Returns the wire value for index i: index 3 is the id text from UUIDUtility, index 4 is
     * Joda's ISO-8601 text of _sentAt, and index 5 is the enum constant name. _sentAt and _status
     * must be set first, because toString() and name() on null throw NullPointerException. Any
     * index outside 0..7 throws IndexOutOfBoundsException.
     */
    public Object getProperty(int i) {
        switch (i) {
            case 0:
                return this._attachments;
            case 1:
                return this._content;
            case 2:
                return this._from;
            case 3:
                return UUIDUtility.convertToString(this._id);
            case 4:
                return this._sentAt.toString();
            case 5:
                return this._status.name();
            case 6:
                return this._subject;
            case 7:
                return this._to;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Every index except 0 is typed as a string, which matches the string values getProperty
     * returns for those indices. The hashtable argument is never read.
     */
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        switch (i) {
            case 0:
                propertyInfo.name = "Attachments";
                propertyInfo.type = this._attachmentsSerializer;
                return;
            case 1:
                propertyInfo.name = "Content";
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                return;
            case 2:
                propertyInfo.name = "From";
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                return;
            case 3:
                propertyInfo.name = "Id";
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                return;
            case 4:
                propertyInfo.name = "SentAt";
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                return;
            case 5:
                propertyInfo.name = "Status";
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                return;
            case 6:
                propertyInfo.name = "Subject";
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                return;
            case 7:
                propertyInfo.name = "To";
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                return;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Parses incoming values by index, reversing getProperty. Index 3 throws
     * IllegalArgumentException if the UUID text is malformed, and index 5 throws the same unless
     * the text exactly matches a MessageRecipientStatus constant name. Index 4 goes through
     * DateTime.parse, so text written by getProperty parses back. Index 0 casts to Collection and
     * throws ClassCastException for any other type.
     */
    public void setProperty(int i, Object obj) {
        switch (i) {
            case 0:
                this._attachments = (Collection) obj;
                return;
            case 1:
                this._content = (String) obj;
                return;
            case 2:
                this._from = (String) obj;
                return;
            case 3:
                this._id = UUID.fromString((String) obj);
                return;
            case 4:
                this._sentAt = DateTime.parse((String) obj);
                return;
            case 5:
                this._status = MessageRecipientStatus.valueOf((String) obj);
                return;
            case 6:
                this._subject = (String) obj;
                return;
            case 7:
                this._to = (String) obj;
                return;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Must equal the number of cases in each switch; a larger count would lead to a request for an
     * index that throws IndexOutOfBoundsException.
     */
    public int getPropertyCount() {
        return 8;
    }
}
