/*
 * Collects device location fixes and feeds the best recent one to a LocationScene. start registers
 * one listener with every provider, and each fix goes through addSample, which files it into
 * capped lists and picks a best fix. The scene receives that fix as a Point2D of longitude and
 * latitude. start and stop are guarded by started, so repeated calls do nothing.
 */
package com.torrerio.ar.arlayer;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.torrerio.data.Point2D;

import java.util.ArrayList;

class LocationProvider {
    private static final String TAG = LocationProvider.class.getSimpleName();
    private Context appContext;
    private boolean started;
    private float lastHeading = 0;
    private int maxSamples = 25;
    private ArrayList<Location> gpsLocations;
    private ArrayList<Location> passiveLocations;
    private ArrayList<Location> networkLocations;
    private ArrayList<Location> filteredLocations;
    private ArrayList<Location> bestLocations;
    private LocationScene scene;
    private int sampleCount = 0;

    public LocationProvider(Context context, LocationScene scene) {
        // Only the application context is kept; it serves the location service lookups in start
        // and stop.
        this.appContext = context.getApplicationContext();
        this.scene = scene;
        started = false;
        gpsLocations = new ArrayList<>();
        passiveLocations = new ArrayList<>();
        networkLocations = new ArrayList<>();
        filteredLocations = new ArrayList<>();
        bestLocations = new ArrayList<>();
    }

    /**
     * Only position fixes are acted on; status and provider on/off callbacks are ignored.
     */
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            addSample(location);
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
    };

    public void stop() {
        // started stays false when start hit a SecurityException, so there is then nothing to
        // remove.
        if (!started) {
            return;
        }
        ((LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
        started = false;
    }

    /**
     * Asks each location provider the device has for a fix every second while started; without the
     * location permission there are no fixes.
     */
    public void start() {
        if (started) {
            return;
        }
        LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getAllProviders()) {
                manager.requestLocationUpdates(provider, 1000, 0, listener, Looper.getMainLooper());
            }
            started = true;
        } catch (SecurityException e) {
            Log.w(TAG, "start: no location permission", e);
        }
    }

    /**
     * Keeps the last maxSamples fixes of each provider. Fixes that carry an accuracy are kept as
     * filtered; the most accurate of those from the last minute is the best fix, and it goes to the
     * scene unless the scene's position is locked.
     */
    void addSample(Location location) {
        sampleCount++;
        // lastHeading keeps the last reported bearing, so fixes without one leave it unchanged.
        if (location.hasBearing()) {
            lastHeading = location.getBearing();
        }
        if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
            keep(gpsLocations, location);
        } else if (LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {
            keep(networkLocations, location);
        } else {
            keep(passiveLocations, location);
        }
        // Fixes without accuracy still fill the provider lists but can never become the best fix.
        if (!location.hasAccuracy()) {
            return;
        }
        keep(filteredLocations, location);
        // Starting from the new fix, any kept fix at most 60 s older, or any newer one, with
        // strictly smaller accuracy wins. For example, a new 12 m fix loses to a 5 m fix from 30 s
        // before, and ties keep the earlier choice.
        Location best = location;
        for (Location candidate : filteredLocations) {
            if (location.getTime() - candidate.getTime() <= 60000 && candidate.getAccuracy() < best.getAccuracy()) {
                best = candidate;
            }
        }
        keep(bestLocations, best);
        if (!scene.isLocationReady()) {
            scene.setCurrentLocation(new Point2D(best.getLongitude(), best.getLatitude()));
        }
    }

    /**
     * Drops the oldest entry once the list passes maxSamples, so each list holds at most 25 fixes,
     * with the newest last.
     */
    private void keep(ArrayList<Location> samples, Location location) {
        samples.add(location);
        if (samples.size() > maxSamples) {
            samples.remove(0);
        }
    }
}
