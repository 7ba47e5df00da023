/*
 * Holds one recorded drone sample: timestamp, sensor position, platform attitude and height, and
 * the camera's field of view, focal length, and attitude and height relative to the platform.
 * Static helpers turn a record into a scene rotation and an AR position, convert between
 * 35mm-equivalent focal length and vertical field of view, and clean a recorded sequence.
 * removeDuplicates drops consecutive repeats, while linearCalculate(ArrayList) replaces each run
 * of repeats with records interpolated toward the next differing one. Fields are boxed, so a null
 * field fails on unboxing in the arithmetic helpers.
 */
package com.torrerio.ar.areffect;

import com.google.are.sceneform.math.Quaternion;
import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.utils.PoseUtils;

import java.util.ArrayList;

public class UAVRecordParameter {

    private String uniqueIdentifier;//唯一标识
    private Long unixTimeStamp = 1000000L;
    private Double sensorLatitude = 0.0d;//纬度
    private Double sensorLongitude = 0.0d;//经度
    private Float platformYaw = 0.0f;//架次偏航
    private Float platformPitch = 0.0f;//架次俯仰
    private Float platformRoll = 0.0f;//架次翻滚
    private Float platformHeight = 0.0f;//架次高度
    private Float verticalFOV = 0.0f;//无人机相机竖直方向视角
    private Float focalLength35mmEq = 0.0f;//35mm当量焦距
    private Float cameraRelativeYaw = 0.0f;//相机相对偏航
    private Float cameraRelativePitch = 0.0f;//相机相对俯仰
    private Float cameraRelativeRoll = 0.0f;//相机相对翻滚
    private Float cameraRelativeHeight = 0.0f;//相机相对高度
    /**
     * Not interpolated and not written to the CSV output.
     */
    private String imgPath;

    /**
     * 计算 35mm 当量的焦距。
     * <pre>
     * 由于图片的宽度方向可能长于高度方向，因此进行了选择计算：
     * 宽高比大于 1 时长边与 36mm 对应，否则与 24mm 对应。
     * </pre>
     *
     * @param widthHeightRatio width : height
     * @param verticalFOV      竖直视角。当图片高宽比 <= 1 时，此值即为水平视角
     * @return 35 mm 当量对应的焦距
     */
    public static float calculateFocalLength35mmEq(float widthHeightRatio, float verticalFOV) {
        // Only an exact 0 is rejected here.
        if (widthHeightRatio == 0) {
            throw new IllegalArgumentException("width-height ratio must be > 0.");
        }
        // Written as a negation so that NaN is rejected along with zero and negative angles.
        if (!(verticalFOV > 0)) {
            throw new IllegalArgumentException("verticalFOV must be > 0.");
        }

        // Tangent of half the angle; a 60 degree angle gives about 0.577.
        double tan = Math.tan(Math.toRadians(verticalFOV / 2f));
        if (widthHeightRatio > 1) {
            // The 36 mm side is used for images wider than tall: ratio 1.5 with 60 degrees gives
            // (1/1.5)*18/0.577, about 20.8.
            return (float) ((1 / widthHeightRatio) * (36f / 2) / tan);
        } else {
            // Otherwise the 24 mm side is used: ratio 0.75 with 60 degrees gives
            // (1/0.75)*12/0.577, about 27.7.
            return (float) ((1 / widthHeightRatio) * (24f / 2) / tan);
        }
    }

