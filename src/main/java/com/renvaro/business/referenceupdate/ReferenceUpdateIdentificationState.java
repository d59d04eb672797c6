/*
 * Works out which reference-data files need updating and records them before they are downloaded,
 * as one state of a reference update. process prepares the downloads directory by creating it or
 * deleting an old Manifest.xml, and refreshes the working directory when the integrity check asks
 * for it. getUpdates then sends the list of files on the device to the server and drops returned
 * items that the file filters exclude. The remaining items are written to Manifest.xml, passed to
 * the file manager, and then become the retrieval state. If no items remain, the update moves to
 * the deployed state; cancellation, retryable errors and failures each set their own state.
 */
package com.renvaro.business.referenceupdate;

import android.util.Xml;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.business.comms.RequestReferenceUpdatesCommsRequest;
import com.renvaro.common.FileUtility;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.referencedata.ManifestItem;
import com.renvaro.services.referencedata.ReferenceUpdateFile;
import com.renvaro.utilities.EventLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

final class ReferenceUpdateIdentificationState extends ReferenceUpdateState
{
	private static final String _tag = "ReferenceUpdate.IdentificationState"; //$NON-NLS-1$
	/**
	 * Built on first use from the downloads directory and then shared by all instances, so a later
	 * change to that directory is not picked up.
	 */
	private static File _manifestFile;
	private static final String _manifestFileName = "Manifest.xml"; //$NON-NLS-1$
	/**
	 * Element and attribute names of the manifest XML; they are package-visible so other code in
	 * the package can refer to the same names.
	 */
	static final String ActionAttributeName = "action"; //$NON-NLS-1$
	static final String ChecksumAttributeName = "checksum"; //$NON-NLS-1$
	static final String CompressedAttributeName = "compressed"; //$NON-NLS-1$
	static final String FileNameAttributeName = "fileName"; //$NON-NLS-1$
	static final String FileSizeAttributeName = "fileSize"; //$NON-NLS-1$
	static final String FileTypeAttributeName = "fileType"; //$NON-NLS-1$
	static final String ManifestElementName = "Manifest"; //$NON-NLS-1$
	static final String ManifestItemElementName = "ManifestItem"; //$NON-NLS-1$
	static final String TransportSizeAttributeName = "transportSize"; //$NON-NLS-1$
	private static String _platform = "Android"; //$NON-NLS-1$
	private String _description;

	/**
	 * Loads the localised text once per instance and caches it; a null or empty cached value makes
	 * it read the resource again.
	 */
	public String getDescription()
	{
		if (StringUtility.isNullOrEmpty(this._description))
		{
			this._description =
					ApplicationBase.getGlobalContext().getString(R.string.business_identifying_updates);
		}

		return this._description;
	}

	private static File getManifestFile()
	{
		if (ReferenceUpdateIdentificationState._manifestFile == null)
		{
			ReferenceUpdateIdentificationState._manifestFile =
					new File(ReferenceUpdate.getDownloadsDirectory(),
							ReferenceUpdateIdentificationState._manifestFileName);
		}

		return ReferenceUpdateIdentificationState._manifestFile;
	}

	/**
	 * Every Throwable, including one thrown by getUpdates, is turned into a failed state.
	 * super.process is then called with whichever state was set.
	 */
	public boolean process(ReferenceUpdate update)
	{
		try
		{
			if (ReferenceUpdate.getDownloadsDirectory().exists())
			{
				// Removes the manifest from an earlier pass, so a manifest file exists only if
				// items survive filtering this time.
				if (ReferenceUpdateIdentificationState.getManifestFile().exists())
				{
					ReferenceUpdateIdentificationState.getManifestFile().delete();
				}
			}
			else
			{
				// mkdir creates only the last directory level, so its parent must already exist.
				ReferenceUpdate.getDownloadsDirectory().mkdir();
			}
			
			if (ReferenceDataIntegrityUtils.isDirectoryRefreshRequired())
			{
				ReferenceDataIntegrityUtils.refreshWorkingDirectory();

			}

			this.getUpdates(update);

		}
		catch (Throwable e)
		{
			update.setState(new ReferenceUpdateFailedState(
					R.string.business_error_identifying_reference_update_files, e, this));
		}

		return super.process(update);
	}

