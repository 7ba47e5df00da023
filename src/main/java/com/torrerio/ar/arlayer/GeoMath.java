/*
 * Geographic helpers used by LocationScene. bearing gives the initial great-circle bearing in
 * degrees, distance3D gives a haversine ground distance in meters combined with a height
 * difference, and planarDistance gives a flat two-axis distance in whatever units it is given.
 */
package com.torrerio.ar.arlayer;

class GeoMath {
    /**
     * The result lies in (-180, 180], with 0 as north and 90 as east; from (0, 0) to (0, 1), y =
     * sin(1°) and x = 0, so atan2 gives 90.
     */
    public static float bearing(double fromLat, double fromLng, double toLat, double toLng) {
        double latitude1 = Math.toRadians(fromLat);
        double latitude2 = Math.toRadians(toLat);
        double longitudeDifference = Math.toRadians(toLng - fromLng);
        double y = Math.sin(longitudeDifference) * Math.cos(latitude2);
        double x = Math.cos(latitude1) * Math.sin(latitude2) - Math.sin(latitude1) * Math.cos(latitude2) * Math.cos(longitudeDifference);
        return (float) (Math.toDegrees(Math.atan2(y, x)));
    }

    /**
     * With equal elevations this is the plain haversine surface distance; a 30 m ground distance
     * and a 40 m height difference give 50 m.
     */
    public static double distance3D(double latitude1, double latitude2, double longitude1, double longitude2,
                                    double el1, double el2) {

        final int R = 6371; // Radius of the Earth
        double latDistance = Math.toRadians(latitude2 - latitude1);
        double lonDistance = Math.toRadians(longitude2 - longitude1);
        double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = R * c * 1000; // convert to meters

        double height = el1 - el2;

        distance = Math.pow(distance, 2) + Math.pow(height, 2);

        return Math.sqrt(distance);
    }

    /**
     * Only the x and y pairs count; z1 and z2 are ignored.
     */
    public static double planarDistance(double x1, double x2, double y1, double y2, double z1, double z2) {
        return Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2));
    }

    private static double EQUATORIAL_RADIUS = 6378137.0;
    private static double FLATTENING = 0.0033528131778969143;

}
