/*
 * Names the two kinds of command a file-update instruction can carry.
 */
package com.renvaro.services.referencedata;

public enum FileUpdateCommand {
	Copy,
	Write
}
