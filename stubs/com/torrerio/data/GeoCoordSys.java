// Stand-in for the maker's GIS library (which can't be had): a geographic coordinate system; WGS-84 is the
// only datum that CoordSysTranslator projects on.
package com.torrerio.data;

public class GeoCoordSys {

    public GeoCoordSys(GeoCoordSysType type, GeoSpatialRefType spatialRefType) {
    }
}
