// Stand-in for the maker's GIS library (which can't be had): a geometry made of parts, each a copy of the points given.
package com.torrerio.data;

import java.util.ArrayList;

public abstract class Geometry {
    private final ArrayList<Point2Ds> parts = new ArrayList<>();

    public int addPart(Point2Ds part) {
        parts.add(new Point2Ds(part));
        return parts.size() - 1;
    }

    /** A copy of the part's points. */
    public Point2Ds getPart(int index) {
        return new Point2Ds(parts.get(index));
    }

    public boolean setPart(int index, Point2Ds part) {
        parts.set(index, new Point2Ds(part));
        return true;
    }

    public boolean removePart(int index) {
        parts.remove(index);
        return true;
    }

    public int getPartCount() {
        return parts.size();
    }

    public void dispose() {
        parts.clear();
    }
}
