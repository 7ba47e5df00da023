// Stand-in for the maker's GIS library (which can't be had): geodesic measures on the WGS-84 ellipsoid, by GeographicLib.
package com.torrerio.data;

import net.sf.geographiclib.Geodesic;

public class Toolkit {
    /** The geodesic length in metres of a polyline of longitude/latitude degrees. */
    public static double calcLength(Point2Ds points, PrjCoordSys prjCoordSys) {
        double length = 0;
        for (int i = 1; i < points.getCount(); i++) {
            Point2D from = points.getItem(i - 1);
            Point2D to = points.getItem(i);
            length += Geodesic.WGS84.Inverse(from.getY(), from.getX(), to.getY(), to.getX()).s12;
        }
        return length;
    }
}
