/*
 * Holds one user message and stores it as an encrypted JSON file in the messaging directory, named
 * by its id plus the .message extension. A Message is built in one of two ways: from an id and
 * status, as an empty placeholder, or by reading such a file, where the id comes from the file
 * name and the other fields from the JSON. save writes every field except the id back to that same
 * path, and delete removes the file. getSentAtText turns the send time into a short display
 * string, relative to today.
 */
package com.renvaro.business.messaging;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.AuthenticationException;
import com.renvaro.business.EncryptedDataSerialiser;
import com.renvaro.common.DateTimeUtility;
import com.renvaro.common.StringUtility;
import com.renvaro.services.messaging.MessageRecipientStatus;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.json.JSONException;
import org.json.JSONObject;

public class Message {
	/**
	 * Joined to the id as id.message for both save and delete.
	 */
	public static final String FileExtension = "message";
	
	private UUID _id;
	private MessageRecipientStatus _status;
	private DateTime _sentAt;
	private String _to;
	private String _from;
	private String _subject;
	private String _content;
	
	public UUID getId() {
		return _id;
	}
	
	public void setId(UUID value) {
		_id = value;
	}
	
	public MessageRecipientStatus getStatus() {
		return _status;
	}
	
	public void setStatus(MessageRecipientStatus value) {
		_status = value;
	}
	
	public DateTime getSentAt() {
		return _sentAt;
	}
	
	public void setSentAt(DateTime value) {
		_sentAt = value;
	}
	
	public String getTo() {
		return _to;
	}
	
	public void setTo(String value) {
		_to = value;
	}
	
	public String getFrom() {
		return _from;
	}
	
	public void setFrom(String value) {
		_from = value;
	}
	
	public String getSubject() {
		return _subject;
	}
	
	public void setSubject(String value) {
		_subject = value;
	}
	
	public String getContent() {
		return _content;
	}
	
	public void setContent(String value) {
		_content = value;
	}
	
	/**
	 * Placeholder form, for ids the server has reported before their content is fetched; sentAt
	 * and the text fields stay null.
	 */
	public Message(UUID id, MessageRecipientStatus status) {
		_id = id;
		_status = status;
	}
	
	/**
	 * UUID.fromString throws IllegalArgumentException if the part of the file name before the last
	 * dot is not a UUID.
	 */
	public Message(File file)
			throws IOException, JSONException,
			GeneralSecurityException, AuthenticationException {
		_id = UUID.fromString(StringUtility.substringBeforeLast(file.getName(), '.'));
		this.loadFromJsonString(EncryptedDataSerialiser.load(file));
	}
	
	private String saveToJsonString() throws JSONException, JsonProcessingException {
		JSONObject json = new JSONObject();
		// Status is written with toString and read back with valueOf, so the two must agree on the
		// enum constant name; a null status throws here.
		json.put("Status", _status.toString());
		// A null sentAt is put as null, which org.json treats as removing the key, so a
		// placeholder is saved without SentAt.
		json.put("SentAt", _sentAt != null ? _sentAt.toString("yyyy/MM/dd HH:mm:ss") : null);
		json.put("To", _to);
		json.put("From", _from);
		json.put("Subject", _subject);
		json.put("Content", _content);
		return ApplicationBase.getJSONMapper().writerWithDefaultPrettyPrinter().writeValueAsString(json);
	}
	
	public void save() throws IOException, GeneralSecurityException, JSONException {
		EncryptedDataSerialiser.save(
				saveToJsonString(),
				new File(MessagingManager.getMessagingDirectory(), _id.toString() + "." + FileExtension));
	}
	
	private void loadFromJsonString(String jsonString) throws
			JSONException, JsonParseException, JsonMappingException, IOException {
		JSONObject jsonObject = ApplicationBase.getJSONMapper().readValue(jsonString, JSONObject.class);
		// optString gives an empty string for a missing key, and valueOf then throws, so a file
		// without Status fails to load.
		_status = MessageRecipientStatus.valueOf(jsonObject.optString("Status"));
		_sentAt = DateTimeUtility.fromJson(jsonObject, "SentAt", "yyyy/MM/dd HH:mm:ss");
		_to = jsonObject.optString("To");
		_from = jsonObject.optString("From");
		_subject = jsonObject.optString("Subject");
		_content = jsonObject.optString("Content");
	}
	
	public String getSentAtText() {
		// Needs a non-null sentAt. Days are counted between the two dates at midnight and made
		// positive, so a future time is treated like a past one.
		LocalDate sentAtDate = getSentAt().toLocalDate();
		LocalDate currentDate = DateTime.now().toLocalDate();
		Days days = Days.daysBetween(sentAtDate.toDateMidnight(), currentDate.toDateMidnight());
		if (days.getDays() < 0) {
			days = days.multipliedBy(-1);
		}
		
		String text = null;
		// The same calendar day gives hour and minute only. Sent three days ago gives days = 3,
		// under seven, so weekday plus time. Sent eight days ago gives day, short month and year.
		if (sentAtDate.compareTo(currentDate) == 0) {
			text = getSentAt().toLocalTime().toString("HH:mm");
		}
		else if (days.isLessThan(Days.SEVEN)) {
			text = getSentAt().toString("E HH:mm");
		}
		else {
			text = sentAtDate.toString("d MMM yyyy");
		}
		return text;
	}
	
	/**
	 * Deletes only the file; the manager removes the map entry itself before calling this.
	 */
	public void delete() {
		File messageFile = new File(MessagingManager.getMessagingDirectory(), _id.toString() + "." + FileExtension);
		messageFile.delete();
	}
}
