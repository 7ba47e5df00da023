/*
 * Keeps a 2D marker view on the screen position of one 3D point in an AR scene, and pins the
 * marker to the nearest screen edge when the point is near or past that edge. The caller
 * constructs it with a non-null AREffectView, calls setPosition, calls setMarkerParams and then
 * loadMarker, which registers a per-frame scene listener. Each frame, if the target is not shown
 * the view is hidden. Otherwise the point is converted to screen coordinates and sorted into left,
 * right, top, bottom or center, the optional OnUpdateListener is told which case applies, and the
 * marker is placed by top/left margins. Every placement mutates the single shared params object.
 */
package com.torrerio.ar.areffect.preset;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.are.sceneform.FrameTime;
import com.google.are.sceneform.Scene;
import com.google.are.sceneform.math.Vector3;
import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.AREffectView;
import com.torrerio.ar.areffect.PointConvertTool;
import com.torrerio.ar.areffect.utils.ScreenPointTool;

public class ScreenTarget {

    /**
     * Starts false, so after loadMarker the frame callback keeps the marker GONE until
     * setVisible(true) is called.
     */
    protected boolean isShow = false;
    /**
     * Read only by showCenter: when false, a target inside the screen hides the marker, so it
     * shows only as an edge indicator.
     */
    private boolean centerMode = false;

    protected Vector3 position_v3;
    protected AREffectView arEffectView;
    protected View resource;
    protected RelativeLayout.LayoutParams params = null;
    protected float screenDensity;
    protected float screenWidth_dp;
    protected float screenHeight_dp;

    /**
     * Edge tolerance in the dp units the screen sizes use: a point within 2 of an edge is already
     * treated as lying beyond it.
     */
    protected int dealt = 2;

    /**
     * Marker sizes in dp from setMarkerParams; the layout math halves them with integer division,
     * so a width of 41 centers on 20.
     */
    private int markerWidth;
    private int markerHeight;

    private ScreenTarget.OnUpdateListener updateListener;

    public interface OnUpdateListener {
        void onUpdateLeft(int[] screenPoint);

        void onUpdateRight(int[] screenPoint);

        void onUpdateTop(int[] screenPoint);

        void onUpdateBottom(int[] screenPoint);

        void onUpdateCenter(int[] screenPoint);
    }

    /**
     * 初始化
     */
    public ScreenTarget(AREffectView arEffectView) {
        // Rejects null at construction, so the failure does not surface later inside the frame
        // callback.
        if (arEffectView == null) {
            throw new NullPointerException();
        }
        this.arEffectView = arEffectView;
    }

    /**
     * 初始化
     * @param centerMode 当目标在屏幕内时，若设置成真，将显示标注，否则隐藏
     */
    public ScreenTarget(AREffectView arEffectView, boolean centerMode) {
        if (arEffectView == null) {
            throw new NullPointerException();
        }
        this.arEffectView = arEffectView;
        this.centerMode = centerMode;
    }

