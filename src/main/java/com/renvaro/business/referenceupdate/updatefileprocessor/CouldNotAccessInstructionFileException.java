/*
 * An instruction exception subtype with message and cause constructors; it adds no state beyond
 * its serial version id.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

public class CouldNotAccessInstructionFileException extends InstructionException
{
	private static final long serialVersionUID = 6033695524999055923L;
	public CouldNotAccessInstructionFileException()
	{
	}
	
	public CouldNotAccessInstructionFileException(String p)
	{
		super(p);
	}
	
	public CouldNotAccessInstructionFileException(String p, Throwable t)
	{
		super(p, t);
	}
}
