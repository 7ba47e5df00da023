/*
 * Switch for depth occlusion: either enabled or disabled.
 */
package com.torrerio.ar.areffect;

/**
 * 深度遮挡模式
 */
public enum DepthOcclusionMode {
    DEPTH_OCCLUSION_ENABLED,
    DEPTH_OCCLUSION_DISABLED
}
