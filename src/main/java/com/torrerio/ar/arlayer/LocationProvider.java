package com.torrerio.ar.arlayer;

import android.content.Context;
import android.location.Location;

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
        // The application context is kept rather than the Activity, so this provider does not hold
        // the Activity alive.
        this.appContext = context.getApplicationContext();
        this.scene = scene;
        started = false;
        gpsLocations = new ArrayList<>();
        passiveLocations = new ArrayList<>();
        networkLocations = new ArrayList<>();
        filteredLocations = new ArrayList<>();
        bestLocations = new ArrayList<>();
    }

    public void stop() {

    }

    public void start() {


    }
}
