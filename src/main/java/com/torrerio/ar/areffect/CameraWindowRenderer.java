package com.torrerio.ar.areffect;

import android.content.res.Configuration;
import android.graphics.Point;

import com.google.are.sceneform.Camera;
import com.google.are.sceneform.math.Vector3;
import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.preset.PresetUtils;
import com.torrerio.ar.areffect.utils.ScreenPointTool;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.mapping.dyn.DynamicPolygon;
import com.torrerio.mapping.dyn.DynamicView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 相机窗口区域渲染器。渲染器对 EffectView 进行监听，并渲染出相机视景区域。
 * <p>Camera window area renderer. The renderer listens to the EffectView and renders the camera viewing area.
 */
public class CameraWindowRenderer {

    private DynamicView dynamicView;
    private EffectView effectView;
    private boolean added = false;
    private DynamicPolygon dynamicResult;
    private float maxDistance = 5f;

    private float planeHeight = -1.3f;
    private boolean enabled = false;
    private EffectView.OnUpdateListener updateListener;
    private List<Point3D> planePoints;

    /**
     * Four screen corners plus the first corner repeated, which closes the ring.
     */
    private List<Point> vertices; // 渲染视景区域所需的4+1个屏幕端点坐标

    public float getPlaneHeight() {
        return planeHeight;
    }

    /**
     * 设定地平面高度，该高度为渲染视景区域所在平面的高度。
     * 默认设置为 -1.3，即以镜头向下偏移摄像头安装高度的方式设置高度，可配合 AREffectView.setEyeHeight() 设定摄像头安装高度，使得高度一致。
     * <p>
     * Sets the height of the ground plane. The height is the height of the plane in which the rendering camera is located.
     * It is set to -1.3 by default, that is, the height is set by offsetting downward the height of the lens. You can use AREffectView.setEyeHeight() to set the height of the camera, making it the same.
     *
     * @param planeHeight 设定的高度，该高度为渲染视景区域所在平面的高度。<br/>Set the height of the ground plane. The height is the height of the plane in which the rendering camera is located.
     */
    public void setPlaneHeight(float planeHeight) {
        this.planeHeight = planeHeight;
        // Three non-collinear points at the same z define the horizontal plane z = planeHeight
        // used for the screen ray tests.
        List<Point3D> list = Arrays.asList(new Point3D(0, 0, planeHeight), new Point3D(1, 1, planeHeight), new Point3D(-1, 1, planeHeight));
        planePoints = list;
    }

    /**
     * 获取渲染视景区域所需的4+1个屏幕端点坐标信息，建议直接使用默认值。
     * <p>
     * Get the information of the 4+1 screen endpoint coordinates required for rendering the visual area. The default value is recommended.
     *
     * @return 渲染视景区域所需的4+1个屏幕端点坐标信息。<br/>4+1 screen endpoint coordinates required for rendering the visual scene area.
     */
    public List<Point> getVertices() {
        return vertices;
    }

    /**
     * 设置渲染视景区域所需的4+1个屏幕端点坐标信息，建议直接使用默认值。
     * <p>
     * Set the information of the 4+1 screen endpoint coordinates required for rendering the visual area. The default value is recommended.
     *
     * @param vertices 渲染视景区域所需的4+1个屏幕端点坐标信息。<br/>4+1 screen endpoint coordinates required for rendering the visual scene area.
     */
    public void setVertices(List<Point> vertices) {
        this.vertices = vertices;
    }

    private long lastRefreshTime;

    /**
     * 相机窗口区域渲染器。渲染器对 EffectView 进行监听，并渲染出相机视景区域。
     * <p>
     * Camera window area renderer. The renderer listens to the EffectView and renders the camera viewing area.
     *
     * @param effectView  逻辑上存储的 EffectView 的对象。<br/>EffectView object stored logically.
     * @param dynamicView 视图上的 DynamicView 对象。<br/>Entities represent the visual display on a view.
     */
    public CameraWindowRenderer(EffectView effectView, DynamicView dynamicView) {
        this.effectView = effectView;
        this.dynamicView = dynamicView;
        screenGeoPoints = new Point2Ds();
        vertices = new ArrayList<>();
        initVertices(this.effectView);
        setPlaneHeight(planeHeight);
    }


    private final static int POINTS_COUNT = 5;

    // 根据屏幕点坐标添加点地理坐标
    private Point2Ds screenGeoPoints;

    public float getMaxDistance() {
        return maxDistance;
    }