    /**
     * @param widthHeightRatio     width : height
     * @param focalLength35mmEquiv 35mm当量焦距
     * @return 竖直视角值。当图片高宽比 <= 1 时，此值即为水平视角
     * @see #calculateFocalLength35mmEq(float, float)
     */
    public static float calculateVerticalFOV(float widthHeightRatio, float focalLength35mmEquiv) {

        // 逆向计算
        if (widthHeightRatio > 1) {
            // There are no argument checks. Ratio 1.5 with 20.8 mm gives 2*atan(24/41.6), about 60
            // degrees, and a zero focal length or ratio makes the tangent infinite, so the result
            // is 180 degrees.
            return (float) Math.toDegrees(2.0 * Math.atan((1 / widthHeightRatio) * (36f) / (2f * focalLength35mmEquiv)));
        } else {
            // Mirrors the 24 mm branch of calculateFocalLength35mmEq, so the two methods invert
            // each other for the same ratio.
            return (float) Math.toDegrees(2.0 * Math.atan((1 / widthHeightRatio) * (24f) / (2f * focalLength35mmEquiv)));
        }
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public Long getUnixTimeStamp() {
        return unixTimeStamp;
    }

    public void setUnixTimeStamp(Long unixTimeStamp) {
        this.unixTimeStamp = unixTimeStamp;
    }

    public Double getSensorLatitude() {
        return sensorLatitude;
    }

    public void setSensorLatitude(Double sensorLatitude) {
        this.sensorLatitude = sensorLatitude;
    }

    public Double getSensorLongitude() {
        return sensorLongitude;
    }

    public void setSensorLongitude(Double sensorLongitude) {
        this.sensorLongitude = sensorLongitude;
    }

    public Float getPlatformYaw() {
        return platformYaw;
    }

    public void setPlatformYaw(Float platformYaw) {
        this.platformYaw = platformYaw;
    }

    public Float getPlatformPitch() {
        return platformPitch;
    }

    public void setPlatformPitch(Float platformPitch) {
        this.platformPitch = platformPitch;
    }

    public Float getPlatformRoll() {
        return platformRoll;
    }

    public void setPlatformRoll(Float platformRoll) {
        this.platformRoll = platformRoll;
    }

    public Float getPlatformHeight() {
        return platformHeight;
    }

    public void setPlatformHeight(Float platformHeight) {
        this.platformHeight = platformHeight;
    }

    public Float getVerticalFOV() {
        return verticalFOV;
    }

    public void setVerticalFOV(Float verticalFOV) {
        this.verticalFOV = verticalFOV;
    }

    public Float getFocalLength35mmEq() {
        return focalLength35mmEq;
    }

    public void setFocalLength35mmEq(Float focalLength35mmEq) {
        this.focalLength35mmEq = focalLength35mmEq;
    }

    public Float getCameraRelativeYaw() {
        return cameraRelativeYaw;
    }

    public void setCameraRelativeYaw(Float cameraRelativeYaw) {
        this.cameraRelativeYaw = cameraRelativeYaw;
    }

    public Float getCameraRelativePitch() {
        return cameraRelativePitch;
    }

    public void setCameraRelativePitch(Float cameraRelativePitch) {
        this.cameraRelativePitch = cameraRelativePitch;
    }

    public Float getCameraRelativeRoll() {
        return cameraRelativeRoll;
    }

    public void setCameraRelativeRoll(Float cameraRelativeRoll) {
        this.cameraRelativeRoll = cameraRelativeRoll;
    }

    public Float getCameraRelativeHeight() {
        return cameraRelativeHeight;
    }

    public void setCameraRelativeHeight(Float cameraRelativeHeight) {
        this.cameraRelativeHeight = cameraRelativeHeight;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    @Override
    public String toString() {
        return "UAVRecordParameter{" +
                "uniqueIdentifier='" + uniqueIdentifier + '\'' +
                ", unixTimeStamp=" + unixTimeStamp +
                ", sensorLatitude=" + sensorLatitude +
                ", sensorLongitude=" + sensorLongitude +
                ", platformYaw=" + platformYaw +
                ", platformPitch=" + platformPitch +
                ", platformRoll=" + platformRoll +
                ", platformHeight=" + platformHeight +
                ", verticalFOV=" + verticalFOV +
                ", focalLength35mmEq=" + focalLength35mmEq +
                ", cameraRelativeYaw=" + cameraRelativeYaw +
                ", cameraRelativePitch=" + cameraRelativePitch +
                ", cameraRelativeRoll=" + cameraRelativeRoll +
                ", cameraRelativeHeight=" + cameraRelativeHeight +
                ", imgPath='" + imgPath + '\'' +
                '}';
    }

    /**
     * Pitches are added directly, while yaws and rolls are summed and negated: platform yaw 30
     * with camera yaw 10 passes -40 as the yaw argument to PoseUtils.toQuaternion. A null record
     * or a null angle throws during unboxing, which the catch below turns into null.
     */
    public static Quaternion calculateRotation(UAVRecordParameter uavParameter) {
        try {
            // 平台姿态与相机相对姿态叠加；缺少参数时返回 null
            Quaternion rotation = PoseUtils.toQuaternion(uavParameter.getPlatformPitch() + uavParameter.getCameraRelativePitch(), //
                    -uavParameter.getPlatformYaw() - uavParameter.getCameraRelativeYaw(), //
                    -uavParameter.getPlatformRoll() - uavParameter.getCameraRelativeRoll());
            return rotation;
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Builds a Location from the record's longitude, latitude and summed height, and returns what
     * ConvertTool.convertToArPosition gives for it against deviceLocation. A null record or a null
     * field throws during unboxing, and the catch turns that into null.
     */
    public static Point3D calculatePosition(UAVRecordParameter uavRecordParameter, Location deviceLocation) {
        try {
            // 目标高度为平台高度与相机相对高度之和
            double sensorLongitude = uavRecordParameter.getSensorLongitude();
            double sensorLatitude = uavRecordParameter.getSensorLatitude();
            // The two boxed floats are unboxed and added as float, then widened to double.
            double targetRelativeHeight = uavRecordParameter.getPlatformHeight() + uavRecordParameter.getCameraRelativeHeight();

            Location targetLocation = new Location(sensorLongitude, sensorLatitude, targetRelativeHeight);

            Point3D point3D = ConvertTool.convertToArPosition(targetLocation, deviceLocation, 0);
            return point3D;

        } catch (NullPointerException e) {
            return null;
        }
    }


    /**
     * Deprecated rotation path. Platform pitch is offset by 90 degrees and negated, so pitch 0
     * becomes -90. Yaw is kept and roll is negated. A second quaternion carrying only
     * camera-relative yaw and roll is then combined with it.
     */
    @Deprecated
    static Quaternion calculateRotationSource(UAVRecordParameter uavParameter) {
        try {
            float platformPitch = -(uavParameter.getPlatformPitch() + 90f);
            float platformYaw = uavParameter.getPlatformYaw();
            float platformRoll = -uavParameter.getPlatformRoll();

            float cameraRelativeYaw = uavParameter.getCameraRelativeYaw();
            float cameraRelativeRoll = -uavParameter.getCameraRelativeRoll();

            Quaternion q1 = PoseUtils.toQuaternion(platformPitch, platformYaw, platformRoll);
            Quaternion q2 = PoseUtils.toQuaternion(0, cameraRelativeYaw, cameraRelativeRoll);
            // The camera-relative rotation is the left operand of the product.
            q1 = Quaternion.multiply(q2, q1);

            return q1;
        } catch (NullPointerException e) {
            return null;
        }
    }

    //补播插值相关
    public static ArrayList<UAVRecordParameter> linearCalculate(ArrayList<UAVRecordParameter> source) {
        // Walks the list once. needInsert counts the consecutive pairs in the current run that
        // pass check, and startIndex marks the run's first record. For A, A, A, B the three A
        // records become A, then A moved 1/3 and 2/3 of the way toward B, followed by B, so the
        // list length is unchanged. An empty list gives an empty result.
        int size = source.size();
        int needInsert = 0;
        int startIndex = 0;
        int endIndex = 0;
        ArrayList<UAVRecordParameter> res = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            UAVRecordParameter cur = source.get(i);
            if (i < size - 1) {
                UAVRecordParameter next = source.get(i + 1);
                if (check(cur, next)) {
                    if (needInsert == 0) {
                        startIndex = i;
                    }
                    needInsert++;
                } else {
                    // A record outside any run is copied through unchanged.
                    if (needInsert == 0) {
                        res.add(cur);
                    } else {
                        // Records startIndex..i are replaced. Index i + 1 is the first differing
                        // record; it is only the interpolation target here and is itself added on
                        // a later step.
                        ArrayList<UAVRecordParameter> t = linerCalculate(startIndex, i + 1, needInsert, source);
                        res.addAll(t);
                        needInsert = 0;
                    }
                }
            } else {
                // A run that reaches the end keeps its first record and is interpolated toward the
                // last record itself, which has the same checked values and is added below.
                if (needInsert != 0) {
                    ArrayList<UAVRecordParameter> t = linerCalculate(startIndex, i, needInsert - 1, source);
                    res.addAll(t);
                    needInsert = 0;
                }
                res.add(cur);
            }
        }
        return res;
    }

    //相邻两点处理方法
    private static ArrayList<UAVRecordParameter> linerCalculate(int start, int end, int need, ArrayList<UAVRecordParameter> source) {

        // When need is 0, only the start record is returned.
        ArrayList<UAVRecordParameter> res = new ArrayList<>();

        // The run's first record is kept as is, and the generated records replace its duplicates.
        res.add(source.get(start));

        // endParameter is only read for interpolation and is not added here.
        UAVRecordParameter endParameter = source.get(end);

        UAVRecordParameter cur = source.get(start);
        double index = 1.0;
        for (int j = 1; j < need + 1; j++) {
            // end - start is need + 1, so the scales are k/(need+1), strictly between the two ends.
            double scale = index / (end - start);
            // Generated records keep the default uniqueIdentifier and imgPath, so those values are
            // lost for the repeats they replace.
            res.add(linearCalculate(scale, cur, endParameter));
            index += 1;
        }
        return res;
    }

    /**
     * Keeps the first record and every record that fails check against its immediate predecessor,
     * so A, A, B, B, A gives A, B, A.
     */
    public static ArrayList<UAVRecordParameter> removeDuplicates(ArrayList<UAVRecordParameter> source) {
        int size = source.size();
        ArrayList<UAVRecordParameter> res = new ArrayList<>();
        // An empty list throws here, since index 0 is read without a size check.
        res.add(source.get(0));
        for (int i = 1; i < size; i++) {
            UAVRecordParameter old = source.get(i - 1);
            UAVRecordParameter cur = source.get(i);
            boolean check = check(old, cur);
            if (!check) {
                res.add(cur);
            }
        }
        return res;
    }

    /**
     * A scale of 0 reproduces start and 1 reproduces end. Timestamps 1000 and 4000 at scale 0.5
     * give 2500, with the cast truncating toward zero. uniqueIdentifier and imgPath are left at
     * their defaults.
     */
    public static UAVRecordParameter linearCalculate(double scale, UAVRecordParameter start, UAVRecordParameter end) {
        // Scales outside 0 to 1 extrapolate, and any null field in start or end throws while
        // unboxing.
        UAVRecordParameter produced = new UAVRecordParameter();
        produced.setUnixTimeStamp((long) ((end.getUnixTimeStamp() - start.getUnixTimeStamp()) * scale + start.getUnixTimeStamp()));
        produced.setSensorLatitude((end.getSensorLatitude() - start.getSensorLatitude()) * scale + start.getSensorLatitude());
        produced.setSensorLongitude((end.getSensorLongitude() - start.getSensorLongitude()) * scale + start.getSensorLongitude());
        produced.setPlatformYaw((float) ((end.getPlatformYaw() - start.getPlatformYaw()) * scale + start.getPlatformYaw()));
        produced.setPlatformPitch((float) ((end.getPlatformPitch() - start.getPlatformPitch()) * scale + start.getPlatformPitch()));
        produced.setPlatformRoll((float) ((end.getPlatformRoll() - start.getPlatformRoll()) * scale + start.getPlatformRoll()));
        produced.setPlatformHeight((float) ((end.getPlatformHeight() - start.getPlatformHeight()) * scale + start.getPlatformHeight()));
        produced.setVerticalFOV((float) ((end.getVerticalFOV() - start.getVerticalFOV()) * scale + start.getVerticalFOV()));
        produced.setCameraRelativeYaw((float) ((end.getCameraRelativeYaw() - start.getCameraRelativeYaw()) * scale + start.getCameraRelativeYaw()));
        produced.setCameraRelativePitch((float) ((end.getCameraRelativePitch() - start.getCameraRelativePitch()) * scale + start.getCameraRelativePitch()));
        produced.setCameraRelativeRoll((float) ((end.getCameraRelativeRoll() - start.getCameraRelativeRoll()) * scale + start.getCameraRelativeRoll()));
        produced.setFocalLength35mmEq((float) ((end.getFocalLength35mmEq() - start.getFocalLength35mmEq()) * scale + start.getFocalLength35mmEq()));
        produced.setCameraRelativeHeight((float) ((end.getCameraRelativeHeight() - start.getCameraRelativeHeight()) * scale + start.getCameraRelativeHeight()));
        return produced;
    }

    /**
     * Compares only longitude, latitude, platform height and platform attitude, so records that
     * differ only in timestamp or camera values still match. Double.equals and Float.equals make
     * NaN match NaN while 0.0 and -0.0 differ. A null field in next gives false, but a null field
     * in cur throws.
     */
    private static boolean check(UAVRecordParameter cur, UAVRecordParameter next) {
        if (!cur.getSensorLongitude().equals(next.getSensorLongitude()))
            return false;
        if (!cur.getSensorLatitude().equals(next.getSensorLatitude()))
            return false;
        if (!cur.getPlatformHeight().equals(next.getPlatformHeight()))
            return false;
        if (!cur.getPlatformYaw().equals(next.getPlatformYaw()))
            return false;
        if (!cur.getPlatformPitch().equals(next.getPlatformPitch()))
            return false;
        if (!cur.getPlatformRoll().equals(next.getPlatformRoll()))
            return false;
        return true;
    }

    /**
     * 产生 csv 字符串。
     * <p>第一行为标题，其后每行为一条数据。
     *
     * @param records 用于参考的飞机录制参数
     * @return csv
     */
    public static String generateCsvString(ArrayList<UAVRecordParameter> records) {
        // The header has 14 columns in the same order as the values appended for each row, and an
        // empty list yields the header alone.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("UniqueID,TimeStamp,Longitude,Latitude,PlatformHeight,PlatformYaw,PlatformPitch,PlatformRoll,VerticalFov," +
                "FocalLength35mmEq,CameraRelativeYaw,CameraRelativePitch,CameraRelativeRoll,CameraRelativeHeight" + "\n");
        for (int i = 0; i < records.size(); i++) {
            UAVRecordParameter uavRecordParameter = records.get(i);
            // Values are appended as-is, with no quoting, so a null field appears as the text
            // null.
            stringBuffer.append(uavRecordParameter.getUniqueIdentifier() + ",");
            stringBuffer.append(uavRecordParameter.getUnixTimeStamp() + ",");
            stringBuffer.append(uavRecordParameter.getSensorLongitude() + ",");
            stringBuffer.append(uavRecordParameter.getSensorLatitude() + ",");
            stringBuffer.append(uavRecordParameter.getPlatformHeight() + ",");
            stringBuffer.append(uavRecordParameter.getPlatformYaw() + ",");
            stringBuffer.append(uavRecordParameter.getPlatformPitch() + ",");
            stringBuffer.append(uavRecordParameter.getPlatformRoll() + ",");
            stringBuffer.append(uavRecordParameter.getVerticalFOV() + ",");
            stringBuffer.append(uavRecordParameter.getFocalLength35mmEq() + ",");
            stringBuffer.append(uavRecordParameter.getCameraRelativeYaw() + ",");
            stringBuffer.append(uavRecordParameter.getCameraRelativePitch() + ",");
            stringBuffer.append(uavRecordParameter.getCameraRelativeRoll() + ",");
            stringBuffer.append(uavRecordParameter.getCameraRelativeHeight() + "\n");
        }
        return stringBuffer.toString();
    }
}
