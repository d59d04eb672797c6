package com.renvaro.business.config;

import com.renvaro.business.InvalidServiceConfigurationFileException;
import com.renvaro.common.EmptyEventObject;
import com.renvaro.common.EventListenerSupportBase;
import com.renvaro.common.NullSafeComparison;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static holder for the discovery service locations, stored in one config setting as one
 * tab-delimited location per line.
 */
public final class DiscoveryServiceConfiguration
{
	public static final String LaunchServiceConfigurationAction = "com.renvaro.discoveryServiceConfiguration";

	private static final String _settingKey = "DiscoveryServiceConfiguration";
	/**
	 * Null until first loaded; every load replaces it with a new list, so references taken earlier
	 * go stale.
	 */
	private static List<DiscoveryServiceLocation> _serviceConfigurations;

	private static UpdatedEventListenerSupport _listenerSupport = new UpdatedEventListenerSupport();

	// The first valid service config specified in the service configurations list says which environment we are currently in.
	// We only really want to be notified if that changes.
	private static boolean effectiveServiceHasChanged = false;

	private DiscoveryServiceConfiguration()
	{}

	public static boolean isValidDiscoveryServiceConfigPresent()
	{
		List<DiscoveryServiceLocation> configs = DiscoveryServiceConfiguration.getServiceConfigurations();
		if (configs == null)
		{
			return false;
		}
		if (configs != null)
		{
			for (DiscoveryServiceLocation serviceLocation : configs)
			{
				if (serviceLocation.getIsAvailable())
				{
					return true;
				}
			}
		}
		return false;
	}

	public static List<DiscoveryServiceLocation> getServiceConfigurations()
	{
		try
		{
			// Loads only while the list is null. A failed load still leaves a list, possibly
			// partial, so it is not retried.
			if (_serviceConfigurations == null)
			{
				loadServiceConfiguration();
			}
		}
		catch (InvalidServiceConfigurationFileException e)
		{
			// Ignored; callers get whatever entries were loaded before the invalid one.
		}
		return _serviceConfigurations;
	}

	public static void loadServiceConfiguration() throws InvalidServiceConfigurationFileException
	{
		// The list is replaced before parsing, so a bad line leaves the entries read before it in
		// place.
		_serviceConfigurations = new ArrayList<DiscoveryServiceLocation>();

		// Read the configuration setting.
		String serviceConfigurations = ConfigSettings.getInstance().getValueString(_settingKey);

		if (!StringUtility.isNullOrEmpty(serviceConfigurations))
		{
			try
			{
				readConfiguration(serviceConfigurations);
			}
			catch (InvalidServiceConfigurationFileException e)
			{
				// Configuration invalid.
				EventLog.addLogEntry(LogSeverity.Error, String.format("Invalid service configuration: %1$s", serviceConfigurations));
				// Parse errors are logged and rethrown; read errors are only logged.
				throw e;
			}
			catch (IOException e)
			{
				// Configuration was unreadable.
				EventLog.addLogEntry(LogSeverity.Error, "Unable to read the service configuration: " + e.getMessage());
			}
		}
	}

	private static void readConfiguration(String serviceConfigurations) throws IOException, InvalidServiceConfigurationFileException
	{
		BufferedReader inputStream = null;
		try
		{
			inputStream = new BufferedReader(new StringReader(serviceConfigurations));
			String line;
			while ((line = inputStream.readLine()) != null)
			{
				line = line.trim();
				if (!StringUtility.isNullOrEmpty(line))
				{
					_serviceConfigurations.add(new DiscoveryServiceLocation(line));
				}
			}
		}
		finally
		{
			if (inputStream != null)
			{
				inputStream.close();
			}
			// In finally, so LastDiscoveryService is rewritten even when a line fails, from
			// whatever entries were parsed.
			updateLastUsedEnvironmentSetting();
		}
	}

	private static void updateLastUsedEnvironmentSetting()
	{
		// Store the relevant last used service...
		DiscoveryServiceLocation location = getFirstValidServiceConfiguration();
		// Stores null when no entry has an environment.
		ConfigSettings.getInstance().setValueString("LastDiscoveryService", location == null ? null : location.createConfigurationString());
	}

	public static void saveServiceConfiguration()
	{
		saveConfigurationFile();

		// If the effective service has changed, store it as the last used one.
		if (effectiveServiceHasChanged)
		{
			updateLastUsedEnvironmentSetting();
			effectiveServiceHasChanged = false;
		}

		// Listeners are notified on every save, whether or not the effective service changed.
		onUpdated();
	}

	private static void saveConfigurationFile()
	{
		// Create the configuration string, one location per line.
		StringBuilder sb = new StringBuilder(_serviceConfigurations.size());

		for (DiscoveryServiceLocation location : _serviceConfigurations)
		{
			// Each entry, including the last, ends in "\n"; reading trims and skips empty lines,
			// so the trailing newline is harmless.
			sb.append(String.format("%s\n", location.createConfigurationString()));
		}
		ConfigSettings.getInstance().setValueString(_settingKey, sb.toString());
	}

