package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/*
 * Stand-in for the AMap location SDK (a device service): hands on to the platform's
 * android.location.LocationManager (network provider) and android.location.Geocoder (city = the first address's
 * locality). requestLocationData answers at once (on the main thread) with the network provider's last known
 * location, then with each location the provider reports. Error codes: 0 none; 1 no location fix (no last known
 * location); 2 the city could not be looked up (the Geocoder failed). setGpsEnable changes nothing: only
 * the network provider is used. Under Robolectric a test sets the location with
 * shadowOf(LocationManager).setLastKnownLocation / simulateLocation, and the city with a Geocoder shadow.
 */
public class LocationManagerProxy {

    private static final int NO_FIX = 1;
    private static final int NO_CITY = 2;

    private final Context context;
    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<>();

    private LocationManagerProxy(Context context) {
        this.context = context.getApplicationContext();
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /**
     * The provider argument is ignored here, unlike the SDK, where it chooses the provider.
     */
    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        removeUpdates(listener);
        final LocationListener forward = location -> report(listener, location);
        listeners.put(listener, forward);
        manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, forward, Looper.getMainLooper());
        final Location last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        main.post(() -> {
            if (listeners.get(listener) == forward) {
                report(listener, last);
            }
        });
    }

    public void setGpsEnable(boolean enable) {
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            manager.removeUpdates(forward);
        }
    }

    public void destroy() {
        for (LocationListener forward : listeners.values()) {
            manager.removeUpdates(forward);
        }
        listeners.clear();
    }

    private void report(AMapLocationListener listener, Location location) {
        if (location == null) {
            listener.onLocationChanged(new AMapLocation(new Location(LocationManager.NETWORK_PROVIDER), null, NO_FIX));
            return;
        }
        String city = null;
        int code = 0;
        try {
            // The city comes from the platform Geocoder, run on the thread that reports, whereas
            // the SDK returns the city with the fix itself.
            List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                city = found.get(0).getLocality();
            }
        } catch (IOException e) {
            code = NO_CITY;
        }
        listener.onLocationChanged(new AMapLocation(location, city, code));
    }
}
