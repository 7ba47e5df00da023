// Stand-in for the maker's GIS library (which can't be had): geodesic measures on the WGS-84 ellipsoid.
package com.torrerio.data;

public class Toolkit {
    /**
     * The geodesic length in metres of a polyline of longitude/latitude degrees, each segment by
     * Vincenty's inverse formula.
     */
    public static double calcLength(Point2Ds points, PrjCoordSys prjCoordSys) {
        double length = 0;
        for (int i = 1; i < points.getCount(); i++) {
            length += distance(points.getItem(i - 1), points.getItem(i));
        }
        return length;
    }

    private static double distance(Point2D from, Point2D to) {
        double a = GeoCoordSys.WGS84_A;
        double f = GeoCoordSys.WGS84_F;
        double b = a * (1 - f);
        double u1 = Math.atan((1 - f) * Math.tan(Math.toRadians(from.getY())));
        double u2 = Math.atan((1 - f) * Math.tan(Math.toRadians(to.getY())));
        double l = Math.toRadians(to.getX() - from.getX());
        double sinU1 = Math.sin(u1), cosU1 = Math.cos(u1), sinU2 = Math.sin(u2), cosU2 = Math.cos(u2);
        double lambda = l;
        double sinSigma = 0, cosSigma = 1, sigma = 0, cosSqAlpha = 1, cos2SigmaM = 0;
        for (int n = 0; n < 200; n++) {
            double sinLambda = Math.sin(lambda), cosLambda = Math.cos(lambda);
            sinSigma = Math.hypot(cosU2 * sinLambda, cosU1 * sinU2 - sinU1 * cosU2 * cosLambda);
            if (sinSigma == 0) {
                return 0;
            }
            cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambda;
            sigma = Math.atan2(sinSigma, cosSigma);
            double sinAlpha = cosU1 * cosU2 * sinLambda / sinSigma;
            cosSqAlpha = 1 - sinAlpha * sinAlpha;
            cos2SigmaM = cosSqAlpha == 0 ? 0 : cosSigma - 2 * sinU1 * sinU2 / cosSqAlpha;
            double c = f / 16 * cosSqAlpha * (4 + f * (4 - 3 * cosSqAlpha));
            double previous = lambda;
            lambda = l + (1 - c) * f * sinAlpha
                    * (sigma + c * sinSigma * (cos2SigmaM + c * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
            if (Math.abs(lambda - previous) < 1e-12) {
                break;
            }
        }
        double uSq = cosSqAlpha * (a * a - b * b) / (b * b);
        double aa = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
        double bb = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
        double deltaSigma = bb * sinSigma * (cos2SigmaM + bb / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)
                - bb / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));
        return b * aa * (sigma - deltaSigma);
    }
}
