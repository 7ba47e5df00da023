package com.torrerio.ar.areffect.component;

import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.EffectView;
import com.torrerio.ar.areffect.PointConvertTool;
import com.torrerio.ar.areffect.preset.PresetUtils;
import com.torrerio.data.Point;

import java.util.List;

class ScaleCalculator {

    /**
     * 获取比例尺 实际距离/屏幕距离
     * @param effectView         arEffect
     * @param artPoint3d         模型中心点位置
     * @param touchPoint         触摸位置
     * @return                   比例尺
     */
    static float computeScale(EffectView effectView, Point3D artPoint3d, Point touchPoint){
        List<Point3D> basePlanePoints = effectView.getBasePlanePoints();
        // A point on the touch ray, paired with the camera position, is what correctHitPoint turns
        // into the base-plane hit point.
        Point3D nearPoint = PointConvertTool.convertToPoint3D(effectView.getSceneView().getScene().getCamera()
                .screenPointToRay(touchPoint.getX(), touchPoint.getY()).getPoint(1));
        Point3D startPoint = effectView.getCameraPosition();
        Point3D intersectPoint = PresetUtils.correctHitPoint(startPoint, nearPoint, basePlanePoints);



        // The height is the camera z above the first base-plane point's z. An
        // empty plane list throws here.
        float fixedHeight = Math.abs(startPoint.z - basePlanePoints.get(0).z);
        // Only x and y count. Example: model 2 from the hit, height 1.5, camera 3 from the hit
        // gives 2 * 1.5 / 3 = 1.0.
        float targetToTouchScreenDistance = (float) Math.sqrt(Math.pow(artPoint3d.x - intersectPoint.x, 2) + Math.pow(artPoint3d.y - intersectPoint.y, 2));
        // 需要判断下 分母 不能为0
        float cameraTpFixedHeightDistance = (float) Math.sqrt(Math.pow(startPoint.x - intersectPoint.x, 2) + Math.pow(startPoint.y - intersectPoint.y, 2));
        // A hit within 0.001 horizontally of the camera returns 0 rather than dividing by nearly
        // zero.
        if(Math.abs(cameraTpFixedHeightDistance)<0.001f){
            return 0f;
        }
        // 比例尺 = 模型中心点到交点的水平距离 * 相机高度 / 相机到交点的水平距离
        return (targetToTouchScreenDistance*fixedHeight)/(cameraTpFixedHeightDistance);

    }
}
