/*
 * Task lifecycle states, each paired with a fixed integer code returned by value().
 */
package com.renvaro.business.tasks;

public enum TaskStatus
{
	New(0),
	NotStarted(1),
	InProgress(2),
	Completing(3),
	Complete(4),
	Abandoned(5),
	Deleted(6);

	private int _value;
	
	private TaskStatus(int value)
	{
		this._value = value;
	}
	
	public int value()
	{
		return this._value;
	}
}
