// Stand-in for the maker's GIS library (which can't be had): a geographic coordinate system (its datum's ellipsoid).
package com.torrerio.data;

public class GeoCoordSys {
    /** WGS-84 semi-major axis in metres, and flattening. */
    static final double WGS84_A = 6378137.0;
    static final double WGS84_F = 1 / 298.257223563;

    private final GeoCoordSysType type;

    public GeoCoordSys(GeoCoordSysType type, GeoSpatialRefType spatialRefType) {
        this.type = type;
    }
}
