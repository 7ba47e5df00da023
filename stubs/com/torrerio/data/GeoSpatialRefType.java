// Stand-in for the maker's GIS library (which can't be had): spatial reference types.
package com.torrerio.data;

public enum GeoSpatialRefType {
    SPATIALREF_EARTH_LONGITUDE_LATITUDE
}