	/**
	 * The list must already be loaded. An empty environment counts as a distinct value here.
	 */
	public static boolean isMultipleEnvironments()
	{
		// Checks to see if more than one environment is in the configuration.
		if (_serviceConfigurations.size() > 1)
		{
			String match = _serviceConfigurations.get(0).getEnvironment();
			for (DiscoveryServiceLocation location : _serviceConfigurations)
			{
				if (!match.equals(location.getEnvironment()))
				{
					return true;
				}
			}
		}

		return false;
	}

	//region Update event

	private static class UpdatedEventListenerSupport extends EventListenerSupportBase<UpdateEventListener, EventObject>
	{
		@Override
		protected void fireEvent(UpdateEventListener listener, EventObject e)
		{
			listener.discoveryServiceConfigurationUpdated(e);
		}
	}

	private static void onUpdated()
	{
		EventObject args = new EmptyEventObject();

		_listenerSupport.fireEvent(args);
	}

	public static void registerUpdatedEventListener(UpdateEventListener listener)
	{
		_listenerSupport.registerListener(listener);
	}

	public static void unregisterUpdatedEventListener(UpdateEventListener listener)
	{
		_listenerSupport.unregisterListener(listener);
	}

	public interface UpdateEventListener
	{
		void discoveryServiceConfigurationUpdated(EventObject e);
	}

	//endregion

	/**
	 * Sets the base URL for discovery directly
	 * @param url This should be of the form "https://host:port/location" where host is the server name or IP address and location is in the form "environment/service"
	 */
	public static void setDiscoveryServiceURLDirectly(String name, String url) throws InvalidServiceConfigurationFileException
	{
		// Read the current configuration.
		loadServiceConfiguration();

		// Clear the existing configuration
		_serviceConfigurations.clear();

		Pattern p = Pattern.compile("https://(.*?):([0-9]*)/((.*?)/.*)");
		Matcher m = p.matcher(url);

		if (!m.find())
			throw new InvalidServiceConfigurationFileException("Couldn't match string " + url);

		String host = m.group(1);
		String port = m.group(2);
		String location = m.group(3);
		String environment = m.group(4);

		// Create a configuration
		DiscoveryServiceLocation location1 = new DiscoveryServiceLocation(name, host, port, location, environment);
		// The list now holds only this entry; saving overwrites the stored setting with it.
		_serviceConfigurations.add(location1);
		// The list was replaced, so the save also stores the last used service; listeners hear of it
		// only when it differs from the stored one.
		effectiveServiceHasChanged = true;

		// Save the configuration
		saveServiceConfiguration();
	}

	/**
	 * Compares the first available URL before and after the edit; a difference makes the next save
	 * rewrite LastDiscoveryService. Nothing is persisted until saveServiceConfiguration. A bad
	 * index throws from List.set.
	 */
	public static void updateServiceConfiguration(int index, DiscoveryServiceLocation config)
	{
		DiscoveryServiceLocation firstValidConfig = getFirstValidServiceConfiguration();
		URL currentEffectiveUrl = firstValidConfig == null ? null : firstValidConfig.getServiceUrl();

		getServiceConfigurations().set(index, config);

		firstValidConfig = getFirstValidServiceConfiguration();
		if (!NullSafeComparison.isEqual(currentEffectiveUrl, firstValidConfig == null ? null : firstValidConfig.getServiceUrl()))
		{
			effectiveServiceHasChanged = true;
		}
	}

	public static void addServiceConfiguration(DiscoveryServiceLocation config)
	{
		DiscoveryServiceLocation firstValidConfig = getFirstValidServiceConfiguration();
		URL currentEffectiveUrl = firstValidConfig == null ? null : firstValidConfig.getServiceUrl();

		getServiceConfigurations().add(config);

		firstValidConfig = getFirstValidServiceConfiguration();
		if (!NullSafeComparison.isEqual(currentEffectiveUrl, firstValidConfig == null ? null : firstValidConfig.getServiceUrl()))
		{
			effectiveServiceHasChanged = true;
		}
	}

	public static void removeServiceConfiguration(int index)
	{
		DiscoveryServiceLocation firstValidConfig = getFirstValidServiceConfiguration();
		URL currentEffectiveUrl = firstValidConfig == null ? null : firstValidConfig.getServiceUrl();

		getServiceConfigurations().remove(index);

		firstValidConfig = getFirstValidServiceConfiguration();
		if (!NullSafeComparison.isEqual(currentEffectiveUrl, firstValidConfig == null ? null : firstValidConfig.getServiceUrl()))
		{
			effectiveServiceHasChanged = true;
		}
	}

	/**
	 * The list must already be loaded. "Valid" here means available, i.e. a non-empty environment,
	 * not getIsValid. Returns null when none qualifies.
	 */
	public static DiscoveryServiceLocation getFirstValidServiceConfiguration()
	{
		for (DiscoveryServiceLocation serviceLocation : _serviceConfigurations)
		{
			if (serviceLocation.getIsAvailable())
			{
				return serviceLocation;
			}
		}
		return null;
	}
}
