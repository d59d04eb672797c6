/*
 * The base for instructions that take both a source and a target file. Construction throws
 * InvalidInstructionException when the target text is null or empty, or when the source file does
 * not exist at parse time.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

import com.renvaro.business.R;
import com.renvaro.common.StringUtility;

import java.io.File;

public abstract class BinaryInstruction extends Instruction
{
	private File _targetFile;

	public File getTargetFile() { return _targetFile; }
	
	/**
	 * @throws InvalidInstructionException
	 */
	protected BinaryInstruction(String instruction, String sourceFile, String targetFile) throws InvalidInstructionException
	{
		super(instruction, sourceFile);
		if(StringUtility.isNullOrEmpty(targetFile))
			throwInvalidInstructionException(R.string.business_missing_target_file, instruction);

		_targetFile = new File(targetFile);
		if(!getSourceFile().exists())
			throwInvalidInstructionException(R.string.business_missing_source_file, instruction);
	}
}
