/*
 * Moves the source file onto the target path by renaming it. It first creates the target's parent
 * directory and removes any file already at the target. A missing source or a failed rename raises
 * InstructionFailedException.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

import android.content.Context;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.File;
import java.io.IOException;

public class MoveInstruction extends BinaryInstruction
{
	private final static String _instructionName = "move";

	/**
	 * @throws InvalidInstructionException
	 */
	public MoveInstruction(String instruction, String sourceFile, String targetFile) throws InvalidInstructionException
	{
		super(instruction, sourceFile, targetFile);
	}

	/**
	 * @throws InstructionFailedException
	 */
	@Override public void execute() throws InstructionFailedException
	{
		final File targetFile = getTargetFile();
		final File sourceFile = getSourceFile();
		ensureTargetDirectoryExists(targetFile.getParentFile());
		// Checked again because the parse-time existence check in BinaryInstruction can be out of
		// date by the time the instruction runs.
		if(!sourceFile.exists())
		{
			Context context = ApplicationBase.getGlobalContext();
			throw new InstructionFailedException(String.format(context.getString(R.string.business_instruction_could_not_source_file), targetFile.getPath()));
		}

        if(targetFile.exists())
        {
            try {
                EventLog.addLogEntry(LogSeverity.Information, "As part of move instruction for " + sourceFile.getName() + ", deleting file " + targetFile.getCanonicalPath());
            } catch (IOException e) {
                EventLog.addLogEntry(LogSeverity.Information, "As part of move instruction for " + sourceFile.getName() + ", deleting file, couldn't determine path");
            }
            // The delete result is not checked; only the rename's result decides whether the move
            // succeeds.
            targetFile.delete();
        }
		
		// renameTo reports failure by returning false instead of throwing, for example across file
		// systems, so this result is the only failure signal.
		if(!sourceFile.renameTo(targetFile))
		{
			Context context = ApplicationBase.getGlobalContext();
			throw new InstructionFailedException(String.format(context.getString(R.string.business_instruction_could_not_overwrite_file), targetFile.getPath()));
		}
	}

	public String getInstructionName(){return _instructionName;}
}
