package com.renvaro.business;

/**
 * Defines strategy to be used when notifying the UI that a long-running request
 * has to wait for a significant length of time before it can begin
 */
public interface ILongRunningRequestStrategy {
    /**
     * Get the wait period (in milliseconds) after which the strategy is invoked.
     *
     * @return wait period in milliseconds
     */
    int getWaitTime();

    /**
     * Method should be implemented to cater for situation where the wait period is exceeded
     */
    void waitTimeTooLong();

    /**
     * Method should be implemented to cater for situation where the processing commences before wait period expires
     */
    void waitTimeOk();

}
