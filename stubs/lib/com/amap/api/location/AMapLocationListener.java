package com.amap.api.location;

import android.location.LocationListener;

/* Stand-in for the AMap location SDK's listener (a device service, see LocationManagerProxy): gets AMapLocation results. */
public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
