// Stand-in for the maker's GIS library (which can't be had): a point geometry.
package com.torrerio.data;

public class GeoPoint {
    private final Point2D point;

    public GeoPoint(Point2D point) {
        this.point = new Point2D(point.getX(), point.getY());
    }

    public Point2D getInnerPoint() {
        return new Point2D(point.getX(), point.getY());
    }
}
