/*
 * Keeps the current user's properties in a name-to-value map that ignores case and sorts names,
 * and notifies per-name subscribers when a value changes. Values enter through setPropertyValue,
 * either directly or from loadFromJSON. That method compares the new value with the old one and
 * fires an event only for names that have a handler. saveToJSON and loadFromJSON use the same
 * array of objects with name and value members.
 */
package com.renvaro.business;

import com.renvaro.common.BooleanNamedProperty;
import com.renvaro.common.StringUtility;
import com.renvaro.services.identity.NameValuePair;
import com.renvaro.utilities.EventLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a collection of the current authenticated user properties.
 */
public class UserPropertyCollection {

  private static final String _nameJsonElement = "name";
  private static final String _valueJsonElement = "value";
  /**
   * Case-insensitive ordering makes "Theme" and "theme" the same key, and iteration follows that
   * order.
   */
  private TreeMap<String, String> _userProperties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  /**
   * Keyed by exact name in a HashMap, so subscriptions match names case-sensitively. A handler
   * stays in the map once created, even after its listeners leave.
   */
  private HashMap<String, UserPropertyChangedHandlerSupport> _propertySubscribers = new HashMap<String, UserPropertyChangedHandlerSupport>();


  /**
   * Retrieve the current value of the named user property
   */
  public String getUserProperty(String propertyName) {
    // An absent name gives ""; a name stored with a null value gives null.
    return _userProperties.containsKey(propertyName) ? _userProperties.get(propertyName) : "";
  }

  /**
   * Retrieves the current value of the named user property as a boolean named property
   */
  public BooleanNamedProperty getBooleanUserProperty(String propertyName) {
    return new BooleanNamedProperty(propertyName, getUserProperty(propertyName));
  }


  /**
   * Subscribes a listener to changes of a named user property
   */
  public void subscribePropertyChanged(String propertyName, UserPropertyChangedListener listener) {

    // The per-name handler is created on the first subscription to that name.
    if (!_propertySubscribers.containsKey(propertyName)) {
      _propertySubscribers.put(propertyName, new UserPropertyChangedHandlerSupport());
    }

    _propertySubscribers.get(propertyName).registerListener(listener);

  }

  /**
   * Unsubscribes a listener from changes of a named user property
   */
  public void unsubscribePropertyChanged(String propertyName, UserPropertyChangedListener listener) {

    // Names without a handler, and listeners not registered for that name, are rejected with
    // IllegalArgumentException instead of being ignored.
    if (!_propertySubscribers.containsKey(propertyName) || !_propertySubscribers.get(propertyName).isListenerRegistered(listener)) {
      throw new IllegalArgumentException(String.format("No such subscriber to property %1$s", propertyName));
    }

    _propertySubscribers.get(propertyName).unregisterListener(listener);
  }


  public void setPropertyValue(NameValuePair property) {
    // An absent property counts as "". Setting a new non-empty value is therefore a change, while
    // setting an absent property to "" fires nothing.
    String oldValue = _userProperties.containsKey(property.getName()) ? _userProperties.get(property.getName()) : "";
    _userProperties.put(property.getName(), property.getValue());

    // The new value is already stored when the event fires, and only names with a handler are
    // considered.
    if (StringUtility.compare(oldValue, property.getValue(), true) != 0 && _propertySubscribers.containsKey(property.getName())) {
      propertyValueChanged(property, oldValue);
    }
  }


  private void propertyValueChanged(NameValuePair property, String oldValue) {
    UserPropertyChangedHandlerSupport handler = _propertySubscribers.get(property.getName());
    // A handler can exist with no listeners after unsubscribes; in that case nothing is sent.
    if (handler.hasListeners()) {
      handler.fireEventAsync(new UserPropertyChangedEventObject(this, property.getName(), oldValue, property.getValue()));
    }
  }

  private NameValuePair createProperty(JSONObject propertyJson) {

    NameValuePair property = new NameValuePair();
    // isNull is true both for a missing member and for JSON null, and either becomes a null name
    // or value; other values are coerced to strings by optString.
    property.setName( propertyJson.isNull(_nameJsonElement) ? null : propertyJson.optString(_nameJsonElement) );
    property.setValue( propertyJson.isNull(_valueJsonElement) ? null : propertyJson.optString(_valueJsonElement) );

    return property;

  }

  /**
   * Merges into the existing properties without clearing them. A null array is ignored and
   * non-object entries are skipped. Each entry goes through setPropertyValue, so subscribers are
   * notified of any change.
   */
  public void loadFromJSON(JSONArray jsonCollection){

    if (jsonCollection != null) {
      for (int i = 0; i < jsonCollection.length(); i++) {

        JSONObject property = jsonCollection.optJSONObject(i);
        if (property != null) {
          setPropertyValue(createProperty( property ) );
        }
      }
    }
  }

  public JSONArray saveToJSON() {

    JSONArray result = new JSONArray();

    // A JSONException is logged, and the array built so far is returned.
    try {
      for (String propertyName : _userProperties.keySet()) {
        JSONObject property = new JSONObject();
        property.put( _nameJsonElement, propertyName);
        // In org.json, putting a null value leaves the member out; loadFromJSON then reads the
        // missing value back as null.
        property.put( _valueJsonElement, _userProperties.get( propertyName ));

        result.put(property);
      }
    } catch (JSONException e) {
      EventLog.logException(e, "Failed to save the user properties to JSON");
    }

    return result;
  }

  /**
   * Returns a new list in the map's case-insensitive order, so changing the list does not affect
   * the collection.
   */
  public List<String> getPropertyNames() {
    List<String> result = new ArrayList<String>();
    for (String propertyName: _userProperties.keySet()) {
      result.add(propertyName);
    }
    return result;
  }

}
