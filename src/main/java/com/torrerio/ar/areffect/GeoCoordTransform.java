/*
 * Stateless geometry helpers. One rotates a point in the plane around a center. Two give the
 * bearing and great-circle distance between two longitude/latitude pairs. One shifts a Location's
 * coordinates in place by offsets from two private polynomial-and-sine functions, scaled to
 * degrees by the local ellipsoid radii.
 */
package com.torrerio.ar.areffect;

class GeoCoordTransform {

    /**
     * 将点(positionX, positionY)绕中心点(centerX, centerY)旋转theta角度
     *
     * @param theta     旋转角度（度）
     * @param positionX 待旋转点的x坐标
     * @param positionY 待旋转点的y坐标
     * @param centerX   旋转中心的x坐标
     * @param centerY   旋转中心的y坐标
     * @return double[2]{x, y}
     */
    static double[] rotatePoint(
            final float theta,
            final float positionX,
            final float positionY,
            float centerX, float centerY
    ) {
        double[] rotateCoord = new double[2];
        // Moves the point so the center is the origin, applies the 2D rotation matrix, then moves
        // it back; for theta 90, point (1,0) and center (0,0), x is cos90·1 − sin90·0 ≈ 0 and y is
        // sin90·1 + cos90·0 = 1, so the result is about (0, 1).
        rotateCoord[0] = (positionX - centerX) * Math.cos(Math.toRadians(theta))
                - (positionY - centerY) * Math.sin(Math.toRadians(theta)) + centerX;
        rotateCoord[1] = (positionX - centerX) * Math.sin(Math.toRadians(theta))
                + (positionY - centerY) * Math.cos(Math.toRadians(theta)) + centerY;
        return rotateCoord;
    }


    /**
     * 计算方位角（度，0~360）
     */
    @Deprecated
    static double calculateBearing(double longitude1, double latitude1, double longitude2, double latitude2) {
        latitude1 = Math.toRadians(latitude1);
        latitude2 = Math.toRadians(latitude2);
        double deltaLongitude = Math.toRadians(longitude2 - longitude1);
        double y = Math.sin(deltaLongitude) * Math.cos(latitude2);
        double x = Math.cos(latitude1) * Math.sin(latitude2) - Math.sin(latitude1) * Math.cos(latitude2) * Math.cos(deltaLongitude);
        // atan2 returns −180..180 degrees, and adding 360 before taking mod 360 maps this into [0,
        // 360); for example −90 becomes 270, while 45 stays 45.
        return (Math.toDegrees(Math.atan2(y, x)) + 360 ) % 360;
    }

    /**
     * 计算地球2点球面距离
     *
     * @return 计算的距离（米）
     */
    @Deprecated
    static double calculateDistance(double lat1, double lng1, double lat2, double lng2) {
        lat1 = Math.toRadians(lat1);
        lng1 = Math.toRadians(lng1);
        lat2 = Math.toRadians(lat2);
        lng2 = Math.toRadians(lng2);
        // 两点间弦长（单位球）
        double chord = Math.sqrt(2 * (1 - Math.cos(lat2 - lat1)
                + Math.cos(lat1) * Math.cos(lat2)
                - Math.cos(lat1) * Math.cos(lat2) * Math.cos(lng2 - lng1)));
        // Earth radius in metres, used as the sphere radius for the whole result.
        final int radius = 6371000;
        // A chord c on the unit sphere subtends a central angle of 2·asin(c/2); antipodal points
        // give c = 2, so the distance is 2·R·asin(1) = π·6371000 ≈ 20015 km.
        return 2 * radius * Math.asin(chord / 2);
    }


    /**
     * 84转02加密
     *
     * @param location 手机GPS定位，默认使用84坐标系
     * @return 修改后的location
     */
    public static Location wgs84ToGcj02(Location location) {
        // The argument is modified and returned as the same object, so callers holding the
        // original Location see the changed coordinates.
        double lng = location.getLongitude();
        double lat = location.getLatitude();

        double a = 6378245.0;// 長半軸
        double ee = 0.00669342162296594323;// 第一偏心率平方
        // Both offsets below are computed from the lat and lng read before either setter runs, so
        // setting latitude first does not affect the longitude offset.
        double radLat = ((lat / 180.0) * Math.PI);
        double magic = Math.sin(radLat);
        magic = 1 - (ee * magic * magic);
        double sqrtMagic = Math.sqrt(magic);
        // The polynomial value is divided by the meridian radius of curvature
        // a(1−ee)/(1−ee·sin²lat)^1.5 and multiplied by 180/π, turning it from a length into a
        // latitude change in degrees.
        location.setLatitude(lat - transformLatitude(lng - 105.0, lat - 35.0) * 180.0
                / (((a * (1 - ee)) / (magic * sqrtMagic)) * Math.PI));
        // Here the divisor is the parallel radius, a/sqrt(1−ee·sin²lat)·cos(lat), so the same
        // length becomes a longitude change in degrees, which grows toward the poles.
        location.setLongitude(lng - transformLongitude(lng - 105.0, lat - 35.0) * 180.0
                / ((a / sqrtMagic) * Math.cos(radLat) * Math.PI));
        return location;
    }

    private static double transformLongitude(double lng, double lat) {
        // The arguments are offsets from longitude 105 and latitude 35, so near that point the
        // polynomial part is small and the sine sums add the periodic variation.
        double ret = 300.0 + lng + 2.0 * lat + 0.1 * lng * lng + 0.1 * lng
                * lat + 0.1 * Math.sqrt(Math.abs(lng));
        ret += (20.0 * Math.sin(6.0 * lng * Math.PI) + 20.0 * Math.sin(2.0 * lng
                * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lng * Math.PI) + 40.0 * Math.sin(lng / 3.0 * Math.PI))
                * 2.0 / 3.0;
        ret += (150.0 * Math.sin(lng / 12.0 * Math.PI) + 300.0 * Math.sin(lng
                / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLatitude(double lng, double lat) {
        // Same structure as the longitude function, but with a −100 base and latitude-driven sine
        // terms in the last two sums.
        double ret = -100.0 + 2.0 * lng + 3.0 * lat + 0.2 * lat * lat + 0.1
                * lng * lat + 0.2 * Math.sqrt(Math.abs(lng));
        ret += (20.0 * Math.sin(6.0 * lng * Math.PI) + 20.0 * Math.sin(2.0 * lng
                * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lat * Math.PI) + 40.0 * Math.sin(lat / 3.0 * Math.PI))
                * 2.0 / 3.0;
        ret += (160.0 * Math.sin(lat / 12.0 * Math.PI) + 320 * Math.sin(lat * Math.PI
                / 30.0)) * 2.0 / 3.0;
        return ret;
    }

}
