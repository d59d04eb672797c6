/*
 * Represents one discovery endpoint as five string fields (name, server, port, service location
 * and environment) stored as a single tab-delimited line: the String constructor parses that line
 * and createConfigurationString writes it back. getServiceUrl joins server, port and location into
 * an https URL, and getIsAvailable treats a non-empty environment as the sign that discovery
 * succeeded. Each setter that changes a field fires a PropertyChangeEvent through this instance's
 * own PropertyChangeSupport, with null old and new values.
 */
package com.renvaro.business.config;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.InvalidServiceConfigurationFileException;
import com.renvaro.business.R;
import com.renvaro.common.StringUtility;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.MalformedURLException;
import java.net.URL;

public class DiscoveryServiceLocation
{
    private static final String DELIMITER = "\t";

    /**
     * Each instance has its own support object, so clone and copyTo do not carry listeners over to
     * the other instance.
     */
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    private String _environment = "";
    private String _name = "";
    private String _serverName = "";
    private String _portNumber = "";
    private String _serviceLocation = "";

    public DiscoveryServiceLocation()
    {
        _portNumber = "";
        // Only this constructor seeds a service location, read from an application string
        // resource; every other field starts empty.
        _serviceLocation = ApplicationBase.getGlobalContext().getString(R.string.business_defaultDiscoveryLocation);
        _name = "";
        _serverName = "";
        _environment = "";
    }
    public DiscoveryServiceLocation(String configurationString) throws InvalidServiceConfigurationFileException
    {
        parseConfigurationString(configurationString);
    }
    /**
     * Stores the arguments as given, with no checks, so null values can get in here but not
     * through parsing.
     */
    public DiscoveryServiceLocation(String name, String host, String port, String location, String environment)
    {
        _name = name;
        _serverName = host;
        _portNumber = port;
        _serviceLocation = location;
        _environment = environment;
    }

    public String getName()
    {
        return _name;
    }
    public void setName(String value)
    {
        // This compares references, not contents, so setting an equal but distinct String still
        // counts as a change and fires the event.
        if (_name != value)
        {
            _name = value;
            // Old and new values are both null; PropertyChangeSupport still fires in that case, so
            // a listener learns the new value only by calling the getter.
            notifyPropertyChanged("Name", null, null);
        }
    }

    public String getServerName()
    {
        return _serverName;
    }
    public void setServerName(String value)
    {
        if (_serverName != value)
        {
            _serverName = value;
            notifyPropertyChanged("ServerName", null, null);
        }
    }

    public String getPortNumber()
    {
        return _portNumber;
    }
    public void setPortNumber(String value)
    {
        if (_portNumber != value)
        {
            _portNumber = value;
            notifyPropertyChanged("PortNumber",null, null);
        }
    }

    public String getServiceLocation()
    {
        return _serviceLocation;
    }
    public void setServiceLocation(String value)
    {
        if (_serviceLocation != value)
        {
            _serviceLocation = value;
            notifyPropertyChanged("ServiceLocation", null, null);
        }
    }

    public String getEnvironment()
    {
        return _environment;
    }
    public void setEnvironment(String value)
    {
        if (_environment != value)
        {
            _environment = value;
            notifyPropertyChanged("Environment", null, null);
        }
    }

    /**
     * Indicates whether the service has all the required pieces for making a URL.
     *
     * @return True if a service location is ‘valid’, otherwise false.
     */
    public boolean getIsValid()
    {
        // The port number is not required.
        return !StringUtility.isNullOrEmpty(getServerName()) && !StringUtility.isNullOrEmpty(getServiceLocation());
    }

    /**
     * Indicates whether discovery correctly picked up the service location (i.e. a working environment URL).
     * @return True if a service location is 'available', otherwise false.
     */
    public boolean getIsAvailable()
    {
        // Based on if we have determined an environment value,
        // which may be an empty string for invalid responses.
        return !StringUtility.isNullOrEmpty(getEnvironment());
    }

