// Stand-in for the maker's 2D map control (a renderer and host of its own, which can't be had): the layer of dynamic elements over a map.
package com.torrerio.mapping.dyn;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DynamicView extends View {
    private final List<DynamicPolygon> elements = new ArrayList<>();

    public DynamicView(Context context) {
        super(context);
    }

    public void addElement(DynamicPolygon element) {
        elements.add(element);
    }

    public boolean removeElement(DynamicPolygon element) {
        return elements.remove(element);
    }

    public List<DynamicPolygon> getElements() {
        return elements;
    }

    public void refresh() {
        invalidate();
    }
}
