// Stand-in for Huawei's AR Engine (a device service that can't be had): the world-tracking configuration of a session.
package com.huawei.hiar;

public class ARWorldTrackingConfig extends ARConfigBase {
    public ARWorldTrackingConfig(ARSession session) {
    }
}
