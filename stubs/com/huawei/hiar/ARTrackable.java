// Stand-in for Huawei's AR Engine (a device service that can't be had): something the engine tracks.
package com.huawei.hiar;

public interface ARTrackable {
    enum TrackingState { TRACKING, PAUSED, STOPPED }
}
