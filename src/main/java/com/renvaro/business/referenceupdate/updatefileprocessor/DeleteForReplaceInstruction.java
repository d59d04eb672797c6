/*
 * Deletes the source file ahead of a replacement. An absent file counts as success, while a file
 * that exists but cannot be deleted raises InstructionFailedException.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

import android.content.Context;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;

import java.io.File;

public class DeleteForReplaceInstruction extends Instruction
{
	private final static String _instructionName = "deleteforreplace";

	/**
	 * @throws InvalidInstructionException
	 */
	public DeleteForReplaceInstruction(String instruction, String sourceFile) throws InvalidInstructionException
	{
		super(instruction, sourceFile);
	}

	/**
	 * @throws InstructionFailedException
	 */
	@Override public void execute() throws InstructionFailedException
	{
		final File sourceFile = getSourceFile();
		// Treating a missing file as done lets a replace go ahead when no previous copy is
		// installed.
		if(sourceFile.exists())
		{
			if(!sourceFile.delete())
			{
				Context context = ApplicationBase.getGlobalContext();
				throw new InstructionFailedException(String.format(context.getString(R.string.business_instruction_could_not_delete_file), sourceFile.getPath()));
			}
		}
	}

	public String getInstructionName(){return _instructionName;}
}
