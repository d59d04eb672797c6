/*
 * Raised when a parsed instruction fails while running, such as a file that cannot be copied,
 * deleted for replacement or moved into place.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

public class InstructionFailedException extends InstructionException
{
	private static final long serialVersionUID = 186100153639148941L;
	public InstructionFailedException()
	{
	}
	
	public InstructionFailedException(String p)
	{
		super(p);
	}
	
	public InstructionFailedException(String p, Throwable t)
	{
		super(p, t);
	}
}
