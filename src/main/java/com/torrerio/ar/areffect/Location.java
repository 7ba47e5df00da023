/*
 * Geographic position in WGS-84 degrees with a height in metres. Longitude and latitude can be
 * changed after construction, but height is set only through the constructor.
 */
package com.torrerio.ar.areffect;

/**
 * 地理位置：WGS-84 经纬度（度）与高度（米）
 */
public class Location {
    private double longitude;
    private double latitude;
    private double height;

    /**
     * Longitude comes first, then latitude, e.g. (116.391, 39.907, 50).
     */
    public Location(double longitude, double latitude, double height) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.height = height;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "Location{longitude=" + longitude + ", latitude=" + latitude + ", height=" + height + "}";
    }
}
