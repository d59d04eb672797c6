/*
 * Copies the source file to the target after creating the target's parent directory. An
 * IOException from the copy becomes an InstructionFailedException whose message names the target
 * path.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

import android.content.Context;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.common.FileUtility;

import java.io.IOException;

public class CopyInstruction extends BinaryInstruction
{
	private final static String _instructionName = "copy";
	
	/**
	 * @throws InvalidInstructionException
	 */
	public CopyInstruction(String instruction, String sourceFile, String targetFile) throws InvalidInstructionException
	{
		super(instruction, sourceFile, targetFile);
	}

	/**
	 * @throws InstructionFailedException
	 */
	@Override 
	public void execute() throws InstructionFailedException
	{
		// mkdir creates only one directory level, so a target whose grandparent is missing still
		// fails at the copy step.
		ensureTargetDirectoryExists(getTargetFile().getParentFile());
		
		try 
		{
			FileUtility.copy(getSourceFile(), getTargetFile());
		} 
		catch (IOException e) 
		{
			Context context = ApplicationBase.getGlobalContext();
			throw new InstructionFailedException(String.format(context.getString(R.string.business_instruction_could_not_overwrite_file), getTargetFile().getPath()));
		}
	}

	public String getInstructionName(){return _instructionName;}
}
