/*
 * Mutable holder for one executed instruction's outcome: the source file name, the instruction
 * name, its InstructionResult and an error description.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

public class UpdateInstructionResult {

	private String _fileName;
	private String _instructionName;
	private InstructionResult _result;
	/**
	 * Stays null for Succeeded results, because only the failure paths set it.
	 */
	private String _errorDescription;

	public String getFileName() {
		return _fileName;
	}

	public void setFileName(String fileName) {
		this._fileName = fileName;
	}

	public String getInstructionName() {
		return _instructionName;
	}

	public void setInstructionName(String instructionName) {
		this._instructionName = instructionName;
	}

	public InstructionResult getResult() {
		return _result;
	}

	public void setResult(InstructionResult result) {
		this._result = result;
	}

	public String getErrorDescription() {
		return _errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this._errorDescription = errorDescription;
	}
}
