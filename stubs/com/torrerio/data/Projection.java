// Stand-in for the maker's GIS library (which can't be had): a projection.
package com.torrerio.data;

public class Projection {
    private final ProjectionType type;

    public Projection(ProjectionType type) {
        this.type = type;
    }

    public ProjectionType getType() {
        return type;
    }
}
