// Stand-in for the maker's 2D map control (a renderer and host of its own, which can't be had): holds the map, draws it (a plain fill) into a bitmap,
// and pans it by one-finger touches, telling the refresh listener after each change.
package com.torrerio.mapping;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import com.torrerio.data.Point;
import com.torrerio.data.Point2D;

public class MapControl {
    private final Map map;
    private RefreshListener refreshListener;
    private Point lastTouch;

    MapControl(MapView mapView) {
        map = new Map(mapView);
    }

    public Map getMap() {
        return map;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void outputMap(Bitmap bitmap) {
        bitmap.eraseColor(Color.rgb(0xE8, 0xEE, 0xD8));
    }

    /** The map under the finger follows it; a redraw is reported when the finger lifts. */
    public boolean onMultiTouch(MotionEvent event) {
        Point touch = new Point((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (lastTouch != null) {
                    Point2D from = map.pixelToMap(lastTouch);
                    Point2D to = map.pixelToMap(touch);
                    Point2D center = map.getCenter();
                    map.setCenter(new Point2D(center.getX() + from.getX() - to.getX(), center.getY() + from.getY() - to.getY()));
                }
                lastTouch = touch;
                break;
            case MotionEvent.ACTION_UP:
                lastTouch = null;
                refresh();
                break;
            default:
                lastTouch = touch;
                break;
        }
        return true;
    }

    public void refresh() {
        if (refreshListener != null) {
            refreshListener.mapRefresh();
        }
    }
}
