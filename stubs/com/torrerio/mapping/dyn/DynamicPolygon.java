// Stand-in for the maker's 2D map control (a renderer and host of its own, which can't be had): a polygon drawn over the map, taken from a region.
package com.torrerio.mapping.dyn;

import com.torrerio.data.GeoRegion;

public class DynamicPolygon {
    private GeoRegion geometry;

    /** Takes a copy of the region's parts. */
    public boolean fromGeometry(GeoRegion region) {
        geometry = new GeoRegion();
        for (int i = 0; i < region.getPartCount(); i++) {
            geometry.addPart(region.getPart(i));
        }
        return true;
    }

    public GeoRegion getGeometry() {
        return geometry;
    }
}
