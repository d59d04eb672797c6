/*
 * Deletes the source file if it exists, logging its canonical path first. A missing file is not an
 * error. A failed delete is reported as NonCriticalInstructionFailureException rather than
 * InstructionFailedException, marking it as a lesser failure.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.File;
import java.io.IOException;

public class DeleteInstruction extends Instruction
{
	private final static String _instructionName = "delete";

	/**
	 * @throws InvalidInstructionException
	 */
	public DeleteInstruction(String instruction, String sourceFile) throws InvalidInstructionException
	{
		super(instruction, sourceFile);
	}

	/**
	 * @throws InstructionFailedException
	 */
	@Override
	public void execute() throws InstructionFailedException, NonCriticalInstructionFailureException
    {
        final File sourceFile = getSourceFile();
        if(sourceFile.exists())
        {
            // A failure to resolve the canonical path only changes the log text; the delete still
            // goes ahead.
            try {
                EventLog.addLogEntry(LogSeverity.Information, "Deleting file " + sourceFile.getCanonicalPath());
            } catch (IOException e) {
                EventLog.addLogEntry(LogSeverity.Information, "Deleting file, couldn't determine path");
            }
            if(!sourceFile.delete())
            {
                throw new NonCriticalInstructionFailureException();
            }
        }
	}

	public String getInstructionName(){return _instructionName;}
}
