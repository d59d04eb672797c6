/*
 * Parses one tab-separated instruction line into a concrete instruction and supplies validation
 * shared by every subclass. createInstruction splits the text, checks the field count and
 * dispatches on the lower-cased command name to copy, move, deleteforreplace or delete. Each
 * constructor then validates its own file arguments. Bad input is reported as
 * InvalidInstructionException with a localised message built from the raw line and a reason.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

import android.content.Context;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.common.StringUtility;

import java.io.File;

public abstract class Instruction
{
	/**
	 * @throws InvalidInstructionException
	 */
	protected Instruction(String instruction, String sourceFile) throws InvalidInstructionException
	{
		_instruction = instruction;
		_instructionText = instruction;
		if(StringUtility.isNullOrEmpty(sourceFile))
			throwInvalidInstructionException(R.string.business_missing_source_file, instruction);
		
		_sourceFile = new File(sourceFile);
	}
	
	/**
	 * Both this field and _instructionText keep the raw line given to the constructor; toString
	 * returns this one.
	 */
	private String _instruction;
	private File _sourceFile;
	private String _instructionText;

	public File getSourceFile() { return _sourceFile;}
	public String getInstructionText() { return _instructionText; }

	public abstract void execute() throws InstructionException;

	public abstract String getInstructionName();
	
	static Instruction createInstruction(String instruction) throws InstructionException
	{
		if(StringUtility.isNullOrEmpty(instruction)){
            Context context = ApplicationBase.getGlobalContext();
	        throw new InvalidInstructionException(context.getString(R.string.business_missing_instruction));
        }
		// Example: move, /a/x and /b/x joined by tabs give three fields, and delete with /a/x
		// gives two. Any line with fewer than two or more than three fields is rejected.
		String[] instructionText = instruction.split("\t");
		
		if(instructionText.length < 2 || instructionText.length > 3)
			throwInvalidInstructionException(R.string.business_wrong_number_of_arguments, instruction);
			
		// Lower-casing makes command matching case-insensitive, so "MOVE" and "Move" are both
		// accepted.
		String commandName = instructionText[0].toLowerCase();
		if(StringUtility.isNullOrEmpty(commandName))
			throwInvalidInstructionException(R.string.business_missing_command, instruction);

        if (commandName.equals("copy")) {

            // Copy and move need a target, so a two-field line fails here with the missing-target
            // reason.
            if (instructionText.length != 3)
                throwInvalidInstructionException(R.string.business_missing_target_file, instruction);

            return new CopyInstruction(instruction, instructionText[1], instructionText[2]);
        } else if (commandName.equals("move")) {

            if (instructionText.length != 3)
                throwInvalidInstructionException(R.string.business_missing_target_file, instruction);

            return new MoveInstruction(instruction, instructionText[1], instructionText[2]);
        } else if (commandName.equals("deleteforreplace")) {

            // A third field on a deleteforreplace or delete line passes the count check and is
            // ignored.
            return new DeleteForReplaceInstruction(instruction, instructionText[1]);
        } else if (commandName.equals("delete")) {

            return new DeleteInstruction(instruction, instructionText[1]);
        } else {
            throwInvalidInstructionException(R.string.business_invalid_instruction_type, instruction);
        }

		// Not reached in practice, since throwInvalidInstructionException always throws; the
		// return meets Java's rule that a non-void method must return on every path.
		return null;
	}

    public String toString()
    {
        return _instruction;
    }

	/**
	 * Always throws. The message fills the invalid-instruction pattern with the instruction text
	 * first and the reason second.
	 */
	protected static void throwInvalidInstructionException(int instructionExceptionResourceId, String instructionText) throws InvalidInstructionException
	{
        Context context = ApplicationBase.getGlobalContext();
		String reasonMessage = context.getString(instructionExceptionResourceId);
		String exceptionMessagePattern = context.getString(R.string.business_invalid_instruction);
		throw new InvalidInstructionException(String.format(exceptionMessagePattern, instructionText, reasonMessage));
	}
	
	protected static void ensureTargetDirectoryExists(File targetDirectory)
	{
		if(!targetDirectory.exists())
        {
            // the result is ignored, a failure shows up when the
            // instruction itself runs
			targetDirectory .mkdir();
        }
	}
}
