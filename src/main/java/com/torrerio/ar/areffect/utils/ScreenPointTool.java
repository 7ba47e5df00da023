/*
 * Converts between Android pixels, dp and the Sceneform scene of an EffectView. Density comes from
 * the context's display metrics and divides pixel values into dp. Ray and projection calls go to
 * the scene camera, which works in pixels.
 */
package com.torrerio.ar.areffect.utils;

import android.content.Context;

import com.google.are.sceneform.Camera;
import com.google.are.sceneform.SceneView;
import com.google.are.sceneform.collision.Ray;
import com.google.are.sceneform.math.Vector3;
import com.torrerio.ar.areffect.EffectView;

/**
 * 屏幕坐标工具：屏幕密度、以 dp 计的视图尺寸、屏幕点与场景之间的转换
 */
public class ScreenPointTool {
    /**
     * ViewRenderable 的默认尺寸：每米 250 dp
     */
    private static final float DP_PER_METER = 250f;

    /**
     * Pixels per dp; 3 on a screen where 1 dp spans 3 px.
     */
    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static float getScreenDensity(EffectView effectView) {
        return getScreenDensity(effectView.getContext());
    }

    /**
     * 场景视图的宽度（dp）
     */
    public static float getScreenWidth_DP(EffectView effectView) {
        // The view's width is in pixels, so dividing by density gives dp: 1080 px at density 3 is
        // 360 dp.
        return effectView.getSceneView().getWidth() / getScreenDensity(effectView);
    }

    /**
     * 场景视图的高度（dp）
     */
    public static float getScreenHeight_DP(EffectView effectView) {
        return effectView.getSceneView().getHeight() / getScreenDensity(effectView);
    }

    /**
     * ViewRenderable 每米的 dp 数
     */
    public static float getDpScale(Context context) {
        // Returns the constant whatever context is given.
        return DP_PER_METER;
    }

    /**
     * 从相机穿过屏幕点（像素）的射线
     */
    public static Ray screenPointToRay(EffectView effectView, int x, int y) {
        // The int pixel coordinates widen to float for the camera call.
        return effectView.getSceneView().getScene().getCamera().screenPointToRay(x, y);
    }

    /**
     * 场景中的点在屏幕上的位置（dp），返回 {x, y}
     */
    public static int[] convertToScreenPoint(EffectView effectView, Vector3 worldPoint) {
        SceneView sceneView = effectView.getSceneView();
        Camera camera = sceneView.getScene().getCamera();
        Vector3 screenPoint = camera.worldToScreenPoint(worldPoint);
        float density = getScreenDensity(effectView);
        // The camera gives pixels, and dividing by density then rounding gives dp; 301 px at
        // density 2 becomes 151, since 150.5 rounds up. The projected z is dropped.
        return new int[]{Math.round(screenPoint.x / density), Math.round(screenPoint.y / density)};
    }
}
