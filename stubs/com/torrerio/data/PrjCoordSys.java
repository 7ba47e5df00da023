// Stand-in for the maker's GIS library (which can't be had): a projected coordinate system: plain longitude/latitude, or a
// projection of a geographic coordinate system with its parameters.
package com.torrerio.data;

public class PrjCoordSys {
    private final Projection projection;
    private final PrjParameter parameter;

    public PrjCoordSys(PrjCoordSysType type) {
        this(null, null, new PrjParameter(), null);
    }

    public PrjCoordSys(GeoCoordSys geoCoordSys, Projection projection, PrjParameter parameter, String name) {
        this.projection = projection;
        this.parameter = parameter;
    }

    public Projection getProjection() {
        return projection;
    }

    public PrjParameter getPrjParameter() {
        return parameter;
    }
}
