/*
 * Resolves service addresses by querying discovery services. It keeps one discovery location as
 * the current choice and fails over to the other available ones. Callers use getServiceAddress
 * directly, or getServiceAddressAsync, which runs the same lookup on a pooled thread and reports
 * through a ResponseReceiver. The current location is chosen lazily by
 * getCurrentServiceConfiguration, or adopted when a failover lookup succeeds. Both paths register
 * this enum as a configuration-update listener, and the update callback clears the choice and
 * unregisters, so the next access selects again. The synchronized methods share the current
 * location and the last recorded lookup error.
 */
package com.renvaro.business;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.config.DiscoveryServiceConfiguration;
import com.renvaro.business.config.DiscoveryServiceLocation;
import com.renvaro.common.StringUtility;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.ResponseReceiver;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.WcfServiceCallResult;
import com.renvaro.services.discovery.DiscoveryServiceClient;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.net.URL;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Used to find service addresses through the configured discovery services.
 */
public enum ServiceLocator implements DiscoveryServiceConfiguration.UpdateEventListener {

  /**
   * The single enum constant means every caller shares one locator, its thread pool and its
   * current-location state.
   */
  Instance;

  private static final boolean CACHE_ENABLED = false;

  private DiscoveryServiceLocation _currentServiceConfiguration;
  private String _environment;
  private Throwable _lastError;
  /**
   * A cached pool runs each async request on an idle reused thread or on a new one.
   */
  private ExecutorService _threadPool = Executors.newCachedThreadPool();
  private Map<String, String> lookupCache = new HashMap<>();

  public synchronized DiscoveryServiceLocation getCurrentServiceConfiguration() {
    // The first valid configured location is chosen lazily, on first use or after an update event
    // cleared the choice; the result stays null when no location is valid.
    if (_currentServiceConfiguration == null) {
      DiscoveryServiceLocation configuration;
      configuration = DiscoveryServiceConfiguration.getFirstValidServiceConfiguration();

      // Subscribing here means a later configuration change nulls this choice and forces a fresh
      // selection on the next call.
      DiscoveryServiceConfiguration.registerUpdatedEventListener(this);
      _currentServiceConfiguration = configuration;
      clearLookupCache();
    }
    return _currentServiceConfiguration;
  }

  public String getEnvironment() {
    // The environment of the first valid location is cached once one exists. It is read
    // independently of the current location, and update events do not reset it.
    if (_environment == null) {
      DiscoveryServiceLocation currentService = DiscoveryServiceConfiguration.getFirstValidServiceConfiguration();

      if (currentService != null) {
        _environment = currentService.getEnvironment();
      }
    }

    // When no valid location has been found yet, callers get "Unknown" and the next call looks
    // again.
    return (_environment == null) ? "Unknown" : _environment;
  }

  public boolean getHasValidAddress() {
    // This goes through getCurrentServiceConfiguration, so checking for an address can itself
    // trigger selection and listener registration.
    return !StringUtility.isNullOrEmpty(this.getDiscoveryServiceUrl());
  }

  public Throwable getLastError() {
    return _lastError;
  }

  private List<DiscoveryServiceLocation> getAvailableDiscoveryServices() {
    // Keeps only the configured locations that report themselves available, in their configured
    // order.
    List<DiscoveryServiceLocation> servicesToRetry = new ArrayList<>();

    List<DiscoveryServiceLocation> discoveryServices = DiscoveryServiceConfiguration.getServiceConfigurations();

    for (DiscoveryServiceLocation discoveryService : discoveryServices) {
      if (discoveryService.getIsAvailable()) {
        servicesToRetry.add(discoveryService);
      }
    }

    return servicesToRetry;
  }

  @Override
  public synchronized void discoveryServiceConfigurationUpdated(EventObject event) {
    // Drops the current location and stops listening; the next getCurrentServiceConfiguration call
    // selects a location and registers again.
    _currentServiceConfiguration = null;
    clearLookupCache();
    DiscoveryServiceConfiguration.unregisterUpdatedEventListener(this);
  }

  private String getDiscoveryServiceUrl() {
    // A null location yields "", which getHasValidAddress treats as having no address.
    return (getCurrentServiceConfiguration() == null)
        ? ""
        : getCurrentServiceConfiguration().getServiceUrl().toString();
  }

  public void getServiceAddressAsynch(final String serviceType, final ResponseReceiver<String> callback) {
    // Behaves like the three-argument form with a null user state.
    getServiceAddressAsync(serviceType, callback, null);
  }

