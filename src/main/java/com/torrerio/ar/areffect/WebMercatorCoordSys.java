/*
 * Builds, once and on first request, one projected coordinate system: WGS 1984 geographic
 * coordinates with a Mercator projection whose central meridian and central parallel are both 0.
 * All callers share it through getInstance.
 */
package com.torrerio.ar.areffect;

import com.torrerio.data.GeoCoordSys;
import com.torrerio.data.GeoCoordSysType;
import com.torrerio.data.GeoSpatialRefType;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.PrjParameter;
import com.torrerio.data.Projection;
import com.torrerio.data.ProjectionType;

class WebMercatorCoordSys {

    //单例
    private static volatile WebMercatorCoordSys instance = null;
    //用于投影转换的坐标系
    private PrjCoordSys coordSys;

    private WebMercatorCoordSys()
    {
        GeoCoordSys webMercatorCoordSys = new GeoCoordSys(GeoCoordSysType.GCS_WGS_1984,
                GeoSpatialRefType.SPATIALREF_EARTH_LONGITUDE_LATITUDE);
        Projection webMercatorProjection = new Projection(ProjectionType.PRJ_MERCATOR);
        PrjParameter parameter = new PrjParameter();
        parameter.setCentralMeridian(0);
        parameter.setCentralParallel(0);
        coordSys = new PrjCoordSys(webMercatorCoordSys, webMercatorProjection, parameter,
                "AR_GCS_WGS_1984_2_PRJ_MERCATOR");

    }

    static WebMercatorCoordSys getInstance() {
        // Double-checked locking; the volatile field makes other threads see only a fully built
        // instance.
        if(instance == null) {
            synchronized(WebMercatorCoordSys.class) {
                if(instance == null) {
                    instance = new WebMercatorCoordSys();
                }
            }
        }
        return instance;
    }

    PrjCoordSys getCoordSys()
    {
        // Returns the same object on every call, so a change made by one caller is seen by all.
        return coordSys;
    }
}
