/*
 * The root checked exception for instruction parsing and execution failures. The cause-only
 * constructor reads the cause's message, so it needs a non-null cause.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

public class InstructionException extends Exception
{
	private static final long serialVersionUID = 4935935196985543752L;
	public InstructionException()
	{
	}
	
	public InstructionException(Throwable t)
	{
		super(t.getMessage(), t);
	}
	
	public InstructionException(String p)
	{
		super(p);
	}

	public InstructionException(String p, Throwable t)
	{
		super(p, t);
	}
}
