// Stand-in for the maker's GIS library (which can't be had): a projection; Mercator is the only one that
// CoordSysTranslator projects to.
package com.torrerio.data;

public class Projection {

    public Projection(ProjectionType type) {
    }
}
