// Stand-in for the maker's GIS library (which can't be had): converts in place between longitude/latitude degrees and the
// metres of a projected coordinate system, by proj4j: Mercator on the WGS-84 ellipsoid (the central parallel gives
// the scale), and plain longitude/latitude, which is left as it is.
package com.torrerio.data;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CoordSysTranslator {
    private static final CRSFactory CRS = new CRSFactory();
    private static final CoordinateReferenceSystem LONGITUDE_LATITUDE =
            CRS.createFromParameters("WGS84", "+proj=longlat +datum=WGS84 +no_defs");
    private static final CoordinateTransformFactory TRANSFORMS = new CoordinateTransformFactory();
    /** Each Mercator definition parsed once; the projections keep no state between points. */
    private static final Map<String, CoordinateReferenceSystem> MERCATORS = new ConcurrentHashMap<>();

    /** Longitude/latitude degrees to projected metres; false where a point can't be projected. */
    public static boolean forward(Point2Ds points, PrjCoordSys prjCoordSys) {
        if (prjCoordSys.getProjection() == null) {
            return true;
        }
        for (int i = 0; i < points.getCount(); i++) {
            Point2D p = points.getItem(i);
            if (Double.isNaN(p.getX()) || Double.isNaN(p.getY()) || Math.abs(p.getY()) >= 90) {
                return false;
            }
        }
        return transform(points, TRANSFORMS.createTransform(LONGITUDE_LATITUDE, mercator(prjCoordSys)));
    }

    /** Projected metres to longitude/latitude degrees. */
    public static boolean inverse(Point2Ds points, PrjCoordSys prjCoordSys) {
        if (prjCoordSys.getProjection() == null) {
            return true;
        }
        return transform(points, TRANSFORMS.createTransform(mercator(prjCoordSys), LONGITUDE_LATITUDE));
    }

    private static CoordinateReferenceSystem mercator(PrjCoordSys prjCoordSys) {
        PrjParameter parameter = prjCoordSys.getPrjParameter();
        String definition = "+proj=merc +lon_0=" + parameter.getCentralMeridian()
                + " +lat_ts=" + parameter.getCentralParallel() + " +datum=WGS84 +units=m +no_defs";
        return MERCATORS.computeIfAbsent(definition, d -> CRS.createFromParameters("Mercator", d));
    }

    private static boolean transform(Point2Ds points, CoordinateTransform transform) {
        for (int i = 0; i < points.getCount(); i++) {
            Point2D p = points.getItem(i);
            ProjCoordinate result = transform.transform(new ProjCoordinate(p.getX(), p.getY()), new ProjCoordinate());
            p.setX(result.x);
            p.setY(result.y);
        }
        return true;
    }
}
