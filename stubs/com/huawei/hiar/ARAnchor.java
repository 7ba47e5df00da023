// Stand-in for Huawei's AR Engine (a device service that can't be had): a fixed pose in the world.
package com.huawei.hiar;

public class ARAnchor {
    private final ARPose pose;

    public ARAnchor(ARPose pose) {
        this.pose = pose;
    }

    public ARPose getPose() {
        return pose;
    }
}
