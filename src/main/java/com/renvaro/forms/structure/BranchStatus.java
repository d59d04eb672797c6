package com.renvaro.forms.structure;

/**
 * The status of a branch
 */
public enum BranchStatus {
    /**
     *  The branch has not been started 
     */
	NotStarted,
    /**
     *  The branch was started, but not completed 
     */
	Started,
    /**
     *  The branch has been completed 
     */
	Completed
}
