/*
 * Accepts only the two auto log out server settings and stores them directly in ConfigSettings,
 * the first as a boolean and the second as an int. Key and value translation both return null, and
 * the constructor ignores its Context.
 */
package com.renvaro.selfservice;

import android.content.Context;

import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.config.IServerSettingsTranslator;

public class SettingsTranslator implements IServerSettingsTranslator {

    public SettingsTranslator(Context context) {

    }
    
	@Override
	public String getLocalKeyFromServerKey(String serverKey) {
		return null;
	}

	@Override
	public String getLocalValueFromServerValue(String localKey,
			String serverValue) {
		return null;
	}

	@Override
	public boolean handleValueLocally(String localKey, String value,
			ConfigSettings configSettings) {
		
        // Boolean.parseBoolean gives false for anything except "true" in any letter case.
        // Integer.parseInt throws NumberFormatException on non-numeric text, and this method does
        // not catch it.
        if (localKey.equals("Enable Auto Log Out")) {
            configSettings.setValueBoolean(localKey, Boolean.parseBoolean(value), true);
            return true;
        }
        else if (localKey.equals("Minimum Auto Log Out Period")) {
            configSettings.setValueInt(localKey, Integer.parseInt(value), true);
            return true;
        }
        
        return false;				
	}

	@Override
	public boolean isServerKeyAccepted(String serverKey) {
			
        if (serverKey.equals("Enable Auto Log Out")) {
    		return true;
        }
        else if (serverKey.equals("Minimum Auto Log Out Period")) {
    		return true;
        }
		
        return false;
	}
}
