// Stand-in for the maker's GIS library (which can't be had): projection types.
package com.torrerio.data;

public enum ProjectionType {
    PRJ_MERCATOR
}
