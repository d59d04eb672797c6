/*
 * Download states of a task resource, each with a fixed integer code.
 */
package com.renvaro.business.tasks;

public enum TaskResourceStatus
{
	NotDownloaded(0),
	Downloading(1),
	Downloaded(2);

	private int value;
	
	private TaskResourceStatus(int value)
	{
		this.value = value;
	}
	
	public int value()
	{
		return value;
	}
}
