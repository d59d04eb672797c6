/*
 * Abstract base for a form element that lets a user pick a location. It is bound to two decimal
 * form items for latitude and longitude and to two string form items that hold a predefined
 * location. Xml-mapped setters store configuration and report changes through
 * onElementPropertyChanged. A change to any of the four item names rebinds the items through
 * setFormDataContainer, which looks them up in the supplied data container, or in the element's
 * own container when none is set, and then calls the abstract onUnderlyingFormItemChange hook.
 * validate checks the latitude and longitude items while visible, and getPredefinedLocation turns
 * the predefined strings into a coordinate pair by the configured type, leaving address lookup to
 * subclasses.
 */
package com.renvaro.forms.formelements;

import android.webkit.URLUtil;

import com.renvaro.common.NullSafeComparison;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.formelements.utils.FormElementValidationError;
import com.renvaro.forms.formelements.utils.interfaces.IElementWithVisibility;
import com.renvaro.forms.formitems.DecimalFormItem;
import com.renvaro.forms.formitems.StringFormItem;
import com.renvaro.forms.structure.FormDataContainer;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.IFormItemContainer;
import com.renvaro.forms.structure.ValidationError;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

import java.util.Collection;

@SuppressWarnings("WeakerAccess")
public abstract class LocationPickerFormElementBase extends BaseFormElement implements IElementWithVisibility, IValuedFormElement {

    /**
     * These names are passed to onElementPropertyChanged, and most of them are also used as
     * xmlName in the setter annotations, so editing one changes both the xml key and the notified
     * property name.
     */
    protected static final String PROPERTY_SHOW_CURRENT_LOCATION_BTN = "showCurrentLocationButton";
    protected static final String PROP_NAME_CURRENT_LOCATION_BTN_TEXT = "currentLocationButtonText";
    protected static final String PROP_NAME_CURRENT_LOCATION_SHOWS_MAP = "currentLocationButtonShowsMap";
    protected static final String PROP_NAME_SHOW_PREDEF_LOCATION_BTN = "showPredefinedLocationButton";
    protected static final String PROP_NAME_PREDEF_LOCATION_BTN_TEXT = "predefinedLocationButtonText";
    protected static final String PROP_NAME_PREDEF_LOCATION_SHOWS_MAP = "predefinedLocationButtonShowsMap";
    protected static final String PROP_NAME_PREDEF_LOCATION_TYPE = "predefinedLocationType";
    /**
     * Used only as notification names for the latitude and longitude item-name setters, whose xml
     * keys are written inline; onElementPropertyChanged compares against these exact values to
     * decide when to rebind.
     */
    private static final String PROP_NAME_LAT_ITEM_NAME = "LatitudeFormItemName";
    private static final String PROP_NAME_LON_ITEM_NAME = "LongitudeFormItemName";
    protected static final String PROP_NAME_PREDEF1_ITEM_NAME = "predefinedLocationFormItem1";
    protected static final String PROP_NAME_PREDEF2_ITEM_NAME = "predefinedLocationFormItem2";
    public static final String PROP_NAME_NAVIG_URL = "NavigateUrl";
    public static final String PROP_NAME_COLOUR = "Colour";
    private boolean showCurrentLocationButton;
    private String currentLocationButtonText;
    private boolean currentLocationButtonShowsMap;
    private boolean showPredefinedLocationButton;
    private String predefinedLocationButtonText;
    private boolean predefinedLocationButtonShowsMap;
    /**
     * Stays null until a non-empty type name is set, and getPredefinedLocation returns null while
     * it is null.
     */
    private LocationType predefinedLocationType;
    private String latitudeFormItemName;
    private String longitudeFormItemName;
    private String predefinedLocation1FormItemName;
    private String predefinedLocation2FormItemName;
    /**
     * Starts false, so isVisible reports false and validate adds nothing until setVisible(true) is
     * applied.
     */
    private boolean isVisible;
    private String caption;
    private int captionWidth = 50;
    private String navigateUrl;
    private String colour;
    /**
     * Data container the items were last bound from; null means the items are looked up in the
     * element's own container instead, as clearFormDataContainer does.
     */
    private FormDataContainer formContainer = null;
    /**
     * Re-resolved whenever the container or one of the four item names changes; validate skips a
     * null latitude or longitude item, and getPredefinedLocation returns null if either predefined
     * item is null.
     */
    private DecimalFormItem latitudeFormItem;
    private DecimalFormItem longitudeFormItem;
    private StringFormItem predefinedLocation1FormItem;
    private StringFormItem predefinedLocation2FormItem;
    private String locationDescription;
    private String marker;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    /**
     * Font family reported until fontFamily is configured.
     */
    private String fontFamily = "Tahoma";
    private boolean readOnly;