    /**
     * 设置最大渲染距离。
     * <p>
     * Sets the maximum render distance.
     *
     * @param maxDistance 最大单位。<br/>Maximum distance.
     */
    public void setMaxDistance(float maxDistance) {
        this.maxDistance = maxDistance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 设置视景区域渲染器是否可用。如果设置为 false，则不渲染，且不监听 EffectView。
     * <p>
     * Sets whether the visual scene area renderer is available. If set to false, no rendering and no listening to EffectView.
     *
     * @param enabled 渲染是否可用。<br/>Whether rendering is available.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;

        // When disabling, the polygon is removed and `added` is reset, so the next refresh adds it
        // to the view again.
        synchronized (this) {
            if (enabled) {
                if (listening) {
                    addUpdateListener();
                }
                // refresh() runs only after enabled is set to true above; otherwise it would
                // return at once.
                refresh();
            } else {
                if (listening) {
                    removeUpdateListener();
                }
                if (dynamicResult != null) {
                    dynamicView.removeElement(dynamicResult);
                    dynamicView.refresh();

                    added = false;
                }
            }
        }
    }

    private final GeoRegion region = new GeoRegion();
    private Point2Ds cachedGeoPoints = new Point2Ds();

    private boolean listening = true;

    /**
     * 设置动态多边形渲染的样式。
     * <p>
     * Sets the style for dynamic polygon rendering.
     *
     * @param dynamicPolygon 渲染动态多边形的样式。<br/>Style for dynamic polygon rendering.
     */
    public void setDynamicResult(DynamicPolygon dynamicPolygon) {
        dynamicResult = dynamicPolygon;
    }

    /**
     * 获取动态渲染的样式。
     * <p>
     * Get the dynamic render style.
     *
     * @return 作为动态渲染的样式。<br/>Dynamic display style.
     */
    public DynamicPolygon getDynamicResult() {
        return dynamicResult;
    }

    /**
     * 添加更新事件监听。
     * <p>
     * Adds an update event listener.
     */
    @Deprecated
    private void addUpdateListener() {
        // The listener calls refresh(), which calls fromGeometry on dynamicResult, so
        // dynamicResult must exist first.
        if (dynamicResult == null) {
            dynamicResult = new DynamicPolygon();
        }

        // Any earlier listener is removed so that only one listener refreshes per update.
        if (updateListener != null) {
            effectView.removeOnUpdateListener(updateListener);
        }

        lastRefreshTime = System.currentTimeMillis();
        updateListener = new EffectView.OnUpdateListener() {
            @Override
            public void onUpdate() {
                CameraWindowRenderer.this.refresh();
            }
        };

        effectView.addOnUpdateListener(updateListener);
    }

    /**
     * 刷新，更新动态结果。
     * <p>
     * Refresh and update dynamic results.
     *
     * @param interval 刷新间隔。<br/>The interval of refresh.
     */
    public void refresh(long interval) {
        // Throttle. With interval 100, a last refresh at 1000 and now 1050, the call is skipped;
        // at 1100 it runs.
        long timeNow = System.currentTimeMillis();
        if (timeNow - lastRefreshTime < interval) {
            return;
        }

        lastRefreshTime = timeNow;
        refresh();
    }

    /**
     * 刷新，更新动态结果
     * <p>
     * Refresh and update dynamic results.
     */
    public void refresh() {
        if (!enabled) {
            return;
        }

        synchronized (this) {
            screenGeoPoints.clear();

            // Each screen vertex is ray-tested against the plane and converted to longitude and
            // latitude.
            try {
                for (Point point : vertices) {
                    Point3D point3D = PresetUtils.getPointByScreenRayTest(effectView, planePoints, point.x, point.y);
                    Location location = ConvertTool.convertToLocation(point3D, effectView.getDeviceLocation(), effectView.getAzimuth());
                    Point2D point2D = new Point2D(location.getLongitude(), location.getLatitude());
                    screenGeoPoints.add(point2D);
                }
                // A return here still runs the finally block, so the region is updated in every
                // case.
                if (screenGeoPoints.getCount() >= POINTS_COUNT - 1) {
                    return;
                }
            } catch (NullPointerException e) {
                screenGeoPoints.clear();
                screenGeoPoints = computeFallbackGeoPoints(effectView);
            } finally {
                // The first refresh creates part 0, and later refreshes replace it in place.
                if (region.getPartCount() == 0) {
                    region.addPart(screenGeoPoints);
                } else {
                    region.setPart(0, screenGeoPoints);
                }
                dynamicResult.fromGeometry(region);
                synchronized (this) {
                    // The element is added to the view only once, until disabling resets the flag.
                    if (!added) {
                        dynamicView.addElement(dynamicResult);
                        added = true;
                    }
                }
                dynamicView.refresh();
            }
        }
    }

