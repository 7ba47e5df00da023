// Stand-in for the maker's GIS library (which can't be had): converts in place between longitude/latitude degrees and the
// metres of a projected coordinate system: Mercator on the WGS-84 ellipsoid (the central parallel gives
// the scale), and plain longitude/latitude, which is left as it is. forward and inverse are exact inverses.
package com.torrerio.data;

public class CoordSysTranslator {
    private static final double E = Math.sqrt(GeoCoordSys.WGS84_F * (2 - GeoCoordSys.WGS84_F));

    /** Longitude/latitude degrees to projected metres; false where a point can't be projected. */
    public static boolean forward(Point2Ds points, PrjCoordSys prjCoordSys) {
        if (prjCoordSys.getProjection() == null) {
            return true;
        }
        double lon0 = Math.toRadians(prjCoordSys.getPrjParameter().getCentralMeridian());
        double k = scale(prjCoordSys);
        for (int i = 0; i < points.getCount(); i++) {
            Point2D p = points.getItem(i);
            if (Double.isNaN(p.getX()) || Double.isNaN(p.getY()) || Math.abs(p.getY()) >= 90) {
                return false;
            }
            double phi = Math.toRadians(p.getY());
            double esin = E * Math.sin(phi);
            double y = Math.log(Math.tan(Math.PI / 4 + phi / 2) * Math.pow((1 - esin) / (1 + esin), E / 2));
            p.setX(k * (Math.toRadians(p.getX()) - lon0));
            p.setY(k * y);
        }
        return true;
    }

    /** Projected metres to longitude/latitude degrees. */
    public static boolean inverse(Point2Ds points, PrjCoordSys prjCoordSys) {
        if (prjCoordSys.getProjection() == null) {
            return true;
        }
        double lon0 = Math.toRadians(prjCoordSys.getPrjParameter().getCentralMeridian());
        double k = scale(prjCoordSys);
        for (int i = 0; i < points.getCount(); i++) {
            Point2D p = points.getItem(i);
            double t = Math.exp(-p.getY() / k);
            double phi = Math.PI / 2 - 2 * Math.atan(t);
            for (int n = 0; n < 15; n++) {
                double esin = E * Math.sin(phi);
                phi = Math.PI / 2 - 2 * Math.atan(t * Math.pow((1 - esin) / (1 + esin), E / 2));
            }
            p.setX(Math.toDegrees(p.getX() / k + lon0));
            p.setY(Math.toDegrees(phi));
        }
        return true;
    }

    /** The semi-major axis times the scale at the central parallel. */
    private static double scale(PrjCoordSys prjCoordSys) {
        double phi0 = Math.toRadians(prjCoordSys.getPrjParameter().getCentralParallel());
        double esin = E * Math.sin(phi0);
        return GeoCoordSys.WGS84_A * Math.cos(phi0) / Math.sqrt(1 - esin * esin);
    }
}
