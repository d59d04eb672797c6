/*
 * The three outcomes of running an instruction: success, failure, and a failure that is not
 * critical.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

public enum InstructionResult {
    Succeeded,
    Failure,
    NonCriticalFailure;
}
