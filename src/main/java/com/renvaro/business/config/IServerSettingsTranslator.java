/*
 * Maps server setting keys and values to local ones; handleValueLocally also receives the
 * ConfigSettings and returns a boolean.
 */
package com.renvaro.business.config;

public interface IServerSettingsTranslator
{
    boolean isServerKeyAccepted(String serverKey);

    String getLocalKeyFromServerKey(String serverKey);

    String getLocalValueFromServerValue(String serverKey, String serverValue);

    boolean handleValueLocally(String localKey, String localValue, ConfigSettings configSettings);
}