    public LocationPickerFormElementBase(IFormItemContainer container) {
        super(container);
    }

    @ElementPropertySetter(xmlName = PROPERTY_SHOW_CURRENT_LOCATION_BTN)
    public void setShowCurrentLocationButton(boolean showCurrentLocationButton) {
        this.showCurrentLocationButton = showCurrentLocationButton;
        onElementPropertyChanged(PROPERTY_SHOW_CURRENT_LOCATION_BTN);
    }

    @ElementPropertySetter(xmlName = PROP_NAME_CURRENT_LOCATION_BTN_TEXT)
    public void setCurrentLocationButtonText(String currentLocationButtonText) {
        // Notification is skipped when the text is unchanged, so loading the same value again
        // raises no event.
        if (!NullSafeComparison.isEqual(currentLocationButtonText, this.currentLocationButtonText)) {
            this.currentLocationButtonText = currentLocationButtonText;
            onElementPropertyChanged(PROP_NAME_CURRENT_LOCATION_BTN_TEXT);
        }
    }

    @ElementPropertySetter(xmlName = PROP_NAME_CURRENT_LOCATION_SHOWS_MAP)
    public void setCurrentLocationButtonShowsMap(boolean currentLocationButtonShowsMap) {
        this.currentLocationButtonShowsMap = currentLocationButtonShowsMap;
        onElementPropertyChanged(PROP_NAME_CURRENT_LOCATION_SHOWS_MAP);
    }

    @ElementPropertySetter(xmlName = PROP_NAME_SHOW_PREDEF_LOCATION_BTN)
    public void setShowPredefinedLocationButton(boolean showPredefinedLocationButton) {
        this.showPredefinedLocationButton = showPredefinedLocationButton;
        onElementPropertyChanged(PROP_NAME_SHOW_PREDEF_LOCATION_BTN);
    }

    @ElementPropertySetter(xmlName = PROP_NAME_PREDEF_LOCATION_BTN_TEXT)
    public void setPredefinedLocationButtonText(String predefinedLocationButtonText) {
        if (!NullSafeComparison.isEqual(predefinedLocationButtonText, this.predefinedLocationButtonText)) {
            this.predefinedLocationButtonText = predefinedLocationButtonText;
            onElementPropertyChanged(PROP_NAME_PREDEF_LOCATION_BTN_TEXT);
        }
    }

    @ElementPropertySetter(xmlName = PROP_NAME_PREDEF_LOCATION_SHOWS_MAP)
    public void setPredefinedLocationButtonShowsMap(boolean predefinedLocationButtonShowsMap) {
        this.predefinedLocationButtonShowsMap = predefinedLocationButtonShowsMap;
        onElementPropertyChanged(PROP_NAME_PREDEF_LOCATION_SHOWS_MAP);
    }

    @ElementPropertySetter(xmlName = PROP_NAME_PREDEF_LOCATION_TYPE)
    public void setPredefinedLocationType(String type) {
        // Null or empty text leaves the current type in place and raises no notification. Any
        // other text must match a LocationType constant name exactly, or valueOf throws
        // IllegalArgumentException; for example "LatLongDecimal" is accepted, while
        // "latlongdecimal" throws.
        if (!StringUtility.isNullOrEmpty(type)) {
            predefinedLocationType = LocationType.valueOf(type);
            onElementPropertyChanged(PROP_NAME_PREDEF_LOCATION_TYPE);
        }
    }

