// Stand-in for the app's back-end services (no registry serves them): the reference data service of
// the stand-in server, which hands out the files under data/referencedata (forms, lists, menu
// layout) to devices whose copies are missing or out of date.
package com.renvaro.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Element;

final class ReferenceDataEndpoint extends Endpoint
{
	private static final String ReferenceData = DataContracts + "ReferenceData";
	private static final long ArchiveEntryTime = LocalDateTime.of(2024, 1, 1, 0, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();

	ReferenceDataEndpoint(StandInServer server, ServerState state)
	{
		super(server, state, "Reference Data", "ReferenceDataService.svc");
	}

	@Override
	void call(SoapRequest request, XmlWriter reply) throws SoapFaultException
	{
		synchronized (_state)
		{
			switch (request.getOperation())
			{
				case "GetReferenceUpdates":
					reply.start("GetReferenceUpdatesResult");
					getReferenceUpdates(request.element("filesOnDevice"), reply);
					reply.end();
					break;
				case "GetReferenceUpdatesArchiveManifest":
					List<ServerState.ReferenceFile> files = requestedFiles(request.element("requestedFiles"));
					reply.start("GetReferenceUpdatesArchiveManifestResult");
					writeArchiveManifest(archive(files), files, reply);
					reply.end();
					break;
				case "GetReferenceUpdatesArchive":
					reply.bytes("GetReferenceUpdatesArchiveResult", archive(requestedFiles(request.element("requestedFiles"))));
					break;
				case "GetReferenceUpdatesArchiveData":
					reply.bytes("GetReferenceUpdatesArchiveDataResult", slice(archive(requestedFiles(request.element("requestedFiles"))), request));
					break;
				case "GetReferenceUpdatesArchiveManifestData":
					byte[] cached = _state.archives.get(request.required("archiveDataHash").trim().toLowerCase());
					if (cached == null)
					{
						throw SoapFaultException.service(SoapFaultException.ArchiveItemUnknown, "No archive has that hash.");
					}
					reply.bytes("GetReferenceUpdatesArchiveManifestDataResult", slice(cached, request));
					break;
				case "GetItem":
					reply.bytes("GetItemResult", currentFile(request.required("resourceFileName")).content);
					break;
				case "GetItemData":
					reply.bytes("GetItemDataResult", slice(currentFile(request.required("itemName")).content, request));
					break;
				default:
					throw SoapFaultException.actionNotSupported(request.getSoapAction());
			}
		}
	}

	/**
	 * Add for files the device lacks, Update where its version differs, Delete for files the
	 * server no longer has. Files are matched by unversioned name and type.
	 */
	private void getReferenceUpdates(Element filesOnDevice, XmlWriter reply)
	{
		List<Element> deviceFiles = Xml.children(filesOnDevice, null);
		for (ServerState.ReferenceFile file : _state.referenceFiles)
		{
			Element onDevice = find(deviceFiles, file.name, file.fileType);
			if (onDevice == null)
			{
				writeItem(reply, "Add", file);
			}
			else if (!file.version.equalsIgnoreCase(Xml.text(onDevice, "Version")))
			{
				writeItem(reply, "Update", file);
			}
		}
		for (Element onDevice : deviceFiles)
		{
			String name = Xml.text(onDevice, "FileName");
			String type = Xml.text(onDevice, "FileType");
			if (name != null && findServerFile(name, type) == null)
			{
				String version = Xml.text(onDevice, "Version");
				int extension = name.lastIndexOf('.');
				String versioned = extension < 0 ? name + "." + version : name.substring(0, extension) + "." + version + name.substring(extension);
				writeItem(reply, "Delete", new ServerState.ReferenceFile(versioned, name, version, type, new byte[0], ""));
			}
		}
	}

	private static Element find(List<Element> deviceFiles, String name, String fileType)
	{
		for (Element onDevice : deviceFiles)
		{
			if (name.equalsIgnoreCase(Xml.text(onDevice, "FileName")) && fileType.equalsIgnoreCase(Xml.text(onDevice, "FileType")))
			{
				return onDevice;
			}
		}
		return null;
	}

	private ServerState.ReferenceFile findServerFile(String name, String fileType)
	{
		for (ServerState.ReferenceFile file : _state.referenceFiles)
		{
			if (file.name.equalsIgnoreCase(name) && (fileType == null || file.fileType.equalsIgnoreCase(fileType)))
			{
				return file;
			}
		}
		return null;
	}

	/**
	 * The current version of a file by its unversioned name.
	 */
	private ServerState.ReferenceFile currentFile(String name) throws SoapFaultException
	{
		ServerState.ReferenceFile file = findServerFile(name.trim(), null);
		if (file == null)
		{
			throw SoapFaultException.service(SoapFaultException.ReferenceItemUnknown, "The item '" + name + "' does not exist.");
		}
		return file;
	}

	/**
	 * Manifest items in the order of the app's ManifestItem properties (its collections are read
	 * by position).
	 */
	private static void writeItem(XmlWriter reply, String action, ServerState.ReferenceFile file)
	{
		reply.start(ReferenceData, "ManifestItem");
		reply.value("Action", action);
		reply.value("Checksum", file.checksum);
		reply.value("FileName", file.fileName);
		reply.value("FileSize", file.content.length);
		reply.value("FileType", file.fileType);
		reply.value("IsCompressed", false);
		reply.value("TransportSize", file.content.length);
		reply.value("Name", file.name);
		reply.value("Version", file.version);
		reply.end();
	}

	private static void writeArchiveManifest(byte[] archive, List<ServerState.ReferenceFile> files, XmlWriter reply)
	{
		int size = 0;
		for (ServerState.ReferenceFile file : files)
		{
			size += file.content.length;
		}
		reply.value(ReferenceData, "Action", "Add");
		reply.value(ReferenceData, "Checksum", ServerData.md5(archive));
		reply.value(ReferenceData, "FileName", "archive.zip");
		reply.value(ReferenceData, "FileSize", size);
		reply.value(ReferenceData, "FileType", "Archive");
		reply.value(ReferenceData, "IsCompressed", true);
		reply.value(ReferenceData, "TransportSize", archive.length);
		reply.value(ReferenceData, "Name", "archive.zip");
		reply.value(ReferenceData, "Version", "");
	}

	/**
	 * The files of a list of manifest items, by versioned file name.
	 */
	private List<ServerState.ReferenceFile> requestedFiles(Element requestedFiles) throws SoapFaultException
	{
		List<ServerState.ReferenceFile> files = new ArrayList<ServerState.ReferenceFile>();
		for (Element item : Xml.children(requestedFiles, null))
		{
			String fileName = Xml.text(item, "FileName");
			ServerState.ReferenceFile found = null;
			for (ServerState.ReferenceFile file : _state.referenceFiles)
			{
				if (file.fileName.equalsIgnoreCase(fileName))
				{
					found = file;
				}
			}
			if (found == null)
			{
				throw SoapFaultException.service(SoapFaultException.ArchiveItemUnknown, "The item '" + fileName + "' does not exist.");
			}
			files.add(found);
		}
		return files;
	}

	/**
	 * A zip of the files, each under its versioned name. The same files always give the same
	 * bytes; the archive is kept under its MD5 for GetReferenceUpdatesArchiveManifestData.
	 */
	private byte[] archive(List<ServerState.ReferenceFile> files)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes))
			{
				for (ServerState.ReferenceFile file : files)
				{
					ZipEntry entry = new ZipEntry(file.fileName);
					entry.setTime(ArchiveEntryTime);
					zip.putNextEntry(entry);
					zip.write(file.content);
					zip.closeEntry();
				}
			}
			byte[] archive = bytes.toByteArray();
			_state.archives.put(ServerData.md5(archive), archive);
			return archive;
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
