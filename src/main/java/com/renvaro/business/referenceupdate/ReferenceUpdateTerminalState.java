package com.renvaro.business.referenceupdate;

/**
 * Final state: process always returns false, which ends the state loop. Success means no exception
 * was recorded.
 */
public abstract class ReferenceUpdateTerminalState extends ReferenceUpdateState {

    private Throwable _exception;

    /**
     * Get the exception set for this state.
     */
    public Throwable getException()
    {
        return _exception;
    }

    public void setException(Throwable exception)
    {
        _exception = exception;
    }

    /**
     * Returns true if the state is non exception, so is succeeded.
     */
    public boolean getSucceeded()
    {
        return _exception == null;
    }

    /**
     * Overridden process method, sets the completion details for this terminal state and returns false as we don't progress any further.
     */
    @Override
    public boolean process(ReferenceUpdate referenceUpdate)
    {
        ReferenceUpdateCompletionDetails completionDetails = referenceUpdate.getCompletionDetails();
        setCompletionDetails(completionDetails);
        return false;
    }

    /**
     * Sets state specific completion status and message etc.
     */
    public abstract void setCompletionDetails(ReferenceUpdateCompletionDetails completionDetails);
}
