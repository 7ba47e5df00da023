/*
 * The constructor, start and stop all do nothing, so calling them in any order has no effect.
 */
package com.torrerio.ar.arlayer;

import android.app.Activity;

/**
 * LocationScene 随生命周期启停本类。场景的朝向都经 CompassHelper 的旋转得到，它自己读罗盘，
 * 所以这里没有要监听的传感器。
 */
class OrientationProvider {

    OrientationProvider(Activity activity) {
    }

    void start() {
    }

    void stop() {
    }
}
