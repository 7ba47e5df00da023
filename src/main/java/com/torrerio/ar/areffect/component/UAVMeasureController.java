/*
 * Turns screen taps into measurements in an EffectView scene. Each tap is ray-tested against the
 * base plane to give a 3D point, which is appended to the geometry for the current action. Once
 * enough points exist, the value is formatted to two decimals and shown as a text call-out
 * inflated from the given layout, attached under rootElement and turned toward the viewer.
 * Call-outs are kept in measureElements, so clearing removes them all. Taps do nothing until
 * setUAVMeasureActionType picks an action other than NONE.
 */
package com.torrerio.ar.areffect.component;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.are.sceneform.math.Quaternion;
import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.AREffectElement;
import com.torrerio.ar.areffect.ARViewElement;
import com.torrerio.ar.areffect.ConvertTool;
import com.torrerio.ar.areffect.EffectView;
import com.torrerio.ar.areffect.preset.ARDynamicGeometry;
import com.torrerio.ar.areffect.preset.ARGeoLine;
import com.torrerio.ar.areffect.preset.ARGeoPoint;
import com.torrerio.ar.areffect.preset.ARGeoRegion2;
import com.torrerio.ar.areffect.preset.ARGeometry;
import com.torrerio.ar.areffect.preset.PresetUtils;
import com.torrerio.ar.areffect.preset.ShapeStyle;
import com.torrerio.data.Point;

import java.util.ArrayList;
import java.util.List;

/***
 * UAVMeasureController
 * a utility element, receives user input, calculates measured result and presents result.
 */
public class UAVMeasureController {
    private final EffectView effectView;
    private final AREffectElement rootElement; // parent of the call-out elements
    /**
     * The three geometries share one parent separate from rootElement, so clearing the call-outs
     * leaves the drawn shapes in place.
     */
    private final ARDynamicGeometry distanceGeometry, areaGeometry, heightGeometry;
    private final List<ARViewElement> measureElements = new ArrayList<>();
    private UAVMeasureAction actionType;
    private float callOutScale;
    private Point3D offset;
    private int layoutResId;
    /**
     * When vertical is true, call-outs keep only their rotation about the y axis.
     */
    private boolean vertical = false;

    public UAVMeasureController(EffectView effectView, int layoutResId) {
        // The layout is inflated once here only to check that its root is a TextView, which
        // showCallOut later casts to without checking.
        View view = LayoutInflater.from(effectView.getContext()).inflate(layoutResId, null);
        if (!(view instanceof TextView)) {
            throw new IllegalArgumentException();
        }
        this.layoutResId = layoutResId;
        this.actionType = UAVMeasureAction.NONE;
        // By default, call-outs are scaled by 40 and raised by 2 along z above their anchor.
        this.callOutScale = 40;
        this.offset = new Point3D(0, 0, 2);
        this.effectView = effectView;
        this.rootElement = new AREffectElement(effectView.getContext()).setParentNode(effectView);

        final AREffectElement geometriesRoot = new AREffectElement(effectView.getContext()).setParentNode(effectView);
        // Points have radius 0.3 and lines radius 0.15, all in one colour. The area and height
        // geometries add a polygon style at 0.6 alpha.
        this.distanceGeometry = new ARDynamicGeometry(geometriesRoot)
                .setPointStyle(new ShapeStyle().setRadius(0.3f).setColor(1, 0.506f, 0f, 1))
                .setLineStyle(new ShapeStyle().setRadius(0.15f).setColor(1, 0.506f, 0f, 1));
        this.areaGeometry = new ARDynamicGeometry(geometriesRoot)
                .setPointStyle(new ShapeStyle().setRadius(0.3f).setColor(1, 0.506f, 0f, 1))
                .setLineStyle(new ShapeStyle().setRadius(0.15f).setColor(1, 0.506f, 0f, 1))
                .setPolygonStyle(new ShapeStyle().setColor(1, 0.506f, 0f, 0.6f));
        this.heightGeometry = new ARDynamicGeometry(geometriesRoot)
                .setPointStyle(new ShapeStyle().setRadius(0.3f).setColor(1, 0.506f, 0f, 1))
                .setLineStyle(new ShapeStyle().setRadius(0.15f).setColor(1, 0.506f, 0f, 1))
                .setPolygonStyle(new ShapeStyle().setColor(1, 0.506f, 0f, 0.6f));
    }

    public float getCallOutScale() {
        return callOutScale;
    }

    public void setCallOutScale(float callOutScale) {
        this.callOutScale = callOutScale;
    }

