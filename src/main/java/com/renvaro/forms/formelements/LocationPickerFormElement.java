/*
 * Binds a location picker control to two decimal form items that hold latitude and longitude, and
 * keeps the control and the items in step in both directions. setControl checks the control's type
 * and configures it from the element's properties. show then hooks listeners onto the items, seeds
 * the control from the stored coordinates or the predefined location, and displays it. Edits made
 * on the control are written straight into the items, while item changes are posted to the main
 * thread and copied back onto the control. clearControl removes those listeners and nulls the
 * shared control field, which every posted task checks before using it.
 */
package com.renvaro.forms.formelements;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.renvaro.forms.controls.FormControl;
import com.renvaro.forms.controls.IFormControl;
import com.renvaro.forms.controls.LocationPickerControl;
import com.renvaro.forms.controls.utils.FormControlUtils;
import com.renvaro.forms.controls.utils.FormControlValueChangedListener;
import com.renvaro.forms.formelements.utils.ILocationProvider;
import com.renvaro.forms.formelements.utils.LocationDialogUtils;
import com.renvaro.forms.formelements.utils.Translator;
import com.renvaro.forms.formitems.DecimalFormItem;
import com.renvaro.forms.listeners.FormItemValueChangedListener;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.utils.FontSize;
import com.renvaro.selfservice.forms.annotations.FormElementType;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.IOException;
import java.util.List;

@FormElementType(name = "LocationPicker")
public class LocationPickerFormElement extends LocationPickerFormElementBase implements FormControlValueChangedListener, ILocationProvider {

    /**
     * createTypeface compares the font family against this name: a match gives a monospace
     * typeface, and any other family, including null, gives sans serif.
     */
    public static final String FONT_NAME_COURIER_NEW = "Courier New";
    /**
     * Set by setControl and reset to null by clearControl, so code that runs later on the main
     * thread must check it before use.
     */
    private LocationPickerControl control;

