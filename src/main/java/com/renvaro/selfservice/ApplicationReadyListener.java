/*
 * Callbacks for application start-up progress and readiness.
 */
package com.renvaro.selfservice;

interface ApplicationReadyListener
{
    public void onApplicationReady();
    public void onApplicationPreparationStateChange(String additionalMessage);
}
