// Stand-in for the maker's 2D map control (a renderer and host of its own, which can't be had): a polygon drawn over the
// map, taken from a region; nothing is drawn, so the region is not kept.
package com.torrerio.mapping.dyn;

import com.torrerio.data.GeoRegion;

public class DynamicPolygon {

    public boolean fromGeometry(GeoRegion region) {
        return true;
    }
}
