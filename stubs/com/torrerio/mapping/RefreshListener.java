// Stand-in for the maker's 2D map control (a renderer and host of its own, which can't be had): told when the map is redrawn.
package com.torrerio.mapping;

public interface RefreshListener {
    void mapRefresh();
}
