/*
 * Wraps the areffect PlaneRenderer: createOnGlThread loads its texture. Each frame, drawPlanes
 * collects the boundary polygon and centre-pose matrix of every plane that is tracking and not
 * subsumed by another plane. It then passes them, with the camera pose as a matrix and the
 * projection, to one drawPolygons call. The polygon and model lists stay parallel, with one entry
 * per kept plane.
 */
package com.torrerio.ar.highprecision;

import android.content.Context;

import com.google.ar.core.Plane;
import com.google.ar.core.Pose;
import com.google.ar.core.TrackingState;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 以纹理绘制 ARCore 跟踪中的平面，须在 GL 线程调用
 */
class PlaneRenderer {
    private final com.torrerio.ar.areffect.PlaneRenderer renderer = new com.torrerio.ar.areffect.PlaneRenderer();

    void createOnGlThread(Context context, String textureAsset) throws IOException {
        renderer.load(context, textureAsset);
    }

    void drawPlanes(Collection<Plane> planes, Pose cameraPose, float[] projectionMatrix) {
        List<FloatBuffer> polygons = new ArrayList<>();
        List<float[]> models = new ArrayList<>();
        for (Plane plane : planes) {
            if (plane.getTrackingState() != TrackingState.TRACKING || plane.getSubsumedBy() != null) {
                continue;
            }
            float[] model = new float[16];
            plane.getCenterPose().toMatrix(model, 0);
            polygons.add(plane.getPolygon());
            models.add(model);
        }
        float[] cameraMatrix = new float[16];
        cameraPose.toMatrix(cameraMatrix, 0);
        renderer.drawPolygons(polygons, models, cameraMatrix, projectionMatrix);
    }
}
