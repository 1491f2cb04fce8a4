package com.amap.api.location;

import android.location.Location;

/* Stand-in for the AMap location SDK's result (see LocationManagerProxy): a platform Location plus its city and error code. */
public class AMapLocation extends Location {

    private final String city;
    private final AMapException exception;

    AMapLocation(Location location, String city, int errorCode) {
        super(location);
        this.city = city;
        this.exception = new AMapException(errorCode);
    }

    public String getCity() {
        return city;
    }

    public AMapException getAMapException() {
        return exception;
    }
}
