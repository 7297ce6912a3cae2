/*
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocation (the old 1.x location
 * API is not on Maven Central): a device location from Android's LocationManager. No address
 * service is reachable here, so the address is empty.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public AMapLocation(Location location) {
        super(location);
    }

    public String getAddress() {
        return "";
    }
}
