/*
 * Applies the downloaded update instructions and picks the next state from the outcome. If every
 * result succeeds, the next state is the working-directory refresh state. Any Failure result, or a
 * non-critical or file-access exception, leads to awaiting restart, and other instruction or IO
 * exceptions lead to the failed state. When the processor returns results, it also records the
 * count and launch-widget flag, refreshes the resource file list and hands the results to the file
 * manager.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.referenceupdate.updatefileprocessor.CouldNotAccessInstructionFileException;
import com.renvaro.business.referenceupdate.updatefileprocessor.InstructionException;
import com.renvaro.business.referenceupdate.updatefileprocessor.InstructionResult;
import com.renvaro.business.referenceupdate.updatefileprocessor.NonCriticalInstructionFailureException;
import com.renvaro.business.referenceupdate.updatefileprocessor.UpdateFileProcessor;
import com.renvaro.business.referenceupdate.updatefileprocessor.UpdateInstructionResult;
import com.renvaro.common.Function1;
import com.renvaro.common.ListUtility;
import com.renvaro.utilities.ResourceFileManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

class ReferenceUpdateDeployingState extends ReferenceUpdateState {
    private File _instructionFilePath;

    @Override
    public String getDescription() {
        return ApplicationBase.getGlobalContext().getString(R.string.business_deploying);
    }

    public ReferenceUpdateDeployingState(File instructionFilePath) {
        _instructionFilePath = instructionFilePath;
    }

    @Override
    public boolean process(ReferenceUpdate update) {
        try {
            UpdateFileProcessor processor = new UpdateFileProcessor();
            List<UpdateInstructionResult> instructionResults = processor.deployUpdates(_instructionFilePath);
            // Example: three results with one Failure go to awaiting restart, yet filesChanged is
            // still recorded as 3 because it counts every result.
            if (ListUtility.any(instructionResults, new Function1<UpdateInstructionResult, Boolean>() {
                @Override
                public Boolean execute(UpdateInstructionResult input) {
                    return input.getResult() == InstructionResult.Failure;
                }
            })) {
                update.setState(new ReferenceUpdateAwaitingRestartState());
            } else {
                update.setState(new ReferenceUpdatedRefreshWorkingDirectoryState(instructionResults));
            }
            // These steps can follow setState because setState only switches the current state;
            // the new state does not run until the loop calls it.
            update.getCompletionDetails().setFilesChanged(instructionResults.size());
            update.getCompletionDetails().setContainsLaunchWidget(processor.instructionsContainLaunchWidget(_instructionFilePath));
            ResourceFileManager.refreshResourceFileList();
            update.getReferenceFileManager().processInstructionResults(instructionResults);
        } catch (NonCriticalInstructionFailureException | CouldNotAccessInstructionFileException e) {
            update.setState(new ReferenceUpdateAwaitingRestartState());
        } catch (InstructionException e) {
            update.setState(new ReferenceUpdateFailedState(e.getMessage(), e, this));
        } catch (IOException e) {
            update.setState(new ReferenceUpdateFailedState(e.getMessage(), e, this));
        }
        return super.process(update);
    }

}
