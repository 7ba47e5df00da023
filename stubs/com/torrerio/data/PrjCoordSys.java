// Stand-in for the maker's GIS library (which can't be had): a projected coordinate system: plain longitude/latitude, or a
// projection of a geographic coordinate system with its parameters.
package com.torrerio.data;

public class PrjCoordSys {
    private final PrjCoordSysType type;
    private final GeoCoordSys geoCoordSys;
    private final Projection projection;
    private final PrjParameter parameter;
    private final String name;

    public PrjCoordSys(PrjCoordSysType type) {
        this(type, new GeoCoordSys(GeoCoordSysType.GCS_WGS_1984, GeoSpatialRefType.SPATIALREF_EARTH_LONGITUDE_LATITUDE),
                null, new PrjParameter(), null);
    }

    public PrjCoordSys(GeoCoordSys geoCoordSys, Projection projection, PrjParameter parameter, String name) {
        this(null, geoCoordSys, projection, parameter, name);
    }

    private PrjCoordSys(PrjCoordSysType type, GeoCoordSys geoCoordSys, Projection projection,
                        PrjParameter parameter, String name) {
        this.type = type;
        this.geoCoordSys = geoCoordSys;
        this.projection = projection;
        this.parameter = parameter;
        this.name = name;
    }

    public Projection getProjection() {
        return projection;
    }

    public PrjParameter getPrjParameter() {
        return parameter;
    }
}
