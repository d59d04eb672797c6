/*
 * Lists the kinds of file a manifest item can report.
 */
package com.renvaro.services.referencedata;

public enum FileType {
	Binary,
	Database,
	Resource,
	LaunchWidget,
	Archive
}