    @ElementPropertySetter(xmlName = "latitudeFormItemName")
    public void setLatitudeFormItemName(String latitudeFormItemName) {
        // Notifies with PROP_NAME_LAT_ITEM_NAME rather than the xml key, because
        // onElementPropertyChanged rebinds only for that constant; an unchanged name skips the
        // rebinding.
        if (!NullSafeComparison.isEqual(latitudeFormItemName, this.latitudeFormItemName)) {
            this.latitudeFormItemName = latitudeFormItemName;
            onElementPropertyChanged(PROP_NAME_LAT_ITEM_NAME);
        }
    }

    @ElementPropertySetter(xmlName = "longitudeFormItemName")
    public void setLongitudeFormItemName(String longitudeFormItemName) {
        if (!NullSafeComparison.isEqual(longitudeFormItemName, this.longitudeFormItemName)) {
            this.longitudeFormItemName = longitudeFormItemName;
            onElementPropertyChanged(PROP_NAME_LON_ITEM_NAME);
        }
    }

    public boolean isShowCurrentLocationButton() {
        return showCurrentLocationButton;
    }

    public String getCurrentLocationButtonText() {
        return currentLocationButtonText;
    }

    public boolean isCurrentLocationButtonShowsMap() {
        return currentLocationButtonShowsMap;
    }

    public boolean isShowPredefinedLocationButton() {
        return showPredefinedLocationButton;
    }

    public String getPredefinedLocationButtonText() {
        return predefinedLocationButtonText;
    }

    public boolean isPredefinedLocationButtonShowsMap() {
        return predefinedLocationButtonShowsMap;
    }

    public LocationType getPredefinedLocationType() {
        return predefinedLocationType;
    }

    public String getLatitudeFormItemName() {
        return latitudeFormItemName;
    }

    public String getLongitudeFormItemName() {
        return longitudeFormItemName;
    }

    @ElementPropertySetter(xmlName = PROP_NAME_PREDEF1_ITEM_NAME)
    public void setPredefinedLocation1FormItemName(String predefinedLocation1FormItemName) {
        // A new name triggers rebinding of all four items through onElementPropertyChanged, after
        // which getPredefinedLocation reads from the newly found item.
        if (!NullSafeComparison.isEqual(predefinedLocation1FormItemName, this.predefinedLocation1FormItemName)) {
            this.predefinedLocation1FormItemName = predefinedLocation1FormItemName;
            onElementPropertyChanged(PROP_NAME_PREDEF1_ITEM_NAME);
        }
    }

    @ElementPropertySetter(xmlName = PROP_NAME_PREDEF2_ITEM_NAME)
    public void setPredefinedLocation2FormItemName(String predefinedLocation2FormItemName) {
        if (!NullSafeComparison.isEqual(predefinedLocation2FormItemName, this.predefinedLocation2FormItemName)) {
            this.predefinedLocation2FormItemName = predefinedLocation2FormItemName;
            onElementPropertyChanged(PROP_NAME_PREDEF2_ITEM_NAME);
        }
    }

    @Override
    public boolean isVisible() {
        return this.isVisible;
    }

    @Override
    @ElementPropertySetter(xmlName = "visible")
    public void setVisible(boolean visible) {
        // Unlike the show and shows-map setters, this one notifies only when visibility actually
        // changes, under the name "Visible".
        if (visible != this.isVisible) {
            this.isVisible = visible;
            onElementPropertyChanged("Visible");
        }
    }

    public String getCaption() {
        return this.caption;
    }

    @ElementPropertySetter(xmlName = "caption")
    public void setCaption(String caption) {
        if (!NullSafeComparison.isEqual(caption, this.caption)) {
            this.caption = caption;
            onElementPropertyChanged("Caption");
        }
    }

    public String getColour() {
        return this.colour;
    }

    @ElementPropertySetter(xmlName = "colour")
    public void setColour(String colour) {
        if (!NullSafeComparison.isEqual(colour, this.colour)) {
            this.colour = colour;
            onElementPropertyChanged(PROP_NAME_COLOUR);
        }
    }

