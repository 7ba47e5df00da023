// Stand-in for the maker's GIS library (which can't be had): a polyline of one or more parts.
package com.torrerio.data;

public class GeoLine extends Geometry {
}
