/*
 * Applies an instruction file. Each non-blank line that does not start with "--" is parsed into an
 * Instruction, and the instructions run in file order. The same file is then rewritten: succeeded
 * instructions get the "--" prefix, and failed ones are left unprefixed so a later run tries them
 * again. A log file is kept in the instruction file's directory. A success marker file is written
 * there only when no executed instruction failed. deployUpdates is the entry point; it calls
 * processInstructionFile, which parses the file, rewrites it and runs processInstructions.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.common.FileUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;
import com.renvaro.utilities.ResourceFileManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class UpdateFileProcessor {
	/**
	 * Prefix written before a succeeded instruction's text. Lines starting with it are skipped and
	 * copied back unchanged on later runs.
	 */
	public static final String InstructionSuccessMarker = "--";
	/**
	 * Empty file created beside the instruction file once every instruction in a run has
	 * succeeded.
	 */
	public static final String SuccessfulDeployFileName = "DeploySuccessful.txt"; //$NON-NLS-1$

	private static final String LogFileName = "RefUpdateLog.txt"; //$NON-NLS-1$

	public List<UpdateInstructionResult> deployUpdates(File instructionFile)
			throws IOException, InstructionException {
		File instructionDirectory = instructionFile.getParentFile();
		// Checked before the log writer is opened, because the log file lives in this directory.
		if (!instructionDirectory.exists()) {
			throw new FileNotFoundException(String.format(
					ApplicationBase
							.getGlobalContext()
							.getString(
									R.string.business_instructions_file_directory_does_not_exist),
					instructionDirectory));
		}

		LogWriter logWriter = null;
		try {
			logWriter = new LogWriter(new File(instructionDirectory, LogFileName));

			logWriter.writeLogEntry(String.format(
					ApplicationBase.getGlobalContext().getString(
							R.string.business_starting_instructions), instructionFile));
			boolean allInstructionsSuccessful = false;

			// Unlike a missing directory, a missing file can still be logged, because the log
			// file's directory exists.
			if (!instructionFile.exists()) {
				String errorMessage = String.format(
						ApplicationBase.getGlobalContext().getString(
								R.string.business_instructions_file_does_not_exist),
						instructionFile);
				logWriter.writeLogEntry(errorMessage);
				throw new FileNotFoundException(errorMessage);
			}

			List<UpdateInstructionResult> result = processInstructionFile(
					instructionFile, logWriter);

			// An empty result also counts as all successful. For example, a file whose lines all
			// start with "--" executes nothing and still gets the marker file.
			allInstructionsSuccessful = true;
			for (UpdateInstructionResult r : result) {
				// A NonCriticalFailure blocks the marker file just as a Failure does.
				if (r.getResult() != InstructionResult.Succeeded) {
					allInstructionsSuccessful = false;
					break;
				}
			}

			if (allInstructionsSuccessful) {
				writeSuccessMarkerFile(instructionDirectory, logWriter);
			}
			return result;
		} finally {
			logWriter.close();
		}
	}

	private void writeSuccessMarkerFile(File instructionDirectory,
			LogWriter logger) throws IOException {
		File successFile = new File(instructionDirectory,
				SuccessfulDeployFileName);
		logger.writeLogEntry(ApplicationBase.getGlobalContext().getString(
				R.string.business_writing_success_marker_file)
				+ successFile);
		FileUtility.writeAllText(successFile, ""); //$NON-NLS-1$
		logger.writeLogEntry(ApplicationBase.getGlobalContext().getString(
				R.string.business_successfully_deployed_updates));
	}

	private List<UpdateInstructionResult> processInstructionFile(
			File instructionFile, LogWriter logger) throws IOException,
			InstructionException {
		List<Instruction> instructions = new ArrayList<Instruction>();
		List<String> completedInstructionLines = new ArrayList<String>();
		BufferedReader reader = null;
		FileReader fileReader = null;

		try {
			fileReader = getInstructionFileReader(instructionFile, logger);
			reader = new BufferedReader(fileReader);
			String instructionLine;
			while ((instructionLine = reader.readLine()) != null) {
				// Skip blank lines
				if (instructionLine.trim().length() == 0) {
					continue;
				}

				logger.writeLogEntry(ApplicationBase.getGlobalContext()
						.getString(R.string.business_read_instruction)
						+ instructionLine);

				if (instructionLine.startsWith(InstructionSuccessMarker)) {
					logger.writeLogEntry(ApplicationBase.getGlobalContext()
							.getString(
									R.string.business_instruction_already_done));
					// Already-done lines are kept verbatim so they can be written back at the top
					// of the rewritten file.
					completedInstructionLines.add(instructionLine);
				} else {
					logger.writeLogEntry(ApplicationBase.getGlobalContext()
							.getString(R.string.business_creating_instruction));
					Instruction instruction;
					try {
						// A parse failure is rethrown before the FileWriter below is opened, so
						// the instruction file stays untouched and none of the parsed instructions
						// run.
						instruction = Instruction
								.createInstruction(instructionLine);
					} catch (InstructionException e) {
						logger.writeLogEntry(e.getMessage());
						throw e;
					} catch (Throwable t) {
						logger.writeLogEntry(t.getMessage());
						// Any non-InstructionException error is wrapped, so callers only see the
						// declared exception types.
						throw new InstructionException(t);
					}
					logger.writeLogEntry(ApplicationBase.getGlobalContext()
							.getString(
									R.string.business_created_instruction)
							+ instruction.toString());
					instructions.add(instruction);
				}
			}
		} finally {
			if (reader != null) {
				reader.close();
			}

			if (fileReader != null) {
				fileReader.close();
			}
		}

		FileWriter instructionWriter = null;
		try {
			// Opening the FileWriter truncates the file. From here until processInstructions
			// writes them, the pending instruction lines exist only in memory.
			instructionWriter = new FileWriter(instructionFile);
			logger.writeLogEntry(String.format(
					ApplicationBase
							.getGlobalContext()
							.getString(
									R.string.business_writing_completed_instructions),
					completedInstructionLines.size()));
			for (String line : completedInstructionLines) {
				// Previously completed lines come first in the rewritten file, followed by lines
				// in execution order.
				instructionWriter.write(String.format("%s\n", line)); //$NON-NLS-1$
			}
			return processInstructions(instructions, instructionWriter,
					logger);
		} finally {
			if (instructionWriter != null) {
				instructionWriter.close();
			}
		}
	}

	/**
	 * Logs the failure and turns FileNotFoundException into
	 * CouldNotAccessInstructionFileException, so the open failure is reported separately from a
	 * missing file.
	 */
	private FileReader getInstructionFileReader(File instructionFile,
			LogWriter logger) throws CouldNotAccessInstructionFileException {
		try {
			logger.writeLogEntry(ApplicationBase.getGlobalContext().getString(R.string.business_opening_instruction_file));
			return new FileReader(instructionFile);
		} catch (FileNotFoundException e) {
			String exceptionMessage = String
					.format(ApplicationBase
							.getGlobalContext()
							.getString(
									R.string.business_instructions_file_access),
							e.getMessage());
			logger.writeLogEntry(exceptionMessage);
			throw new CouldNotAccessInstructionFileException(exceptionMessage);
		}
	}

	private List<UpdateInstructionResult> processInstructions(
			Collection<Instruction> instructions,
			FileWriter instructionWriter, LogWriter logger)
			throws InstructionException, IOException {
		logger.writeLogEntry(String.format(ApplicationBase.getGlobalContext()
				.getString(R.string.business_processing_instructions),
				instructions.size()));
		List<UpdateInstructionResult> result = new ArrayList<UpdateInstructionResult>();

		// Every instruction is attempted; one failure does not stop the rest. Each line is written
		// back from instruction.toString() rather than the original text, so toString must produce
		// text that createInstruction can parse on the next run.
		for (Instruction instruction : instructions) {
			UpdateInstructionResult processingResult;

			try {
				logger.writeLogEntry(ApplicationBase
						.getGlobalContext()
						.getString(
								R.string.business_executing_instruction,
								instruction.toString()));
				instruction.execute();
				processingResult = createInstructionResult(instruction,
						InstructionResult.Succeeded);
			} catch (NonCriticalInstructionFailureException nonCriticalFailure) {
				logger.writeLogEntry(
						String.format(
								ApplicationBase
										.getGlobalContext()
										.getString(
												R.string.business_non_critical_instruction_failed,
												instruction.toString())));
				instructionWriter.write(instruction.toString() + "\n"); //$NON-NLS-1$
				processingResult = createInstructionResult(instruction,
						InstructionResult.NonCriticalFailure);
				processingResult
						.setErrorDescription(nonCriticalFailure.getMessage());
			} catch (InstructionFailedException e) {
				logger.writeLogEntry(e.getMessage());
				recordFailedInstruction(instructionWriter, logger,
						instruction);
				processingResult = createInstructionResult(instruction,
						InstructionResult.Failure);
				processingResult.setErrorDescription(e.getMessage());
			} catch (Throwable t) {
				logger.writeLogEntry(String
						.format(ApplicationBase
								.getGlobalContext()
								.getString(
										R.string.business_instruction_failed_exception_message),
								instruction.toString(), t.getMessage()));
				processingResult = createInstructionResult(instruction,
						InstructionResult.Failure);
				processingResult.setErrorDescription(t.getMessage());
				recordFailedInstruction(instructionWriter, logger,
						instruction);
			}

			// Failed lines were already written inside the catch blocks. Only succeeded
			// instructions are written here, with the "--" prefix.
			result.add(processingResult);
			if (processingResult.getResult() == InstructionResult.Succeeded) {
				instructionWriter.write(UpdateFileProcessor.InstructionSuccessMarker + instruction.toString() + "\n"); //$NON-NLS-1$
				logger.writeLogEntry(String.format(ApplicationBase
						.getGlobalContext().getString(
								R.string.business_log_instruction_message),
						instruction));
			}
		}
		return result;
	}

	private UpdateInstructionResult createInstructionResult(
			Instruction instruction, InstructionResult instructionResult) {
		UpdateInstructionResult result = new UpdateInstructionResult();
		// Only the source file's name is stored, not its full path.
		result.setFileName(instruction.getSourceFile().getName());
		result.setInstructionName(instruction.getInstructionName());
		result.setResult(instructionResult);
		return result;
	}

	private static void recordFailedInstruction(FileWriter instructionWriter,
			LogWriter logger, Instruction instruction) throws IOException {
		logger.writeLogEntry(String.format(ApplicationBase.getGlobalContext()
				.getString(R.string.business_instruction_execution_failed),
				instruction.toString()));
		// The line is written without the success marker, so the instruction runs again on the
		// next deploy.
		instructionWriter.write(instruction.toString() + "\n"); //$NON-NLS-1$
	}

	/**
	 * Checks whether the instruction file refers to the launch widget
	 * directory.
	 */
	public boolean instructionsContainLaunchWidget(File instructionFile) {
		try {
			// This is a plain substring search over the whole file, including lines marked done.
			// Any read error is logged and returns false.
			String fileContents = FileUtility.readAllText(instructionFile);
			return fileContents.contains(ResourceFileManager
					.getLaunchWidgetDirectory().getPath());
		} catch (Exception e) {
			EventLog.logException(LogSeverity.Error, e,
					"Error processing instructionsContainLaunchWidget()"); //$NON-NLS-1$
			return false;
		}
	}
}
