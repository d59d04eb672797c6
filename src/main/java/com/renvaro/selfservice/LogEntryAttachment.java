/*
 * Holds one parsed row of an attachments file: the entry id, the attached file's original name,
 * and the name of its stored copy.
 */
package com.renvaro.selfservice;

public class LogEntryAttachment {
	
	
	private String _logEntryId;
	
	public String getLogEntryId() {
		return _logEntryId;
	}

	public void setLogEntryId(String value) {
		_logEntryId = value;
	}
	
	
	private String _originalFileName;
	
	public String getOriginalFileName() {
		return _originalFileName;
	}

	public void setOriginalFileName(String value) {
		_originalFileName = value;
	}
	
	
	private String _attachmentFileName;
	
	public String getAttachmentFileName() {
		return _attachmentFileName;
	}

	public void setAttachmentFileName(String value) {
		_attachmentFileName = value;
	}

}
