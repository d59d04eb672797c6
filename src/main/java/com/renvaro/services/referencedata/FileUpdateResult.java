/*
 * Lists the outcomes a file update can report to the client.
 */
package com.renvaro.services.referencedata;

public enum FileUpdateResult
{
	InstructionsNoMoreData,
	InstructionsMoreData,
	SignatureRequired,
	PendingSignature
}
