/*
 * Declares the device settings service contract: one synchronous call that returns all device
 * settings and may throw the transport, result, fault and token-expiry exceptions listed.
 * SERVICE_NAMESPACE holds the contract name as a string.
 */
package com.renvaro.services.devicesettings;

import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;

import java.io.IOException;
import java.util.List;

public abstract interface IDeviceSettingsService {
    public static final String SERVICE_NAMESPACE = "IDeviceSettingsService";

    public abstract List<DeviceSetting> getAllDeviceSettings() throws IOException, InvalidResultException,
            ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;
}
