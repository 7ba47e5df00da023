// Stand-in for the maker's 2D map control (a renderer and host of its own, which can't be had): the map shown in a MapView: its centre and scale
// (a representative fraction, 1:N as 1/N) in map metres, its DPI, its view bounds, and the conversion of
// map points to the view's pixels.
package com.torrerio.mapping;

import com.torrerio.data.Point;
import com.torrerio.data.Point2D;
import com.torrerio.data.Rectangle2D;

public class Map {
    private static final double METERS_PER_INCH = 0.0254;

    private final MapView mapView;
    private Point2D center = new Point2D(0, 0);
    private double scale = 1 / 5000.0;
    private final double mapDPI;

    Map(MapView mapView) {
        this.mapView = mapView;
        mapDPI = mapView.getResources().getDisplayMetrics().densityDpi;
    }

    public Point2D getCenter() {
        return new Point2D(center.getX(), center.getY());
    }

    public void setCenter(Point2D center) {
        this.center = new Point2D(center.getX(), center.getY());
    }

    public double getScale() {
        return scale;
    }

    public double getMapDPI() {
        return mapDPI;
    }

    public boolean isUseSystemDPI() {
        return true;
    }

    /** View pixels per map metre. */
    private double pixelsPerUnit() {
        return scale * mapDPI / METERS_PER_INCH;
    }

    public Rectangle2D getViewBounds() {
        double halfWidth = mapView.getWidth() / 2.0 / pixelsPerUnit();
        double halfHeight = mapView.getHeight() / 2.0 / pixelsPerUnit();
        return new Rectangle2D(center.getX() - halfWidth, center.getY() - halfHeight,
                center.getX() + halfWidth, center.getY() + halfHeight);
    }

    public Point mapToPixel(Point2D point) {
        double ppu = pixelsPerUnit();
        return new Point((int) Math.round(mapView.getWidth() / 2.0 + (point.getX() - center.getX()) * ppu),
                (int) Math.round(mapView.getHeight() / 2.0 - (point.getY() - center.getY()) * ppu));
    }

    public Point2D pixelToMap(Point point) {
        double ppu = pixelsPerUnit();
        return new Point2D(center.getX() + (point.getX() - mapView.getWidth() / 2.0) / ppu,
                center.getY() - (point.getY() - mapView.getHeight() / 2.0) / ppu);
    }
}
