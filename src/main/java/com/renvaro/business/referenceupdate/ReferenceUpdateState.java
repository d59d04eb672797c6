package com.renvaro.business.referenceupdate;

/**
 * One step of a reference update; each step moves the update on by setting its next state.
 */
abstract class ReferenceUpdateState {

    //processes the given reference update
    //returns true if processing should continue
    public boolean process(ReferenceUpdate referenceUpdate) { return true; }

    //abstract method to get the state description
    public abstract String getDescription();

    //sets properties in the update progress details based on this process
    public void updateProgressDetails(ReferenceUpdateProgressDetails progressDetails) {}
}
