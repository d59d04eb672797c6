/*
 * Models a manifest entry for an archive that holds other manifest items. Its file size is not
 * stored: it is recomputed on each call as the sum of the children's transport sizes. Its file
 * type is always Archive.
 */
package com.renvaro.services.referencedata;

import java.util.ArrayList;
import java.util.List;

public class ArchiveManifestItem extends ManifestItem {

	public ArchiveManifestItem(String fileName) {
		this.children = new ArrayList<ManifestItem>();
		this.setFileName(fileName);
	}
		
	public ArchiveManifestItem(String fileName, List<ManifestItem> children) {
		// The given list is stored as is, so addChild appends to the caller's list.
		this.children = children;
			this.setFileName(fileName);
	}
		
	private List<ManifestItem> children;
	
	
	public int getUnarchivedTransportSize() {
		int transportSize = 0;
		// Two children of sizes 100 and 250 give 350; with no children the result is 0.
		for(ManifestItem item : this.children) {
			transportSize += item.getTransportSize();
		}
		
		return transportSize;
	}
	
	@Override
	public int getFileSize() {
		return this.getUnarchivedTransportSize();
	}
	
	public List<ManifestItem> getChildren() {
		return this.children;
	}
	
	public void addChild(ManifestItem manifestItem) {
		this.children.add(manifestItem);
	}
	
	public int size() {
		return this.children.size();
	}
	
	@Override
	public FileType getFileType() {
		return FileType.Archive;
	}
}
