/*
 * Converts between longitude/latitude positions and metre offsets in a local frame rotated by an
 * angle, working through the projected system held by WebMercatorCoordSys. Points are gathered
 * into a Point2Ds, converted in place with CoordSysTranslator, and differences in projected units
 * are scaled by metresPerUnit at the reference latitude. offsetLocationForward and
 * relativePosition rotate in opposite directions, so for the same origin and angle one roughly
 * undoes the other, height included. distanceBetween instead measures in a longitude-latitude
 * system.
 */
package com.torrerio.ar.areffect;

import com.torrerio.ar.Point3D;
import com.torrerio.data.CoordSysTranslator;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.Toolkit;

/**
 * 处理地理坐标和相对坐标的工具包
 */
class GeoCoordinates {


    /**
     * 计算两个点连线在投影坐标系中的角度
     *
     * @param beg 起始点
     * @param end 结束点
     * @return 角度
     */
    static float calcBearing(Point2D beg, Point2D end) {
        Point2Ds pnts = new Point2Ds();
        pnts.add(beg);
        pnts.add(end);
        PrjCoordSys srcPrjCoordSys = WebMercatorCoordSys.getInstance().getCoordSys();
        // forward reports failure by returning false; the differences below are read back from the
        // same collection, so they are in projected units, not degrees.
        if (!CoordSysTranslator.forward(pnts, srcPrjCoordSys)) {
            throw new RuntimeException("Conversion failed!");
        }
        double dx = pnts.getItem(1).getX() - pnts.getItem(0).getX();
        double dy = pnts.getItem(1).getY() - pnts.getItem(0).getY();

        // The angle is measured counterclockwise from the projected +X axis and lies in (-180,
        // 180]; an end point due north of the start gives dx 0 and dy positive, hence 90.
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }


    //将一个位置向相反的位置移动offset米，并返回新的位置
    public static Location offsetLocationBack(Location location, Point3D offset, float angle) {
        // The metre offset is rotated by -angle. It is then converted to projected units at the
        // location's latitude, taken from the projected location, and turned back into a degree delta.
        double offsetX = offset.x * Math.cos(Math.toRadians(-angle)) - offset.y * Math.sin(Math.toRadians(-angle));
        // Together with the line above this rotates by -angle: with angle 90 and offset x 1, y 0,
        // offsetX becomes 0 and offsetY -1.
        double offsetY = offset.x * Math.sin(Math.toRadians(-angle)) + offset.y * Math.cos(Math.toRadians(-angle));
        double scale = metresPerUnit(location.getLatitude());

        Point2Ds pnts = new Point2Ds();
        pnts.add(new Point2D(location.getLongitude(), location.getLatitude()));
        PrjCoordSys srcPrjCoordSys = WebMercatorCoordSys.getInstance().getCoordSys();
        CoordSysTranslator.forward(pnts, srcPrjCoordSys);
        // The second point is built in projected units after the first was converted, so the
        // single inverse call below returns both points to degrees.
        pnts.add(new Point2D(pnts.getItem(0).getX() - offsetX / scale, pnts.getItem(0).getY() - offsetY / scale));
        CoordSysTranslator.inverse(pnts, srcPrjCoordSys);

        // Only the degree difference between the two back-converted points is used, added to the
        // untouched input coordinates.
        double dx = pnts.getItem(1).getX() - pnts.getItem(0).getX();
        double dy = pnts.getItem(1).getY() - pnts.getItem(0).getY();

        return new Location(location.getLongitude() + dx, location.getLatitude() + dy, location.getHeight() - offset.z);
    }

    //将一个位置向前进方向移动offset米, 并返回新的位置
    static Location offsetLocationForward(Location location, Point3D offset, float angle) {

        // The rotation and conversion are the same as in offsetLocationBack, but the offset and
        // height are added instead of subtracted.
        double offsetX = offset.x * Math.cos(Math.toRadians(-angle)) - offset.y * Math.sin(Math.toRadians(-angle));
        double offsetY = offset.x * Math.sin(Math.toRadians(-angle)) + offset.y * Math.cos(Math.toRadians(-angle));
        double scale = metresPerUnit(location.getLatitude());

        Point2Ds pnts = new Point2Ds();
        pnts.add(new Point2D(location.getLongitude(), location.getLatitude()));
        PrjCoordSys srcPrjCoordSys = WebMercatorCoordSys.getInstance().getCoordSys();
        CoordSysTranslator.forward(pnts, srcPrjCoordSys);
        pnts.add(new Point2D(pnts.getItem(0).getX() + offsetX / scale, pnts.getItem(0).getY() + offsetY / scale));
        CoordSysTranslator.inverse(pnts, srcPrjCoordSys);

        double dx = pnts.getItem(1).getX() - pnts.getItem(0).getX();
        double dy = pnts.getItem(1).getY() - pnts.getItem(0).getY();

        return new Location(location.getLongitude() + dx
                , location.getLatitude() + dy
                , offset.z + location.getHeight());
    }

    //返回target相对origin的三维坐标, 并按angle(度)旋转
    static Point3D relativePosition(Location origin, Location target, float angle) {
        Point2Ds pnts = new Point2Ds();
        pnts.add(new Point2D(origin.getLongitude(), origin.getLatitude()));
        pnts.add(new Point2D(target.getLongitude(), target.getLatitude()));

        PrjCoordSys srcPrjCoordSys = WebMercatorCoordSys.getInstance().getCoordSys();
        if (!CoordSysTranslator.forward(pnts, srcPrjCoordSys)) {
            throw new RuntimeException("Conversion failed!");
        }

        // 按起点纬度修正东西和南北方向的距离
        double scale = metresPerUnit(origin.getLatitude());
        // At latitude 0 the factor is 1, so projected differences pass through as metres
        // unchanged.
        double dx = (pnts.getItem(1).getX() - pnts.getItem(0).getX()) * scale;
        double dy = (pnts.getItem(1).getY() - pnts.getItem(0).getY()) * scale;

        double bearingSin = Math.sin(Math.toRadians(angle));
        double bearingCos = Math.cos(Math.toRadians(angle));

        // This rotates by +angle: with angle 90, a target 1 metre along +X comes out as x 0, y 1.
        float x = (float) (dx * bearingCos - dy * bearingSin);
        float y = (float) (dx * bearingSin + dy * bearingCos);

        // Heights are differenced directly, with no scaling.
        return new Point3D(x, y, (float) (target.getHeight() - origin.getHeight()));
    }

    //投影坐标系在该纬度处每单位的真实米数
    private static double metresPerUnit(double latitude) {
        // Returns cos(lat) / sqrt(1 - k·sin²(lat)) with the fixed k below: 1 at latitude 0,
        // falling toward 0 at the poles; at 60 degrees cos is 0.5, sin² is 0.75, and the result is
        // about 0.5013.
        double sin = Math.sin(Math.toRadians(latitude));
        return Math.cos(Math.toRadians(latitude)) / Math.sqrt(1 - 0.0066943799901413165 * sin * sin);
    }

    //返回A,B两个位置之间的真实距离，单位为米
    static double distanceBetween(Location locationA, Location locationB) {
        // The length of the two-point line is left to Toolkit.calcLength in this
        // longitude-latitude system.
        PrjCoordSys srcPrjCoordSys = new PrjCoordSys(PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE);

        Point2Ds pnts = new Point2Ds();
        pnts.add(new Point2D(locationA.getLongitude(), locationA.getLatitude()));
        pnts.add(new Point2D(locationB.getLongitude(), locationB.getLatitude()));
        return Toolkit.calcLength(pnts, srcPrjCoordSys);
    }
}
