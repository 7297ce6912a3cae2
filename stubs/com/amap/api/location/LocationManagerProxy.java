/*
 * Stand-in for the AMap location SDK's com.amap.api.location.LocationManagerProxy (the old 1.x
 * location API is not on Maven Central): locations come from Android's LocationManager. The
 * "lbs" provider means network positioning, or GPS when that is off; the last known location,
 * if any, is delivered first. Without a provider or the permission no location arrives.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
    private final LocationManager manager;
    private final Map<AMapLocationListener, LocationListener> relays = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private LocationManagerProxy(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        final LocationListener relay = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(location));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusChanged(provider, status, extras);
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onProviderEnabled(provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onProviderDisabled(provider);
            }
        };
        removeUpdates(listener);
        relays.put(listener, relay);
        String source = provider;
        if ("lbs".equals(provider))
            source = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        try {
            manager.requestLocationUpdates(source, minTime, minDistance, relay, Looper.getMainLooper());
            final Location last = manager.getLastKnownLocation(source);
            if (last != null) {
                handler.post(() -> {
                    if (relays.get(listener) == relay)
                        relay.onLocationChanged(last);
                });
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // no permission or no such provider on this device: no location
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener relay = relays.remove(listener);
        if (relay != null)
            manager.removeUpdates(relay);
    }

    public void destroy() {
        for (LocationListener relay : relays.values())
            manager.removeUpdates(relay);
        relays.clear();
    }
}