    private void parseConfigurationString(String configurationString) throws InvalidServiceConfigurationFileException
    {
        //line parts are separated on 1-tab delimiter
        if (StringUtility.isNullOrEmpty(configurationString))
        {
            throw new InvalidServiceConfigurationFileException();
        }

        String[] lineParts = getConfigurationParts(configurationString);
        // Trailing empties are kept, so a line of Prod, host, an empty port, env/svc and an empty
        // environment gives five parts; a line with any other number of tab-separated fields is
        // rejected, including one whose value holds an extra tab.
        if (lineParts.length != 5 && lineParts.length != 4)
        {
            throw new InvalidServiceConfigurationFileException();
        }

        _name = lineParts[0];
        _serverName = lineParts[1];
        _portNumber = lineParts[2];
        _serviceLocation = lineParts[3];
        if (lineParts.length == 5)
        {
            _environment = lineParts[4];
        }
        else
        {
            // A four-part line leaves the environment empty, so getIsAvailable reports false until
            // an environment is set.
            _environment = "";
        }

        if (getServerName() == null || getServiceLocation() == null)
        {
            throw new InvalidServiceConfigurationFileException();
        }
    }

    static String[] getConfigurationParts(String configurationString)
    {
        //line parts are separated on 1-tab delimiter
        return configurationString.split(DELIMITER, -1);
    }

    public String createConfigurationString()
    {
        // Stored with delimiter as a tab.
        // Format: Name<tab>ServerName<tab>PortNumber<tab>ServiceLocation<tab>Environment
        return String.format("%1$s%6$s%2$s%6$s%3$s%6$s%4$s%6$s%5$s",
                getName(), getServerName(), getPortNumber(), getServiceLocation(), getEnvironment(), DELIMITER);
    }

    public URL getServiceUrl()
    {
        try
        {
            String urlString;
            if (StringUtility.isNullOrEmpty(getPortNumber()))
            {
                urlString = StringUtility.concat("https://", getServerName(), "/", getServiceLocation());
            }
            else
            {
                urlString = StringUtility.concat("https://", getServerName(), ":", getPortNumber(), "/", getServiceLocation());
            }
            return new URL(urlString);
        }
        catch (MalformedURLException e)
        {
            // Shouldn't really happen, so just return null
        }
        // This is reached only when the URL constructor rejects the string, so callers must handle
        // a null result.
        return null;
    }

    @Override
    public String toString()
    {
        // With an environment the result looks like Prod [prod]; without one, the name is followed
        // by a resource warning text.
        if (!StringUtility.isNullOrEmpty(getEnvironment()))
        {
            //Return environment and name.
            return String.format("%s [%s]", getName(), getEnvironment());
        }
        else
        {
            // Return name with a warning string.
            return String.format("%s %s", getName(), ApplicationBase.getGlobalContext().getString(R.string.common_unvalidatedServiceLocation));
        }
    }

    @Override
    public DiscoveryServiceLocation clone()
    {
        // Starts from the default constructor, which reads the resource location, then overwrites
        // all five fields through the setters.
        DiscoveryServiceLocation newConfig = new DiscoveryServiceLocation();

        newConfig.setName(this.getName());
        newConfig.setPortNumber(this.getPortNumber());
        newConfig.setServerName(this.getServerName());
        newConfig.setServiceLocation(this.getServiceLocation());
        newConfig.setEnvironment(this.getEnvironment());

        return newConfig;
    }

    public void copyTo(DiscoveryServiceLocation to)
    {
        // This goes through the setters, so the target's listeners get one event for each field
        // whose reference differs.
        to.setName(this.getName());
        to.setPortNumber(this.getPortNumber());
        to.setServerName(this.getServerName());
        to.setServiceLocation(this.getServiceLocation());
        to.setEnvironment(this.getEnvironment());
    }


    //region Event raising
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        changeSupport.addPropertyChangeListener(listener);
    }
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        changeSupport.removePropertyChangeListener(listener);
    }
    protected void notifyPropertyChanged(String propertyName, Object oldValue, Object newValue)
    {
        PropertyChangeEvent evt = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
        changeSupport.firePropertyChange(evt);
    }
    //endregion

}