    /**
     * Item changes can arrive on any thread, including the background thread started in show, so
     * the control update is posted to the main looper; newValue is ignored and the item is read
     * again when the task runs.
     */
    private FormItemValueChangedListener latFormItemListener = new FormItemValueChangedListener() {
        @Override
        public void onFormItemValueChanged(FormItem formItem, Object newValue) {
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    onLatitudeItemChange();
                }
            });
        }
    };
    /**
     * Longitude counterpart of latFormItemListener, posting to the main looper for the same
     * reason.
     */
    private FormItemValueChangedListener lonFormItemListener = new FormItemValueChangedListener() {
        @Override
        public void onFormItemValueChanged(FormItem formItem, Object newValue) {
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    onLongitudeItemChange();
                }
            });
        }
    };
    /**
     * Holds the GPS status listener that listenForGPSEnablement registers with the location
     * manager.
     */
    private LocationListener locationListener;

    public LocationPickerFormElement(Block parentBlock) {
        // Only the block's container is passed to the base class, and parentBlock must not be
        // null.
        super(parentBlock.getContainer());
    }

    @Override
    public void setControl(IFormControl control, FontSize defaultFontSize) {
        // A null control also fails this instanceof test, so it is rejected with the same
        // exception.
        if (!(control instanceof LocationPickerControl)) {
            throw new IllegalArgumentException("The control is not of the expected type");
        }
        this.control = (LocationPickerControl)control;
        // Configures the control at once, so it already holds the element's properties before show
        // runs.
        prepareControl();
    }

    /**
     * Prepare the control.
     */
    @Override
    public void prepareControl() {
        control.setElementId(getId());
        control.setTypeface(createTypeface());
        control.setCaption(Translator.translate(getFormDefinition(), getId(), "Caption", getCaption()));
        control.setCaptionWidthPercentage(getCaptionWidth());
        control.setNavigateUrl(getNavigateUrl());
        control.setForeColor(getColour());
        control.setItalic(isItalic());
        control.setUnderline(isUnderline());
        control.setVisible(isVisible());
        // Lets the control call back into getLocation on this element.
        control.setLocationProvider(this);
        control.setCurrentLocationButtonText(getCurrentLocationButtonText());
        control.setPredefLocationButtonText(getPredefinedLocationButtonText());
        control.setCurrentLocationButtonVisible(isShowCurrentLocationButton());
        control.setPredefLocationButtonVisible(isShowPredefinedLocationButton());
        control.setClickingCurrentLocationOpensMap(isCurrentLocationButtonShowsMap());
        control.setClickingPredefLocationOpensMap(isPredefinedLocationButtonShowsMap());
        // The marker title uses the same translated caption as the caption label.
        control.setMarkerTitle(Translator.translate(getFormDefinition(), getId(), "Caption", getCaption()));

        super.prepareControl();
    }


    @Override
    public void clearControl() {
        // Requires a control to have been set. It removes every listener that show added, so a
        // discarded control receives no further updates.
        control.removeValueChangedListener(this);

        DecimalFormItem latFormItem = getLatitudeFormItem();
        if(latFormItem != null) {
            latFormItem.unregisterFormItemValueChangedListener(latFormItemListener);
        }
        DecimalFormItem lonFormItem = getLongitudeFormItem();
        if(lonFormItem != null) {
            lonFormItem.unregisterFormItemValueChangedListener(lonFormItemListener);
        }
        // Any item-change task still queued on the main thread sees null here and does nothing.
        control = null;
    }

    @Override
    public void show() {
        checkControlExists();

        final DecimalFormItem latFormItem = getLatitudeFormItem();
        if(latFormItem != null) {
            latFormItem.registerFormItemValueChangedListener(latFormItemListener);
        }
        final DecimalFormItem lonFormItem = getLongitudeFormItem();
        if(lonFormItem != null) {
            lonFormItem.registerFormItemValueChangedListener(lonFormItemListener);
        }

        // Both items must exist and both must hold a value before the stored coordinates count as
        // defined.
        boolean coordinatesDefined = latFormItem != null && lonFormItem != null
                && latFormItem.getValue() != null && lonFormItem.getValue() != null;
        // Uses exact double equality. For example, items holding 51.5 and -0.12 with a predefined
        // location of {51.5, -0.12} give true, and the control is then not given coordinates in
        // this method.
        boolean isAtPredefinedLoc = coordinatesDefined && (getPredefinedLocation() != null
                && latFormItem.getValue().doubleValue() == getPredefinedLocation()[0] && lonFormItem.getValue().doubleValue() == getPredefinedLocation()[1]);

        // Stored coordinates that differ from the predefined location are shown as they are, and
        // no current-location update is attempted.
        if(coordinatesDefined && !isAtPredefinedLoc) {
            control.setLatitude(latFormItem.getValue());
            control.setLongitude(lonFormItem.getValue());
        }
        else if(getPredefinedLocation() != null) {
            final double[] predefinedLocation = getPredefinedLocation();

            if (!isAtPredefinedLoc) {
                control.setLatitude(predefinedLocation[0]);
                control.setLongitude(predefinedLocation[1]);
                // The item write runs off the main thread. Each setValue fires the item listener,
                // which posts the same value back onto the control.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (latFormItem != null) {
                            latFormItem.setValue(Double.valueOf(predefinedLocation[0]));
                        }
                        if (lonFormItem != null) {
                            lonFormItem.setValue(Double.valueOf(predefinedLocation[1]));
                        }
                    }
                }).start();
            }
            // Runs whether or not the coordinates were already at the predefined location, so a
            // shown current-location button can replace the predefined point.
            if(isShowCurrentLocationButton()) {
                control.tryAndUpdateToCurrentLocation();
            }
        }

        // The control's changes are forwarded to the items only from this point, after seeding;
        // clearControl removes this listener.
        control.addValueChangedListener(this);

        control.show();

        Activity act = control.getActivity();
        // The control is already shown at this point; only the GPS check below is skipped when the
        // activity is invalid.
        if (FormControlUtils.isFragmentInvalid(act)) {
            EventLog.addLogEntry(LogSeverity.Warning, "No activity for fragment, so partially aborting operation on " + getClass().getSimpleName());
            return;
        }

        // The enable dialog appears only when the device has GPS but it is switched off.
        if (LocationDialogUtils.checkForGPSAvailability(act) && !LocationDialogUtils.checkForGPSEnablement(act)) {
            LocationDialogUtils.showEnablementDialog(act);
        }
    }

    // Both run posted, so the page may have gone, and clearControl nulled the control, by then.
    protected void onLongitudeItemChange() {
        if (control != null) {
            // Reads the item again at run time, so the control gets the latest value even if
            // several changes were queued.
            control.setLongitude(getLongitudeFormItem().getValue());
        }
    }

    protected void onLatitudeItemChange() {
        if (control != null) {
            control.setLatitude(getLatitudeFormItem().getValue());
        }
    }

    @Override
    public void hide() {
        // Requires a control; calling hide after clearControl reaches checkControlExists with a
        // null control.
        checkControlExists();

        control.hide();
    }

    @Override
    public LocationPickerControl getControl() {
        return control;
    }

    @Override
    public Class<?> getControlType() {
        return LocationPickerControl.class;
    }

    @Override
    protected void onElementPropertyChanged(String propertyName) {
        // Text and visibility changes are posted to the main thread and check control again when
        // they run. The two map-opening flags are set directly on the calling thread. super is
        // called for every property, even when there is no control.
        if(control != null) {
            if ("Caption".equals(propertyName)) {
                Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (control != null) {
                            // On a caption change this method refreshes only the marker title.
                            control.setMarkerTitle(Translator.translate(getFormDefinition(), getId(), "Caption", getCaption()));
                        }
                    }
                });
            }
            else if ("currentLocationButtonText".equals(propertyName)) {
                Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (control != null) {
                            control.setCurrentLocationButtonText(getCurrentLocationButtonText());
                        }
                    }
                });
            }
            else if ("currentLocationButtonShowsMap".equals(propertyName)) {
                control.setClickingCurrentLocationOpensMap(isCurrentLocationButtonShowsMap());
            }
            else if ("predefinedLocationButtonText".equals(propertyName)) {
                Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (control != null) {
                            control.setPredefLocationButtonText(getPredefinedLocationButtonText());
                        }
                    }
                });
            }
            else if ("predefinedLocationButtonShowsMap".equals(propertyName)) {
                control.setClickingPredefLocationOpensMap(isPredefinedLocationButtonShowsMap());
            }
            else if ("predefinedLocationType".equals(propertyName)) {
                // nothing to update on the control
            }
            else if ("showPredefinedLocationButton".equals(propertyName)) {
                Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (control != null) {
                            control.setPredefLocationButtonVisible(isShowPredefinedLocationButton());
                        }
                    }
                });
            }
            else if ("showCurrentLocationButton".equals(propertyName)) {
                Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (control != null) {
                            control.setCurrentLocationButtonVisible(isShowCurrentLocationButton());
                        }
                    }
                });
            }
        }
        super.onElementPropertyChanged(propertyName);
    }

    @Override
    protected void onUnderlyingFormItemChange() {
        // do nothing
    }

    @Override
    public void onFormControlValueChanged(FormControl formControl) {
        // Reads from the control field, not from the formControl argument. Each write fires the
        // item's listener, which posts the same value back onto the control.
        DecimalFormItem latFormItem = getLatitudeFormItem();
        if(latFormItem != null) {
            latFormItem.setValue(control.getLatitude());
        }
        DecimalFormItem lonFormItem = getLongitudeFormItem();
        if(lonFormItem != null) {
            lonFormItem.setValue(control.getLongitude());
        }
    }

    @Override
    protected double[] getLocationFromAddress(String searchText, String region) {
        // look up the coordinates of the given address
        if(control == null) return null;

        // Returns null when no control is set, when the lookup finds nothing, or when it throws an
        // IOException.
        Geocoder geocoder = control.getGeocoder();
        try {
            // The query joins the text and the region: "High Street" with "Leeds" becomes "High
            // Street, Leeds". At most one result is requested, and getFromLocationName blocks
            // until the lookup finishes.
            List<Address> addressList = geocoder.getFromLocationName(searchText + ", " + region, 1);

            if (addressList.size() == 1) {
                Address address = addressList.get(0);
                return new double[] {address.getLatitude(), address.getLongitude()};

            }
        } catch (IOException ex) {
            // Do nothing
        }
        return null;
    }

    @Override
    public double[] getLocation(String region) {
        // Ignores region and returns the predefined location, which may be null.
        return getPredefinedLocation();
    }

    @Override
    public void saveValue() {
        // Do nothing - coordinates are saved whenever the control value changes
    }

    public Typeface createTypeface() {
        // Bold maps to BOLD and anything else to NORMAL. Italic is not part of this style, because
        // prepareControl sets it separately.
        int style = Typeface.NORMAL;
        if (isBold()) {
            style = Typeface.BOLD;
        }
        String fontFamily = getFontFamily();
        return Typeface.create(FONT_NAME_COURIER_NEW.equals(fontFamily) ? Typeface.MONOSPACE : Typeface.SANS_SERIF, style);
    }

    /**
     * Listens for GPS being enabled or disabled.
     * @param context The context to use for retrieving gps service.
     */
    private void listenForGPSEnablement(final Context context) {
        // requestLocationUpdates needs location permission and throws a SecurityException without
        // it.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // define a listener that responds to location updates
        LocationListener listener = new LocationListener() {
            // Location fixes are ignored; only the provider's enabled and disabled events are
            // used.
            public void onLocationChanged(Location location) {
                // Do nothing
            }
            public void onStatusChanged(String provider, int status, Bundle extras) {
                // Do nothing
            }
            public void onProviderEnabled(String provider) {
                // When GPS is switched on, any open enable dialog is closed.
                LocationDialogUtils.dismissExistingDialog();
            }
            public void onProviderDisabled(String provider) {
                // Checks again before showing the dialog, so it appears only while GPS is still
                // off.
                if (!LocationDialogUtils.checkForGPSEnablement(context)) {
                    LocationDialogUtils.showEnablementDialog(context);
                }
            }
        };

        // Kept in the field so the registered listener can be referred to later.
        locationListener = listener;

        // register the listener with the location manager to receive location updates
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
    }
}
