/*
 * Holds one task attachment whose bytes live in a file. Its id and file path are read from and
 * written to XML or JSON. Content is loaded from the file on first request and then cached.
 * Writing content stores it Base64-encoded through EncryptedDataSerialiser, and reading decodes
 * that form, falling back to the file's raw bytes if loading or decoding fails. Set the file, by
 * setFile or a load method, before using content, saving or delete.
 */
package com.renvaro.business.forms;

import android.util.Base64;

import com.renvaro.business.AuthenticationException;
import com.renvaro.business.EncryptedDataSerialiser;
import com.renvaro.common.FileUtility;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Attachment
{

    /**
     * Returns the cached bytes when present. Otherwise, with a file set, it decodes the Base64
     * text loaded from that file; with no file it returns null. Any exception from loading or
     * decoding is logged and replaced by a plain byte read, whose own IOException propagates.
     */
    public byte[] getContent() throws IOException, GeneralSecurityException, AuthenticationException {
        if (_content == null)
        {
            if (_file != null) {
                try {
                    String encryptedString = EncryptedDataSerialiser.load(_file);
                    byte[] encryptedContent = Base64.decode(encryptedString, Base64.DEFAULT);
                    _content = encryptedContent;
                } catch (Exception ex) {
                    EventLog.logException(LogSeverity.Error, ex, "Error decrypting image file");
                    // Fall back to reading the file as plain bytes
                    _content = FileUtility.readAllBytes(_file);
                }

            }
        }

        return _content;
    }

    public void setContent(byte[] value) throws IOException, GeneralSecurityException {
        // Null content or no file makes this a no-op, so both the cache and the file stay as they
        // were.
        if (value != null && _file != null) {
            _content = value;
            EncryptedDataSerialiser.save(Base64.encodeToString(value, Base64.DEFAULT), _file);
        }
    }

    public void delete() {
        // _file must be set here, or the exists call throws a NullPointerException.
        if (_file.exists()) {
            EventLog.addLogEntry(LogSeverity.Information, String.format("Deleting task attachment %1$s (Id %2$d)", _file.getPath(), _id));
            _file.delete();
        } else {
            EventLog.addLogEntry(LogSeverity.Warning, String.format("Cannot delete task attachment %1$s (Id %2$d) because the file does not exist", _file.getPath(), _id));
        }
    }

    public int getId() {
        return _id;
    }

    private int _id;

    public File getFile() {
        return _file;
    }

    public void setFile(File value) {
        _file = value;
    }

    private File _file;
    private byte[] _content;

    public static final String AttachmentIdAttributeName = "attachmentId";
    private static final String _fileNameAttributeName = "fileName";

    public Attachment()
    {
    }

    public Attachment(int id)
    {
        this._id = id;
    }

    public void loadFromXml(Element element) {
        // A missing or non-numeric id attribute makes parseInt throw NumberFormatException.
        _id = Integer.parseInt(element.getAttribute("id"));
        String fileName = element.getAttribute(_fileNameAttributeName);
        if (!StringUtility.isNullOrEmpty(fileName))
        {
            _file = new File(fileName);
            // A bare name has no parent directory, so getName equals getPath. For example
            // "photo.jpg" is rejected, while "att/photo.jpg" (name "photo.jpg") is accepted.
            if (_file.getName().equals(_file.getPath()))
            {
                throw new IllegalStateException("The file name does not contain any path information.");
            }
        }
    }


    public Element saveToXml(Document doc) {
        Element element = doc.createElement("Attachment");
        element.setAttribute("id", Integer.toString(this._id));
        element.setAttribute(_fileNameAttributeName, this._file.getPath());
        return element;
    }

    public boolean hasContent()
	{
        return _file != null && _file.exists();

    }

    public JSONObject saveToJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", _id);
        json.put(_fileNameAttributeName, _file.getPath());
        return json;
    }

    public void loadFromJson(JSONObject jsonObject){
        // optInt yields 0 when the id is missing or not numeric, whereas the XML path throws. A
        // JSON null or empty file name leaves any current _file unchanged.
        _id = jsonObject.optInt("id");
        String fileName = jsonObject.isNull(_fileNameAttributeName) ? null : jsonObject.optString(_fileNameAttributeName);
        if (!StringUtility.isNullOrEmpty(fileName))
        {
            _file = new File(fileName);
            if (_file.getName().equals(_file.getPath())){
                throw new IllegalStateException("The file name does not contain any path information.");
            }
        }
    }
}
