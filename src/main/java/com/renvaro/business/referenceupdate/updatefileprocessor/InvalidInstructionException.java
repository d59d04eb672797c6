/*
 * Raised when instruction text cannot be parsed, for example a wrong field count, an unknown
 * command or a missing file argument.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

public class InvalidInstructionException extends InstructionException
{
	private static final long serialVersionUID = -3979197477053526715L;
	public InvalidInstructionException()
	{
	}
	
	public InvalidInstructionException(String p)
	{
		super(p);
	}
	
	public InvalidInstructionException(String p, Throwable t)
	{
		super(p, t);
	}
}