    public int getCaptionWidth() {
        return this.captionWidth;
    }

    @ElementPropertySetter(xmlName = "captionWidth")
    public void setCaptionWidth(int captionWidth) {
        // Notifies only on an actual change; no range check is applied, so any int, including zero
        // or a negative value, is stored.
        if (captionWidth != this.captionWidth) {
            this.captionWidth = captionWidth;
            onElementPropertyChanged("CaptionWidth");
        }
    }

    public String getNavigateUrl() {
        return navigateUrl;
    }

    @ElementPropertySetter(xmlName = "navigateUrl")
    public void setNavigateUrl(String navigateUrl) {
        // The url is checked before it is stored, so an invalid value throws
        // IllegalArgumentException and leaves the previous url in place with no notification; null
        // or empty skips the check and clears the url.
        if (!NullSafeComparison.isEqual(navigateUrl, this.navigateUrl)) {
            if (!StringUtility.isNullOrEmpty(navigateUrl)) {
                validateUrl(navigateUrl);
            }
            this.navigateUrl = navigateUrl;
            onElementPropertyChanged(PROP_NAME_NAVIG_URL);
        }
    }

    private void validateUrl(String Url) {
        // Rejects text that URLUtil.isValidUrl does not accept, and the message repeats the
        // rejected url.
        if (!URLUtil.isValidUrl(Url))
            throw new IllegalArgumentException(String.format("The specified url '%1$s' is invalid", Url));
    }

    @Override
    public void setFormDataContainer(FormDataContainer formContainer) {
        // A null container falls back to clearFormDataContainer, so passing null here and calling
        // clearFormDataContainer directly end the same way.
        if (formContainer == null) {
            clearFormDataContainer();
        } else {
            this.formContainer = formContainer;
            // Each cast expects the named item to have the matching type; an item of another type
            // makes the cast throw ClassCastException. The hook runs only after all four lookups,
            // so subclasses see the whole new set at once.
            latitudeFormItem = (DecimalFormItem) formContainer.findFormItem(this.latitudeFormItemName);
            longitudeFormItem = (DecimalFormItem) formContainer.findFormItem(this.longitudeFormItemName);
            predefinedLocation1FormItem = (StringFormItem) formContainer.findFormItem(this.predefinedLocation1FormItemName);
            predefinedLocation2FormItem = (StringFormItem) formContainer.findFormItem(this.predefinedLocation2FormItemName);
            onUnderlyingFormItemChange();
        }
    }

    @Override
    public void clearFormDataContainer() {
        this.formContainer = null;
        // Looks the items up through getContainer() instead of the data container that was just
        // cleared.
        latitudeFormItem = (DecimalFormItem) getContainer().findFormItem(this.latitudeFormItemName);
        longitudeFormItem = (DecimalFormItem) getContainer().findFormItem(this.longitudeFormItemName);
        predefinedLocation1FormItem = (StringFormItem) getContainer().findFormItem(this.predefinedLocation1FormItemName);
        predefinedLocation2FormItem = (StringFormItem) getContainer().findFormItem(this.predefinedLocation2FormItemName);
        onUnderlyingFormItemChange();
    }

    @Override
    public void validate(Collection<FormElementValidationError> errors) {
        // Hidden elements add no errors, and only the latitude and longitude items are checked;
        // the predefined string items are not validated here.
        if (this.isVisible()) {
            //validate decimals when using as lat/lon
            ValidationError ValidationError;
            FormItem[] items = {this.latitudeFormItem, this.longitudeFormItem};
            for (FormItem item : items) {
                // An item that was not bound is skipped rather than reported.
                if (item == null) {
                    continue;
                }
                ValidationError = item.validate();
                if (ValidationError != null) {
                    // Each item error is wrapped with the caption and this element, so one call
                    // adds at most two errors.
                    errors.add(new FormElementValidationError(ValidationError, getCaption(), this));
                }
            }
        }
    }

//*******************************PROTECTED