    /**
     * 移除刷新监听。
     * Remove refresh listening.
     */
    @Deprecated
    private void removeUpdateListener() {
        if (updateListener != null) {
            effectView.removeOnUpdateListener(updateListener);
        }
    }

    /**
     * 以屏幕四角（首尾闭合）初始化 vertices。
     */
    private void initVertices(EffectView effectView) {
        float screenDensity = ScreenPointTool.getScreenDensity(effectView);
        // The DP size is cut to an int before scaling. For example, 411.4 dp at density 2.625
        // gives 411 × 2.625 = 1078.875, cast to 1078 px.
        int screenHeight_PX = (int) ((int) ScreenPointTool.getScreenHeight_DP(effectView) * screenDensity);
        int screenWidth_PX = (int) ((int) ScreenPointTool.getScreenWidth_DP(effectView) * screenDensity);
        vertices.add(new Point(0, 0));
        vertices.add(new Point(screenWidth_PX, 0));
        vertices.add(new Point(screenWidth_PX, screenHeight_PX));
        vertices.add(new Point(0, screenHeight_PX));
        vertices.add(new Point(0, 0));
    }

    /**
     * Builds a closed quadrilateral: far-left, far-right, near-right, near-left, then the first
     * point repeated. cachedGeoPoints is a field and is not cleared here.
     */
    private Point2Ds computeFallbackGeoPoints(EffectView effectView) {
        Camera sceneViewCamera = effectView.getSceneView().getScene().getCamera();
        float cameraAzimuth = PresetUtils.getCurrentCameraAzimuth(effectView);

        float verticalFovDegrees;
        // This holds half the vertical field of view, used as the left and right swing around the
        // azimuth.
        verticalFovDegrees = sceneViewCamera.getVerticalFovDegrees() / 2;
        // 横屏下相机宽高计算
        int orientation = effectView.getContext().getResources().getConfiguration().orientation;
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            // In landscape the half angle is scaled by width/height. For example, 30° on an
            // 800×400 dp screen gives 60°.
            verticalFovDegrees = (verticalFovDegrees * ScreenPointTool.getScreenWidth_DP(effectView) / ScreenPointTool.getScreenHeight_DP(effectView));
        }

        float clippingFar = sceneViewCamera.getFarClipPlane();
        float clippingNear = 0.5f;
        // The far edge is capped at maxDistance, so the drawn area never reaches past it.
        if (clippingFar > maxDistance) {
            clippingFar = maxDistance;
        }

        // The clip distance is divided by the cosine of the half angle to reach the slanted edge.
        // With a 30° half angle, far 5 gives 5 / 0.866 ≈ 5.77.
        float distanceNear = (float) (clippingNear / (Math.cos(Math.toRadians(verticalFovDegrees))));
        float distanceFar = (float) (clippingFar / (Math.cos(Math.toRadians(verticalFovDegrees))));

        float sub = cameraAzimuth - verticalFovDegrees;
        float add = cameraAzimuth + verticalFovDegrees;
        Vector3 originalWorldPosition = sceneViewCamera.getWorldPosition();
        cachedGeoPoints.add(projectToGeoPoint(sub, distanceFar, originalWorldPosition));
        cachedGeoPoints.add(projectToGeoPoint(add, distanceFar, originalWorldPosition));
        cachedGeoPoints.add(projectToGeoPoint(add, distanceNear, originalWorldPosition));
        cachedGeoPoints.add(projectToGeoPoint(sub, distanceNear, originalWorldPosition));
        cachedGeoPoints.add(cachedGeoPoints.getItem(0));

        return cachedGeoPoints;
    }

    /**
     * Projects a point at the given azimuth and distance from the camera, then converts it to
     * geographic coordinates.
     */
    private Point2D projectToGeoPoint(float angle,
                                      float distance, Vector3 originalWorldPosition) {
        Point3D entry = new Point3D();
        entry.x = (float) (Math.sin(Math.toRadians(-angle)) * distance) + originalWorldPosition.x;
        // Scene -z maps to AR +y. With angle 0, distance 5 and the camera at the origin, the
        // result is (0, 5); with angle 90 it is (-5, 0).
        entry.y = (float) (Math.cos(Math.toRadians(-angle)) * distance) - originalWorldPosition.z;
        Location location = ConvertTool.convertToLocation(effectView, entry);
        return new Point2D(location.getLongitude(), location.getLatitude());
    }
}
