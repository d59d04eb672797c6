package com.renvaro.business.referenceupdate;

import com.renvaro.services.referencedata.ManifestItem;
import com.renvaro.utilities.ResourceFileManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;

/**
 * FileDeletion class for launch widgets - simply deletes the specified file in the mobile solution's launch widgets directory
 */
public class LaunchWidgetFileDeletion extends FileDeletion {


	private File getExistingFilePath() throws FileNotFoundException {

		return ResourceFileManager.getLaunchWidgetFilePath(getManifestItem().getFileName());
	}

	public LaunchWidgetFileDeletion(ManifestItem manifestItem, ReferenceUpdateRetrievalState currentState) {

		super(manifestItem, currentState);
	}

	@Override
	protected void writeDeleteInstruction(Writer writer) throws IOException {

		// Writes a single "delete" instruction for the launch widget file named by the manifest
		// item. Resolving its path can throw FileNotFoundException.
		writer.write(createUnaryInstruction("delete", getExistingFilePath()));
	}
}
