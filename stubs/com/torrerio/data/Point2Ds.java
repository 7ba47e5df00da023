// Stand-in for the maker's GIS library (which can't be had): an ordered collection of Point2D.
package com.torrerio.data;

import java.util.ArrayList;

public class Point2Ds {
    private final ArrayList<Point2D> points = new ArrayList<>();

    public Point2Ds() {
    }

    /** A copy of the points. */
    public Point2Ds(Point2Ds other) {
        for (Point2D p : other.points) {
            points.add(new Point2D(p.getX(), p.getY()));
        }
    }

    public int add(Point2D point) {
        points.add(point);
        return points.size() - 1;
    }

    public boolean remove(int index) {
        points.remove(index);
        return true;
    }

    public void clear() {
        points.clear();
    }

    public int getCount() {
        return points.size();
    }

    public Point2D getItem(int index) {
        return points.get(index);
    }
}
