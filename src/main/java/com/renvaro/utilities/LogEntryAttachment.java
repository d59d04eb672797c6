/*
 * Holds one line of the attachments index that EventLog.getLogEntryAttachments reads back: the log
 * entry id, the attached file's original name and the name of its copy in the log directory.
 */
package com.renvaro.utilities;

public class LogEntryAttachment
{
	private String _logEntryId;
	private String _originalFileName;
	/**
	 * EventLog names each copy as the entry id, a dot and the attachment's three-digit index, so
	 * the third attachment ends in ".002".
	 */
	private String _attachmentFileName;
	
	public LogEntryAttachment()
	{
	}
	
	public String getLogEntryId()
	{
		return _logEntryId;
	}

	public void setLogEntryId(final String logEntryId)
	{
		_logEntryId = logEntryId;
	}

	public String getOriginalFileName()
	{
		return _originalFileName;
	}

	public void setOriginalFileName(final String originalFileName)
	{
		_originalFileName = originalFileName;
	}

	public String getAttachmentFileName()
	{
		return _attachmentFileName;
	}
	
	public void setAttachmentFileName(final String attachmentFileName)
	{
		_attachmentFileName = attachmentFileName;
	}
}