    @SuppressLint("DefaultLocale")
    public void addPoint(float x, float y) {
        // The ray test runs on every tap, even in NONE mode.
        Point3D touchPoint = PresetUtils.getPointByScreenRayTest(effectView, effectView.getBasePlanePoints(), x, y);
        switch (actionType) {
            case NONE:
                break;
            case DISTANCE:
                distanceGeometry.addPoint(touchPoint);
                // From the second point on, each tap labels only the newest segment, and earlier
                // labels stay, so a polyline ends up with one label per segment. The vertex before
                // the tapped point is the second-to-last in the part.
                if (distanceGeometry.getCurrentObj(ARGeometry.ARGeometryType.POINT).getPartCount() >= 2) {
                    ARGeoLine line = (ARGeoLine) distanceGeometry.getCurrentObj(ARGeometry.ARGeometryType.LINE);
                    List<Point3D> part = line.getPartPoint3Ds(0);
                    Point3D end = part.get(part.size() - 2);
                    String text = String.format("%.2f", ConvertTool.getDistance(end, touchPoint)) + " m";
                    // place the call-out above the middle of the last segment
                    Point3D position = new Point3D(
                            (end.x + touchPoint.x) * 0.5f + this.offset.x,
                            (end.y + touchPoint.y) * 0.5f + this.offset.y,
                            Math.max(end.z, touchPoint.z) + 2 * distanceGeometry.getLineStyle().getRadius() + this.offset.z
                    );
                    showCallOut(text, position);
                }
                break;
            case AREA:
                areaGeometry.addPoint(touchPoint);
                if (areaGeometry.getCurrentObj(ARGeometry.ARGeometryType.POINT).getPartCount() >= 3) {
                    // From the third point on, every tap removes all call-outs, including those of
                    // other modes, and shows a single area label.
                    clearCallOuts();
                    ARGeoRegion2 region = (ARGeoRegion2) areaGeometry.getCurrentObj(ARGeometry.ARGeometryType.REGION2);
                    float area = region.getPartArea(0);
                    String text = String.format("%.2f", area) + " m²";
                    Point3D position = region.getPartCenterPoint(0);
                    position.x += offset.x;
                    position.y += offset.y;
                    // The label is lifted by the line diameter plus the z offset.
                    position.z += areaGeometry.getLineStyle().getRadius() * 2 + this.offset.z;
                    showCallOut(text, position);
                }
                break;
            case HEIGHT:
                heightGeometry.addPoint(touchPoint);
                ARGeoPoint currentHeight = (ARGeoPoint) heightGeometry.getCurrentObj(ARGeometry.ARGeometryType.POINT);
                // The label shows ScaleCalculator's result for the first point and this tap's
                // screen position. The two 3D points only place the label at their midpoint plus
                // the offset.
                if (currentHeight.getPartCount() == 2) {
                    float scaleBase = ScaleCalculator.computeScale(
                            effectView,
                            currentHeight.getPartPoint3D(0),
                            new Point((int) x, (int) y));
                    heightGeometry.saveCurrentObj();
                    Point3D heightStart = currentHeight.getPartPoint3D(0);
                    Point3D heightEnd = currentHeight.getPartPoint3D(1);
                    String text = "H:" + String.format("%.2f", scaleBase) + " m";
                    Point3D position = new Point3D(
                            this.offset.x + 0.5f * (heightStart.x + heightEnd.x),
                            this.offset.y + 0.5f * (heightStart.y + heightEnd.y),
                            this.offset.z + 0.5f * (heightStart.z + heightEnd.z)
                    );
                    showCallOut(text, position);
                }
                break;
            default:
                break;
        }
    }

    /**
     * All three geometries and every call-out are cleared, whatever the current action.
     */
    public void clearMeasureResult() {
        distanceGeometry.clearAll();
        areaGeometry.clearAll();
        heightGeometry.clearAll();
        clearCallOuts();
    }

    public UAVMeasureController setPointStyle(ShapeStyle style) {
        distanceGeometry.setPointStyle(style);
        areaGeometry.setPointStyle(style);
        heightGeometry.setPointStyle(style);
        return this;
    }

    public UAVMeasureController setLineStyle(ShapeStyle style) {
        distanceGeometry.setLineStyle(style);
        areaGeometry.setLineStyle(style);
        heightGeometry.setLineStyle(style);
        return this;
    }

    /**
     * Only the area geometry takes this style, so the height geometry keeps the polygon style set
     * in the constructor.
     */
    public UAVMeasureController setPolygonStyle(ShapeStyle style) {
        areaGeometry.setPolygonStyle(style);
        return this;
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public UAVMeasureAction getUAVMeasureActionType() {
        return actionType;
    }

    /**
     * Changing the action leaves existing geometry and call-outs on screen.
     */
    public void setUAVMeasureActionType(UAVMeasureAction type) {
        this.actionType = type;
    }

    public Point3D getOffset() {
        return offset;
    }

    public void setOffset(Point3D offset) {
        this.offset = offset;
    }

    private void clearCallOuts() {
        for (ARViewElement element : measureElements) {
            rootElement.removeChild(element);
        }
        measureElements.clear();
    }

    private void showCallOut(String text, Point3D position) {
        // inflate layout and set text
        View v = LayoutInflater.from(effectView.getContext()).inflate(layoutResId, null);
        // This cast relies on the constructor's check that the layout's root is a TextView.
        TextView textView = (TextView) v;
        textView.setText(text);
        // fill into view element and set its relative position
        ARViewElement element = new ARViewElement(effectView.getContext());
        element.setParentNode(rootElement);
        element.setRelativePosition(position);
        element.loadModel(v);
        // The scale is read when the call-out is made, so later changes to callOutScale leave
        // existing labels as they are.
        element.setScaleFactor(new float[]{callOutScale, callOutScale, callOutScale});

        // correct rotation angle, and set it
        Quaternion rotation = effectView.getLookRotation(element);
        // Zeroing x and z and then normalizing leaves a unit quaternion that turns only about the
        // y axis.
        if (vertical) {
            rotation.x = 0;
            rotation.z = 0;
            rotation = rotation.normalized();
        }
        element.setRotationAngleNoRepeat(rotation);
        // The element is tracked so clearCallOuts can remove it from rootElement.
        measureElements.add(element);
    }
}