    public void addUpdateListener(ScreenTarget.OnUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public void removeOnUpdateListener() {
        this.updateListener = null;
    }

    /**
     * 添加显示点
     */
    public void setPosition(Point3D position) {
        this.position_v3 = PointConvertTool.convertToVector3(position);
    }

    public void setPosition(Vector3 position) {
        this.position_v3 = position;
    }

    /**
     * 设置标注显示大小（单位：dp）
     * @param width
     * @param height
     */
    public void setMarkerParams(int width, int height) {
        this.markerWidth = width;
        this.markerHeight = height;
        // Density and screen sizes in dp are read once here and reused every frame, so a later
        // change in screen size is not picked up until this is called again.
        screenDensity = ScreenPointTool.getScreenDensity(arEffectView);
        screenWidth_dp = ScreenPointTool.getScreenWidth_DP(arEffectView);
        screenHeight_dp = ScreenPointTool.getScreenHeight_DP(arEffectView);
        // Pixel size is dp times density, truncated: a 40 dp width at density 2.75 gives 110 px.
        params = new RelativeLayout.LayoutParams((int) (screenDensity * markerWidth), (int) (screenDensity * markerHeight));
    }

    public void loadMarker(View view) {
        this.resource = view;
        // The view must be non-null, because the frame callback calls setVisibility on it every
        // frame.
        init();
    }

    protected void init() {
        // setMarkerParams must run before loadMarker, since every show* method writes margins into
        // params.
        if (params == null) {
            throw new NullPointerException("Please set markerParams.[setMarkerParams()]");
        }
        addListenerInAREffectView();
    }

    protected void addListenerInAREffectView() {
        // Each call adds another listener to the scene, and this class never removes it, so
        // loadMarker is meant to be called once.
        arEffectView.getArSceneView().getScene().addOnUpdateListener(new Scene.OnUpdateListener() {
            @Override
            public void onUpdate(FrameTime frameTime) {
                if (!isShow) {
                    resource.setVisibility(View.GONE);
                } else {
                    // The result is compared against dp screen sizes and multiplied by density
                    // below, so the code treats screenPoint as [x, y] in dp.
                    int[] screenPoint = ScreenPointTool.convertToScreenPoint(arEffectView, position_v3);
                    updateTargetMarker(screenPoint);
                }
            }
        });
    }

    protected void updateTargetMarker(int[] screenPoint) {
        // 点在屏幕之外
        if (screenPoint[0] - dealt < 0) {
            if (updateListener != null) {
                updateListener.onUpdateLeft(screenPoint);
            }
            // Side edges take only y, so the marker slides along the edge with its top edge at the
            // point's height.
            showLeft(screenPoint[1]);
        } else if (screenPoint[0] + dealt > screenWidth_dp) {//right
            if (updateListener != null) {
                updateListener.onUpdateRight(screenPoint);
            }
            showRight(screenPoint[1]);
        } else if (screenPoint[1] - dealt < 0) {//top
            if (updateListener != null) {
                updateListener.onUpdateTop(screenPoint);
            }
            showTop(screenPoint);
        } else if (screenPoint[1] + dealt > screenHeight_dp) {//bottom
            if (updateListener != null) {
                updateListener.onUpdateBottom(screenPoint);
            }
            showBottom(screenPoint);
        } else {//center
            if (updateListener != null) {
                updateListener.onUpdateCenter(screenPoint);
            }
            showCenter(screenPoint);
        }
    }

    protected void showCenter(final int[] screenPoint) {
        // Example with width 360 and markerWidth 40: x = 350 exceeds 340 and pins the left margin
        // at 320; x = 10 is below 20 and pins it at 0; x = 100 gives 80. The vertical center y -
        // markerHeight/2 is not clamped.
        if (centerMode) {
            // marker贴着右侧边缘
            if (screenPoint[0] > (screenWidth_dp - markerWidth / 2)) {
                params.setMargins((int) (screenDensity * (screenWidth_dp - markerWidth)), (int) (screenDensity * (screenPoint[1] - markerHeight / 2)), 0, 0);
            }// marker贴着左侧边缘
            else if (screenPoint[0] < (markerWidth / 2)) {
                params.setMargins(0, (int) (screenDensity * (screenPoint[1] - markerHeight / 2)), 0, 0);
            }// marker正常显示
            else {
                params.setMargins((int) (screenDensity * (screenPoint[0] - markerWidth / 2)), (int) (screenDensity * (screenPoint[1] - markerHeight / 2)), 0, 0);
            }
            // The shared params is set again so the view lays out with the margins just changed.
            this.resource.setLayoutParams(params);
            this.resource.setVisibility(View.VISIBLE);
        } else {
            this.resource.setVisibility(View.GONE);
        }
    }

    protected void showBottom(final int[] screenPoint) {
        // marker贴着右侧边缘
        if (screenPoint[0] > (screenWidth_dp - markerWidth)) {
            params.setMargins((int) (screenDensity * (screenWidth_dp - markerWidth)), (int) (screenDensity * (screenHeight_dp - markerHeight)), 0, 0);
        }// marker贴着左侧边缘 或者marker正常显示
        else {
            // The marker's left edge sits at the point, and its bottom edge sits at the screen's bottom.
            params.setMargins((int) (screenDensity * screenPoint[0]), (int) (screenDensity * (screenHeight_dp - markerHeight)), 0, 0);
        }
        this.resource.setLayoutParams(params);
        this.resource.setVisibility(View.VISIBLE);
    }

    protected void showTop(final int[] screenPoint) {
        // marker贴着右侧边缘
        if (screenPoint[0] > (screenWidth_dp - markerWidth)) {
            // A top margin of 0 keeps the marker flush with the top of the screen.
            params.setMargins((int) (screenDensity * (screenWidth_dp - markerWidth)), 0, 0, 0);
        }// marker贴着左侧边缘 或者marker正常显示
        else {
            params.setMargins((int) (screenDensity * screenPoint[0]), 0, 0, 0);
        }
        this.resource.setLayoutParams(params);
        this.resource.setVisibility(View.VISIBLE);
    }

    protected void showRight(final int y) {
        // The left margin of width minus markerWidth puts the marker's right edge on the screen's
        // right edge.
        params.setMargins((int) (screenDensity * (screenWidth_dp - markerWidth)), (int) (screenDensity * y), 0, 0);
        this.resource.setLayoutParams(params);
        this.resource.setVisibility(View.VISIBLE);
    }

    protected void showLeft(final int y) {
        params.setMargins(0, (int) (screenDensity * y), 0, 0);
        this.resource.setLayoutParams(params);
        this.resource.setVisibility(View.VISIBLE);
    }

    public void setVisible(boolean isShow) {
        // Only sets the flag; the next frame callback shows or hides the marker.
        this.isShow = isShow;
    }

    public boolean isVisible() {
        return this.isShow;
    }

}
