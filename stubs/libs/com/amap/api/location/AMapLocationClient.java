// Stand-in for AMap's AMapLocationClient: fixes come from Android's LocationManager (GPS/network) instead of AMap's location service.
package com.amap.api.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Coordinates are the raw WGS-84 values that Android's providers give, unlike AMap, which reports
 * GCJ-02 coordinates for fixes inside mainland China.
 */
public class AMapLocationClient {
    /** Reported when the app lacks the location permission. */
    private static final int ERROR_NO_PERMISSION = 12;
    /** Reported when the device has none of the providers the mode asks for. */
    private static final int ERROR_NO_PROVIDER = 13;

    private final Context context;
    private final LocationManager manager;
    private final LocationListener updates = this::deliver;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private int notificationId;
    private Notification notification;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** The notification is posted while updates are requested (there is no foreground service here). */
    public void enableBackgroundLocation(int notificationId, Notification notification) {
        this.notificationId = notificationId;
        this.notification = notification;
    }

    /**
     * With the cache enabled, first reports the newest last-known location (and stops there for a
     * once-location); then requests updates every interval from the mode's providers.
     */
    public void startLocation() {
        stopUpdates();
        List<String> providers = new ArrayList<>();
        for (String provider : option.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Device_Sensors
                ? new String[]{LocationManager.GPS_PROVIDER}
                : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.getAllProviders().contains(provider)) {
                providers.add(provider);
            }
        }
        if (providers.isEmpty()) {
            fail(ERROR_NO_PROVIDER, "no location provider");
            return;
        }
        try {
            if (option.isLocationCacheEnable()) {
                Location newest = null;
                for (String provider : providers) {
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                        newest = last;
                    }
                }
                if (newest != null) {
                    deliver(newest);
                    if (option.isOnceLocation()) {
                        return;
                    }
                }
            }
            for (String provider : providers) {
                manager.requestLocationUpdates(provider, option.getInterval(), 0f, updates, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            fail(ERROR_NO_PERMISSION, "no location permission: " + e.getMessage());
            return;
        }
        if (notification != null) {
            notificationManager().notify(notificationId, notification);
        }
    }

    public void stopLocation() {
        stopUpdates();
    }

    public void onDestroy() {
        stopUpdates();
        listener = null;
    }

    private void deliver(Location location) {
        if (option.isOnceLocation()) {
            stopUpdates();
        }
        AMapLocation result = new AMapLocation(location);
        if (option.isNeedAddress() && Geocoder.isPresent()) {
            try {
                // The address comes from Android's Geocoder, so where no geocoder backend answers
                // it stays empty, unlike AMap, which fills it from its own reverse-geocoding
                // service.
                List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    result.address = address.getAddressLine(0);
                    result.poiName = address.getFeatureName();
                    result.description = result.address;
                }
            } catch (IOException | IllegalArgumentException ignored) {
                // the fix is reported without an address
            }
        }
        if (listener != null) {
            listener.onLocationChanged(result);
        }
    }

    private void fail(int code, String info) {
        AMapLocation result = new AMapLocation(LocationManager.GPS_PROVIDER);
        result.errorCode = code;
        result.errorInfo = info;
        if (listener != null) {
            listener.onLocationChanged(result);
        }
    }

    private void stopUpdates() {
        manager.removeUpdates(updates);
        if (notification != null) {
            notificationManager().cancel(notificationId);
        }
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