  /**
   * Resolves the address of a service on a background thread.
   *
   * @param serviceType String type of the service to discover
   * @param onComplete  ResponseReceiver callback to run when the address is resolved
   * @param state       Object passed back to the callback as the user state
   */
  public void getServiceAddressAsync(final String serviceType, final ResponseReceiver<String> onComplete,
                                     final Object state) {
    _threadPool.execute(new Runnable() {
      @Override
      public void run() {
        // The wrapper carries the caller's state back whether the lookup succeeds or fails.
        WcfServiceCallResult<String> wrapperResult = new WcfServiceCallResult<String>();
        wrapperResult.setUserState(state);
        try {
          String result;
          result = getServiceAddress(serviceType);
          wrapperResult.setSucceeded(true);
          wrapperResult.setResult(result);
        } catch (Throwable ex) {
          wrapperResult.setSucceeded(false);
          wrapperResult.setException(ex);
        } finally {
          // Placed in finally so the callback fires once per request, on the pool thread, even
          // when the lookup throws.
          onComplete.receiveResponse(wrapperResult);
        }
      }
    });
  }

  /**
   * Tries the current location first, then each other available location in order, and adopts the
   * first that returns a non-empty address. A ServiceFaultException from any location surfaces as
   * RequestedServiceNotAvailableException and ends the search at once; other errors only skip that
   * location. Because the field is read directly, a location not yet chosen through
   * getCurrentServiceConfiguration is not tried first.
   */
  public synchronized String getServiceAddress(String serviceType) throws RequestedServiceNotAvailableException, ServiceUnavailableException {
    String serviceAddress;

    // first look at the current service if we have one.

    if (_currentServiceConfiguration != null) {
      serviceAddress = getServiceAddress(_currentServiceConfiguration, serviceType);

      if (!StringUtility.isNullOrEmpty(serviceAddress)) {
        return serviceAddress;
      }
    }

    // well that didn't work, get a list of available discovery services and lets try them all

    List<DiscoveryServiceLocation> servicesToRetry = getAvailableDiscoveryServices();

    for (DiscoveryServiceLocation service : servicesToRetry) {
      // The identity check keeps the current location from being queried twice.
      if (service != _currentServiceConfiguration) {
        serviceAddress = getServiceAddress(service, serviceType);

        if (!StringUtility.isNullOrEmpty(serviceAddress)) {
          // Subscribing here means a configuration update resets the newly adopted location.
          DiscoveryServiceConfiguration.registerUpdatedEventListener(this);
          _currentServiceConfiguration = service;

          return serviceAddress;
        }
      }
    }
    // We are still here?   Nothing to interest us.

    _currentServiceConfiguration = null;

    // By this point the current choice has been cleared, so the next call starts fresh. The cause
    // is whatever the last attempt recorded, which is null if it completed with an empty address.
    throw new ServiceUnavailableException(ApplicationBase.getGlobalContext().getString(R.string.business_serverUnavailable), getLastError());
  }

  private String getServiceAddress(DiscoveryServiceLocation discoveryService,
                                   String serviceType) throws RequestedServiceNotAvailableException {
    try {
      URL serviceUrl = discoveryService.getServiceUrl();
      // A location without a URL yields "", so the caller moves on, and the recorded error is left
      // untouched.
      if (serviceUrl == null) {
        return "";
      }

      DiscoveryServiceClient discoveryServiceClient = new DiscoveryServiceClient(serviceUrl,
          ConfigSettings.KnownSettings.getKeepAliveHttps());
      String address = discoveryServiceClient.getServiceAddress(serviceType);
      // The recorded error is cleared after any completed query, even one that returned an empty
      // address.
      _lastError = null;
      return address;

    } catch (ServiceFaultException ex) {
      EventLog.logException(LogSeverity.Warning, ex);
      _lastError = ex;
      // A service fault is rethrown with a localized message naming the service type and the fault
      // text. The text falls back to toString when the message is empty.
      throw new RequestedServiceNotAvailableException(String.format(ApplicationBase.getGlobalContext().getString(R.string.business_failedToLocateService), serviceType, StringUtility.isNullOrEmpty(ex.getMessage()) ? ex.toString() : ex.getMessage()), ex);
    } catch (Throwable ex) {
      // Any other failure is logged as a warning and recorded, and the "" return tells the caller
      // to try the next location.
      EventLog.addLogEntry(LogSeverity.Warning, String.format(ApplicationBase.getGlobalContext().getString(R.string.business_serviceAddressUnavailable), serviceType, StringUtility.isNullOrEmpty(ex.getMessage()) ? ex.toString() : ex.getMessage()));
      _lastError = ex;
      return "";
    }

  }

  private synchronized void clearLookupCache() {
    lookupCache.clear();

  }
}
