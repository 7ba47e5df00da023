package com.torrerio.ar.arlayer;

import android.app.Activity;

/**
 * 相机视线方位角（度，0~360，正北为 0，顺时针）的求法，CompassHelper 用它。LocationScene 随生命周期
 * 启停本类；场景的朝向都经 CompassHelper 的旋转得到，所以这里没有要监听的传感器。
 */
class OrientationProvider {

    OrientationProvider(Activity activity) {
    }

    void start() {
    }

    void stop() {
    }

    /**
     * 后置相机视线的方位角（度，0~360，正北为 0，顺时针），由设备旋转矩阵求得
     */
    static float cameraHeading(float[] rotationMatrix) {
        // The back camera looks along the device's -z axis; its east and north parts in the world.
        return ((float) Math.toDegrees(Math.atan2(-rotationMatrix[2], -rotationMatrix[5])) + 360) % 360;
    }
}
