package com.renvaro.business.referenceupdate;

import com.renvaro.services.referencedata.ArchiveManifestItem;

/**
 * Progress counts are boxed and nullable. Null means the count is not known, and the adjustments
 * below skip null counts.
 */
public class ReferenceUpdateProgressDetails
{
	private Long completedUpdateByteCount;
	private Integer completedUpdateFileCount;
	private Long currentTransferCompletedByteCount;
	private Long currentTransferTotalByteCount;
	private String currentFilename = null;
	private String message;
	private Long totalUpdateByteCount;
	private Integer totalUpdateFileCount;
	private Long totalBytesDownloaded;

	public ReferenceUpdateProgressDetails(String message)
	{
		this.message = message;
	}

	/**
	 * totalBytesDownloaded is not copied and stays null in the result.
	 */
	public ReferenceUpdateProgressDetails clone()
	{
		ReferenceUpdateProgressDetails result = new ReferenceUpdateProgressDetails(this.message);

		result.completedUpdateByteCount = this.completedUpdateByteCount;
		result.completedUpdateFileCount = this.completedUpdateFileCount;
		result.currentTransferCompletedByteCount = this.currentTransferCompletedByteCount;
		result.currentTransferTotalByteCount = this.currentTransferTotalByteCount;
		result.totalUpdateByteCount = this.totalUpdateByteCount;
		result.totalUpdateFileCount = this.totalUpdateFileCount;
		result.currentFilename = this.currentFilename;

		return result;
	}

	public String getMessage()
	{
		return this.message;
	}

	public void setMessage(String value)
	{
		this.message = value;
	}

	public Integer getTotalFileCount()
	{
		return this.totalUpdateFileCount;
	}
	
	public Integer getCompletedFileCount()
	{
		return this.completedUpdateFileCount;
	}
	
	/**
	 * Resets only the file counts to unknown. Byte counts are kept.
	 */
	public void clearFileCount()
	{
		this.completedUpdateFileCount = null;
		this.totalUpdateFileCount = null;
	}

	public void setTotalFileCount(int value)
	{
		this.totalUpdateFileCount = value;
	}
	
	public void setCompletedFileCount(int value)
	{
		this.completedUpdateFileCount = value;
	}

	public void setTotalByteCount(long value)
	{
		this.totalUpdateByteCount = value;
	}

	public Long getTotalByteCount()
	{
		return this.totalUpdateByteCount;
	}
	
	public void setCompletedByteCount(long value)
	{
		this.completedUpdateByteCount = value;
	}
	
	public Long getCompletedUpdateByteCount()
	{
		return this.completedUpdateByteCount;
	}
	
	public void setCurrentFileTotalByteCount(long value)
	{
		this.currentTransferTotalByteCount = value;
	}
	
	public void setCurrentFileCompletedByteCount(long value)
	{
		this.currentTransferCompletedByteCount = value;
	}
	
	public void setCurrentFilename(String value)
	{
		this.currentFilename = value;
	}
	
	public String getCurrentFilename()
	{
		return this.currentFilename;
	}
	
	public Long getTotalBytesDownloaded()
	{
		return this.totalBytesDownloaded;
	}
	
	public void setTotalBytesDownloaded(long value)
	{
		this.totalBytesDownloaded = value;
	}
	
	/**
	 * Attempt to correct the counts on an aborted archive download.
	 * @param download the archive download that was aborted
	 */
	public void handleAbortedArchiveAttempt(ArchiveFileDownload download)
	{
		ArchiveManifestItem item = download.getManifestItem();
		
		// Completed files only lose the archive itself. Its children are not added as completed.
		if (this.completedUpdateFileCount != null)
		{
			// Zip file counts as single file when counting what we are processing
			this.completedUpdateFileCount--;
		}
		
		if (this.totalUpdateFileCount != null)
		{
			// Zip file counts as single file when counting what we are processing
			this.totalUpdateFileCount--;
		}
		
		if (this.totalUpdateFileCount != null)
		{
			// Correct total file count by the number of subfiles to make up overall number
			// of files to process
			this.totalUpdateFileCount += item.getChildren().size();
		}
		
		if (this.totalUpdateByteCount != null)
		{
			// Remove total count of zipped file by transport size... 
			this.totalUpdateByteCount -= item.getTransportSize();
		}
		
		if (this.totalUpdateByteCount != null)
		{
			// ... and add on all unzipped contents real file size (from unarchived transport size)
			this.totalUpdateByteCount += item.getUnarchivedTransportSize();
		}
		
		if (this.completedUpdateByteCount != null)
		{
			// Remove total count of zipped file by transport size... 
			this.completedUpdateByteCount -= item.getTransportSize();
		}
		
		if (this.completedUpdateByteCount != null)
		{
			// ... and add on all unzipped contents real file size (from unarchived transport size)
			this.completedUpdateByteCount += item.getUnarchivedTransportSize();
		}
	}
}
