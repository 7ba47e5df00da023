// Stand-in for the maker's GIS library (which can't be had): geographic coordinate system types.
package com.torrerio.data;

public enum GeoCoordSysType {
    GCS_WGS_1984
}