	private void getUpdates(ReferenceUpdate update) throws IllegalArgumentException,
			IllegalStateException, IOException
	{
		List<ReferenceUpdateFile> filesOnDevice = update.getReferenceFileManager().getFilesOnDevice();
		RequestReferenceUpdatesCommsRequest request = new RequestReferenceUpdatesCommsRequest(_platform, filesOnDevice);

		try
		{
			// The outcome is checked in a fixed order: cancelled first, so a cancelled request is
			// never processed as a success, then succeeded, then retryable, and otherwise failure.
			CommsScheduler.Instance.send(request);

			if (request.getCancelled())
			{
				update.setState(new ReferenceUpdateCancelledState());
			}
			else if (request.getSucceeded())
			{
				List<ReferenceUpdateFileFilter> fileFilters = update.getFileManager().getFileFilters();
				// Filtering works on a copy, so removing items does not change the list the
				// request holds.
				List<ManifestItem> updates = new ArrayList<ManifestItem>(request.getUpdates());
				
				int currentItem = 0;
				// The index moves forward only when an item is kept, because a removal shifts the
				// next item into the same slot. For example, with [a,b,c] and b rejected at index
				// 1, the list becomes [a,c] and c is checked next at index 1.
				while (currentItem < updates.size())
				{
					boolean reject = false;
					ManifestItem mi = updates.get(currentItem);
					String fileExtension = FileUtility.getExtension(mi.getFileName());

					// With no filters every item is kept. Otherwise an item is dropped as soon as
					// any accept filter does not accept it or any reject filter rejects it.
					if (fileFilters.size() > 0)
					{
						for (ReferenceUpdateFileFilter fileFilter : fileFilters)
						{
							if (fileFilter.isAcceptFilter() && !fileFilter.acceptsType(mi.getFileType(), fileExtension))
							{
								// This file filter does not accept this type of file - discard it
								reject = true;
								break;
							}
							
							if (fileFilter.isRejectFilter() && fileFilter.rejectsType(mi.getFileType(), fileExtension))
							{
								// This file filter rejects this type of file - discard it
								reject = true;
								break;
							}
						}
					}
					
					if (reject)
					{
						// Reject - remove & continue
						updates.remove(currentItem);
					}
					else
					{
						currentItem++;
					}
				}
				
				this.processManifestItems(update, updates);
			}
			else if (request.getCanRetry())
			{
				// Retryable communication errors are passed to the update together with this
				// state, not turned into a failure.
				update.setCommsErrorState(this);
			}
			else
			{
				update.setState(new ReferenceUpdateFailedState(
						R.string.business_error_identifying_reference_update_files,
						request.getException(), this));
			}
		}
		finally
		{
			// Runs even when send or processing throws, so the request is closed on every path.
			request.close();
		}
	}

	private void processManifestItems(ReferenceUpdate update, List<ManifestItem> manifestItems) throws IllegalArgumentException,
			IllegalStateException, IOException
	{
		// A null or empty list means there is nothing to fetch, so no manifest is written and the
		// update is marked deployed.
		if (manifestItems != null && manifestItems.size() > 0)
		{
			// Writes the file before the file manager and the retrieval state see the items. If
			// writing throws, the exception reaches the catch in process and the update fails.
			this.createManifestFile(manifestItems);
			update.getReferenceFileManager().processUpdateManifest(manifestItems);
			update.setState(new ReferenceUpdateRetrievalState(manifestItems));
		}
		else
		{
			update.setState(new ReferenceUpdateDeployedState());
		}
	}

	private void createManifestFile(List<ManifestItem> manifestItems) throws IllegalArgumentException,
			IllegalStateException, IOException
	{
		// The XML is built in memory first, so the manifest file is opened only after
		// serialisation has finished; a serialiser error leaves no new file.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		FileOutputStream fileStream = null;

		try
		{
			XmlSerializer serializer = this.createWriter(outputStream);

			serializer.startTag(null, ReferenceUpdateIdentificationState.ManifestElementName);
			for (ManifestItem manifestItem : manifestItems)
			{
				this.createManifestItemElement(serializer, manifestItem);
			}
			serializer.endTag(null, ReferenceUpdateIdentificationState.ManifestElementName);

			// Flushing pushes the buffered serialiser output into the byte stream before
			// toByteArray reads it.
			serializer.flush();

			// FileOutputStream truncates any existing file at this path.
			fileStream = new FileOutputStream(ReferenceUpdateIdentificationState.getManifestFile());
			fileStream.write(outputStream.toByteArray());
		}
		finally
		{
			outputStream.close();

			if (fileStream != null)
			{
				fileStream.close();
			}
		}
	}

	private XmlSerializer createWriter(OutputStream outputStream) throws IllegalArgumentException,
			IllegalStateException, IOException
	{
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(outputStream, "UTF-8"); //$NON-NLS-1$
		// A non-null standalone flag of FALSE writes standalone='no' into the XML declaration.
		serializer.startDocument("UTF-8", Boolean.FALSE); //$NON-NLS-1$
		return serializer;
	}

	private void createManifestItemElement(XmlSerializer serializer, ManifestItem manifestItem)
			throws IllegalArgumentException, IllegalStateException, IOException
	{
		serializer.startTag(null, ReferenceUpdateIdentificationState.ManifestItemElementName);

		serializer.attribute(null, ReferenceUpdateIdentificationState.FileNameAttributeName,
				manifestItem.getFileName());
		serializer.attribute(null, ReferenceUpdateIdentificationState.FileSizeAttributeName,
				Integer.toString(manifestItem.getFileSize()));
		serializer.attribute(null, ReferenceUpdateIdentificationState.TransportSizeAttributeName,
				Integer.toString(manifestItem.getTransportSize()));
		serializer.attribute(null, ReferenceUpdateIdentificationState.FileTypeAttributeName,
				manifestItem.getFileType().name());
		serializer.attribute(null, ReferenceUpdateIdentificationState.ActionAttributeName,
				manifestItem.getAction().name());
		serializer.attribute(null, ReferenceUpdateIdentificationState.CompressedAttributeName,
				Boolean.toString(manifestItem.getIsCompressed()));
		serializer.attribute(null, ReferenceUpdateIdentificationState.ChecksumAttributeName,
				manifestItem.getChecksum());

		serializer.endTag(null, ReferenceUpdateIdentificationState.ManifestItemElementName);
		
		// The arguments, in the order action, file type, file name, must match the placeholders in
		// the business_manifest_item string.
		EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format(ApplicationBase.getGlobalContext().getString(
				R.string.business_manifest_item)
				, manifestItem.getAction()
				, manifestItem.getFileType()
				, manifestItem.getFileName()));
	}
}
