package com.renvaro.business;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.usernotifications.UserNotification;
import com.renvaro.common.IntegerNamedProperty;
import com.renvaro.common.ServiceTypes;
import com.renvaro.services.gps.GPSServiceClient;
import com.renvaro.services.gps.OperativeGpsCoordinate;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import org.joda.time.DateTime;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Foreground service that records the device's location while the user property GPSEnabled is
 * true and sends the fixes to the GPS service in batches, as the signed-in user.
 * NewUserCredentials.updateLocationTracker starts it with the user properties GPSPollFrequency
 * (seconds between fixes) and GPSBatchSize (fixes per upload) as String extras, and broadcasts
 * UPDATE_ATTRIBUTES with the same extras so that a running service picks up new values.
 */
public class LocationTrackerService extends Service implements LocationListener {
    public static final String UPDATE_ATTRIBUTES = "com.renvaro.business.LocationTrackerService.UPDATE_ATTRIBUTES";

    private static final String TAG = LocationTrackerService.class.getSimpleName();
    private static final int NOTIFICATION_ID = 100060;
    private static final int DEFAULT_POLL_FREQUENCY = 60;
    private static final int DEFAULT_BATCH_SIZE = 10;

    /**
     * Fixes, uploads and attribute updates all run on this thread, so the fields need no lock.
     */
    private HandlerThread _thread;
    private Handler _handler;
    private LocationManager _locationManager;
    private final List<OperativeGpsCoordinate> _coordinates = new ArrayList<>();
    private int _pollFrequency = -1;
    private int _batchSize = DEFAULT_BATCH_SIZE;

    private final BroadcastReceiver _updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            applyAttributes(intent);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // startForegroundService requires this promptly. Without location permission a location
        // service may not run in the foreground, so it stops again.
        try {
            startForeground(NOTIFICATION_ID, createNotification());
        } catch (SecurityException ex) {
            EventLog.logException(TAG, ex, "Location tracking cannot run in the foreground");
            stopSelf();
        }

        _thread = new HandlerThread(TAG);
        _thread.start();
        _handler = new Handler(_thread.getLooper());
        _locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Registered at run time: implicit broadcasts do not reach manifest receivers.
        IntentFilter filter = new IntentFilter(UPDATE_ATTRIBUTES);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(_updateReceiver, filter, null, _handler, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(_updateReceiver, filter, null, _handler);
        }
    }

    private Notification createNotification() {
        return new NotificationCompat.Builder(this, UserNotification.NOTIFICATION_CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_launcher)
                .setOngoing(true)
                .build();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    applyAttributes(intent);
                }
            });
        }
        // NewUserCredentials starts it again whenever the user properties load.
        return START_NOT_STICKY;
    }

    /**
     * Reads the two extras, falling back to the defaults for missing or non-numeric values, and
     * asks for fixes again when the frequency changed.
     */
    private void applyAttributes(Intent intent) {
        int pollFrequency = parseOrDefault("GPSPollFrequency", intent.getStringExtra("GPSPollFrequency"), DEFAULT_POLL_FREQUENCY);
        _batchSize = parseOrDefault("GPSBatchSize", intent.getStringExtra("GPSBatchSize"), DEFAULT_BATCH_SIZE);

        if (pollFrequency != _pollFrequency) {
            _pollFrequency = pollFrequency;
            try {
                _locationManager.removeUpdates(this);
                _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, _pollFrequency * 1000L, 0, this, _thread.getLooper());
            } catch (SecurityException | IllegalArgumentException ex) {
                EventLog.logException(TAG, ex, "Unable to request location updates");
            }
        }
    }

    private static int parseOrDefault(String name, String value, int defaultValue) {
        IntegerNamedProperty property = new IntegerNamedProperty(name, value);
        return property.isValid() && property.getValue() > 0 ? property.getValue() : defaultValue;
    }

    @Override
    public void onLocationChanged(Location location) {
        OperativeGpsCoordinate coordinate = new OperativeGpsCoordinate();
        coordinate.setAccuracy((int) location.getAccuracy());
        coordinate.setDateTimeStamp(new DateTime(location.getTime()));
        coordinate.setLatitude(location.getLatitude());
        coordinate.setLatitudeText(String.valueOf(location.getLatitude()));
        coordinate.setLongitude(location.getLongitude());
        coordinate.setLongitudeText(String.valueOf(location.getLongitude()));
        coordinate.setSpeed(location.getSpeed());
        _coordinates.add(coordinate);

        if (_coordinates.size() >= _batchSize) {
            sendCoordinates();
        }
    }

    /**
     * Sends every fix held so far. A failed upload keeps them for the next try. Without a signed-in
     * user the fixes belong to nobody, so they are dropped and tracking stops.
     */
    private void sendCoordinates() {
        NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();
        if (credentials == null) {
            EventLog.addLogEntry(TAG, LogSeverity.Warning, "Nobody is signed in, location tracking stops");
            _coordinates.clear();
            stopSelf();
            return;
        }

        List<OperativeGpsCoordinate> batch = new ArrayList<>(_coordinates);
        for (OperativeGpsCoordinate coordinate : batch) {
            coordinate.setOperativeName(credentials.getUserName());
        }

        try {
            URL url = new URL(ServiceLocator.Instance.getServiceAddress(ServiceTypes.GPS));
            GPSServiceClient client = new GPSServiceClient(url, ConfigSettings.KnownSettings.getKeepAliveHttps(),
                    credentials.getUserName(), credentials.getPassToken());
            client.insertOperativesCoordinates(batch);
            _coordinates.removeAll(batch);
        } catch (Exception ex) {
            EventLog.logException(TAG, ex, "Unable to send " + batch.size() + " location fixes");
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(_updateReceiver);
        _locationManager.removeUpdates(this);
        _thread.quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
