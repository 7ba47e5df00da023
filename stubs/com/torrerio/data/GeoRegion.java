// Stand-in for the maker's GIS library (which can't be had): a region of one or more rings.
package com.torrerio.data;

public class GeoRegion extends Geometry {
    public GeoRegion() {
    }

    public GeoRegion(Point2Ds points) {
        addPart(points);
    }
}
