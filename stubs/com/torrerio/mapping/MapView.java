// Stand-in for the maker's 2D map control (a renderer and host of its own, which can't be had): an Android view that holds a MapControl.
package com.torrerio.mapping;

import android.content.Context;
import android.view.View;

public class MapView extends View {
    private final MapControl mapControl;

    public MapView(Context context) {
        super(context);
        mapControl = new MapControl(this);
    }

    public MapControl getMapControl() {
        return mapControl;
    }
}
