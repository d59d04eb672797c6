/*
 * Holds a task's payload: attachments, the raw content bytes, whether those bytes are
 * gzip-compressed, the payload format and an optional signature. On the wire the byte arrays
 * become Base64 strings and the format becomes its enum constant name, and setProperty converts
 * them back when a reply is parsed. After parsing, getTaskData turns the content into text,
 * decompressing it through GZip only when Compressed was true. The attachment list is described by
 * an AttachmentInfoCollectionSerializer object kept in each instance, rather than by a class.
 */
package com.renvaro.services.taskqueue;

import android.util.Base64;

import com.renvaro.common.GZip;
import com.renvaro.services.WcfSoapObject;

import java.io.IOException;
import java.util.Collection;
import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class TaskData extends WcfSoapObject {

    private static final String MappingName = "TaskData";

    private Collection<AttachmentInfo> _attachments = null;
    public Collection<AttachmentInfo> getAttachments() {
        return _attachments;
    }
    public void setAttachments(Collection<AttachmentInfo> value) {
        _attachments = value;
    }

    private byte[] _content = null;
    public byte[] getContent() {
        return _content;
    }
    public void setContent(byte[] value) {
        _content = value;
    }

    /**
     * Tells getTaskData whether _content holds gzip data. The flag and the bytes arrive as
     * separate properties and are not checked against each other.
     */
    private boolean _compressed = false;
    public boolean getCompressed() {
        return _compressed;
    }
    public void setCompressed(boolean value) {
        _compressed = value;
    }

    /**
     * Defaults to Xml, so an object built locally without setting a format sends Xml.
     */
    private TaskDataFormat _format = TaskDataFormat.Xml;
    public TaskDataFormat getFormat() {
        return _format;
    }
    public void setFormat(TaskDataFormat value) {
        _format = value;
    }

    /**
     * Optional: a null signature is written as a null property value.
     */
    private byte[] _signature = null;
    public byte[] getSignature() {
        return _signature;
    }
    public void setSignature(byte[] value) {
        _signature = value;
    }

    /**
     * The indices follow the alphabetical order of the element names. Signature is last at index
     * 4, which is why TaskDataV1's count of 4 leaves out only Signature.
     */
    private static final int _attachmentsIndex = 0;
    private static final String _attachmentsPropertyName = "Attachments";
    private static final int _compressedIndex = 1;
    private static final String _compressedPropertyName = "Compressed";
    private static final int _contentIndex = 2;
    private static final String _contentPropertyName = "Content";
    private static final int _formatIndex = 3;
    private static final String _formatPropertyName = "Format";
    private static final int _signatureIndex = 4;
    private static final String _signaturePropertyName = "Signature";
    private static final int _count = 5;
    /**
     * 0 is Base64.DEFAULT, shared by every encode and decode in this class.
     */
    private static final int _encodingFlags = 0;

    public TaskData() {
        super(MappingName);
    }

    /**
     * One serializer per TaskData instance; getPropertyInfo hands this object out as the type of
     * the attachments element.
     */
    private AttachmentInfoCollectionSerializer _attachmentsSerializer = new AttachmentInfoCollectionSerializer();

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case _attachmentsIndex:
                return _attachments;
            case _compressedIndex:
                return _compressed;
            case _contentIndex:
                return Base64.encodeToString(_content, _encodingFlags);
            case _formatIndex:
                // Writes the enum constant name, Xml or Json, which valueOf in setProperty reads
                // back.
                return _format.name();
            case _signatureIndex:
                return _signature == null ? null : Base64.encodeToString(_signature, _encodingFlags);
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case _attachmentsIndex:
                info.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                info.name = _attachmentsPropertyName;
                info.type = _attachmentsSerializer;
                break;
            case _compressedIndex:
                info.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                info.name = _compressedPropertyName;
                info.type = PropertyInfo.BOOLEAN_CLASS;
                break;
            case _contentIndex:
                info.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                info.name = _contentPropertyName;
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case _formatIndex:
                info.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                info.name = _formatPropertyName;
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case _signatureIndex:
                info.namespace = TaskQueueServiceClient.TaskQueueNamespace;
                info.name = _signaturePropertyName;
                info.type = PropertyInfo.STRING_CLASS;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case _attachmentsIndex:
                // The cast checks only that the value is a Collection. Generic element types are
                // erased, so the items themselves are not checked here.
                _attachments = (Collection<AttachmentInfo>) value;
                break;
            case _compressedIndex:
                _compressed = (Boolean) value;
                break;
            case _contentIndex:
                _content = Base64.decode((String) value, _encodingFlags);
                break;
            case _formatIndex:
                // valueOf is case-sensitive: only Xml and Json parse, and any other text throws
                // IllegalArgumentException.
                _format = TaskDataFormat.valueOf((String)value);
                break;
            case _signatureIndex:
                _signature = Base64.decode((String)value, _encodingFlags);
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Returns the payload as text. With Compressed true the bytes go through
     * GZip.getDecompressedString; otherwise new String decodes them with the platform default
     * charset. In this method, IOException can only come from the GZip path.
     */
    public String getTaskData() throws IOException {
        // if data is compressed then decompress it
        return _compressed ? GZip.getDecompressedString(_content) : new String(_content);
    }

    /**
     * Five properties, indices 0 to 4.
     */
    @Override
    public int getPropertyCount() {
        return _count;
    }
}