    protected abstract void onUnderlyingFormItemChange();

    /**
     * Returns the currently bound item, which may be null and is replaced on each rebinding, so a
     * reference kept by a subclass can go stale.
     */
    protected DecimalFormItem getLatitudeFormItem() {
        return this.latitudeFormItem;
    }

    protected DecimalFormItem getLongitudeFormItem() {
        return this.longitudeFormItem;
    }

    /**
     * Returns null unless both predefined items are bound, both values are non-empty and a type is set. Otherwise
     * it returns whatever the helper for the current type returns. For LatLongDecimal, "51.5" and
     * "-0.12" give {51.5, -0.12}, in that order.
     */
    protected double[] getPredefinedLocation() {
        double[] result = null;
        if (this.predefinedLocation1FormItem != null && this.predefinedLocation2FormItem != null) {
            String location1 = this.predefinedLocation1FormItem.getValue();
            String location2 = this.predefinedLocation2FormItem.getValue();
            if (this.predefinedLocationType != null && !StringUtility.isNullOrEmpty(location1) && !StringUtility.isNullOrEmpty(location2)) {
                switch (this.predefinedLocationType) {
                    case Address:
                        result = this.getLocationFromAddress(location1, location2);
                        break;
                    case LatLongDecimal:
                        result = this.getLocationFromLatLonDecimal(location1, location2);
                        break;
                    case LatLongDegrees:
                        result = this.getLocationFromLatLonDegrees(location1, location2);
                        break;
                }
            }
        }
        return result;
    }

    private double[] getLocationFromLatLonDecimal(String location1, String location2) {
        // Parses the values in the given order; text that is not a number makes Double.parseDouble
        // throw NumberFormatException, which reaches the caller of getPredefinedLocation.
        return new double[]{Double.parseDouble(location1), Double.parseDouble(location2)};
    }

    /**
     * getPredefinedLocation calls this only with two non-empty strings, and returns whatever array
     * this gives back unchanged.
     */
    protected abstract double[] getLocationFromAddress(String location1, String location2);

    private double[] getLocationFromLatLonDegrees(String location1, String location2) {
        //TODO: Parse Latlon Degrees to double[]
        return null;
    }

    /**
     * The constant names must match the text given to setPredefinedLocationType, so renaming one
     * changes which configuration values are accepted.
     */
    public enum LocationType {Address, LatLongDecimal, LatLongDegrees}

    @Override
    protected void onElementPropertyChanged(String propertyName) {

        // Only the four item-name notifications cause rebinding; every other property name is
        // ignored by this override.
        if (PROP_NAME_LAT_ITEM_NAME.equals(propertyName)
                || PROP_NAME_LON_ITEM_NAME.equals(propertyName)
                || PROP_NAME_PREDEF1_ITEM_NAME.equals(propertyName)
                || PROP_NAME_PREDEF2_ITEM_NAME.equals(propertyName)) {

            // Update underlying form item
            setFormDataContainer(this.formContainer);

            // The hook is called twice per item-name change: once inside the rebinding call above
            // and once here.
            onUnderlyingFormItemChange();
        }
    }

    // Custom property Setters
    public String getLocationDescription() {
        return locationDescription;
    }

    @ElementPropertySetter(xmlName = "locationDescription")
    public void setLocationDescription(String locationDescription) {
        // This setter and the ones below only store their value and raise no change notification,
        // so nothing in this class reacts when they change.
        this.locationDescription = locationDescription;
    }

    public String getMarker() {
        return marker;
    }

    @ElementPropertySetter(xmlName = "marker")
    public void setMarker(String marker) {
        this.marker = marker;
    }

    public boolean isBold() {
        return bold;
    }

    @ElementPropertySetter(xmlName = "bold")
    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    @ElementPropertySetter(xmlName = "italic")
    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    @ElementPropertySetter(xmlName = "underline")
    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    @ElementPropertySetter(xmlName = "fontFamily")
    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    @ElementPropertySetter(xmlName = "readOnly")
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

}
