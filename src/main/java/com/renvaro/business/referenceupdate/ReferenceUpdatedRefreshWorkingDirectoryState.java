package com.renvaro.business.referenceupdate;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.referenceupdate.updatefileprocessor.UpdateInstructionResult;

import java.io.IOException;
import java.util.Collection;

//this state refreshes the working directory once the update instructions have been processed
class ReferenceUpdatedRefreshWorkingDirectoryState extends ReferenceUpdateState {

    private Collection<UpdateInstructionResult> _results;

    /**
     * The results are passed on unchanged to the deployed state.
     */
    public ReferenceUpdatedRefreshWorkingDirectoryState(Collection<UpdateInstructionResult> results)
    {
        _results = results;
    }

    @Override
    public String getDescription() {
        return ApplicationBase.getGlobalContext().getString(R.string.business_refreshing_working_directory);
    }

    /**
     * Returns true in both outcomes, so the loop always goes on to the next state. On IOException
     * that is the failed state, which records this state as the one that failed.
     */
    @Override
    public boolean process(ReferenceUpdate referenceUpdate) {
        try
        {
            //refreshes the working directory so the changes become visible
            referenceUpdate.getReferenceFileManager().refreshWorkingDirectory();

            //go to the deployed state
            referenceUpdate.setState(new ReferenceUpdateDeployedState(_results));

        } catch (IOException e) {
            referenceUpdate.setState(new ReferenceUpdateFailedState(e.getMessage(), e, this));
        }

        return super.process(referenceUpdate);
    }

}
