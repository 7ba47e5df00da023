// Stand-in for the maker's 2D map control (a renderer and host of its own, which can't be had): the layer of dynamic
// elements over a map; nothing is drawn, so the elements are not kept.
package com.torrerio.mapping.dyn;

import android.content.Context;
import android.view.View;

public class DynamicView extends View {

    public DynamicView(Context context) {
        super(context);
    }

    public void addElement(DynamicPolygon element) {
    }

    public boolean removeElement(DynamicPolygon element) {
        return true;
    }

    public void refresh() {
        invalidate();
    }
}
