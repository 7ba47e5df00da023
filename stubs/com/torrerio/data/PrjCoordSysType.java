// Stand-in for the maker's GIS library (which can't be had): projected coordinate system types.
package com.torrerio.data;

public enum PrjCoordSysType {
    PCS_EARTH_LONGITUDE_LATITUDE
}
