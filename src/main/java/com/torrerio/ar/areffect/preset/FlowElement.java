/*
 * Moves objects along a path of 3D points. For each pair of consecutive points, one element is
 * placed at the first point, turned toward the second in the XY plane, and given a translation to
 * it, plus an optional spin around the segment direction. Paths come from setPoints or
 * setLocations, and setLocations and generateAnimation need the EffectView captured by
 * setParentNode. generateAnimation first removes elements from any previous run with clear, then
 * fills elementList and adds animations to one ARAnimationGroup registered at construction. One
 * ARAnimationParameter is shared by every translation and rotation and is overwritten per segment.
 * Afterwards, initModelAnimation can add model animations for the generated elements.
 */
package com.torrerio.ar.areffect.preset;

import android.content.Context;

import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.ARAnimationGroup;
import com.torrerio.ar.areffect.ARAnimationManager;
import com.torrerio.ar.areffect.ARAnimationModel;
import com.torrerio.ar.areffect.ARAnimationParameter;
import com.torrerio.ar.areffect.ARAnimationRepeatMode;
import com.torrerio.ar.areffect.ARAnimationRotation;
import com.torrerio.ar.areffect.ARAnimationTranslation;
import com.torrerio.ar.areffect.AREffectElement;
import com.torrerio.ar.areffect.ARGltfElement;
import com.torrerio.ar.areffect.ConvertTool;
import com.torrerio.ar.areffect.EffectView;
import com.torrerio.ar.areffect.Location;
import com.torrerio.ar.areffect.Vector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * 流动效果，生成一个或多个对象沿着路径从起点运动到终点的动画。
 */
public class FlowElement extends EffectPresetBase  {


    private String animationGroupName = UUID.randomUUID().toString().replace("-", "");
    private int resourceId;
    /**
     * Null means each segment's duration comes from its length and unifiedSpeed. A value set by
     * setUnifiedDuration is used for every segment instead.
     */
    private Long unifiedDuration = null;
    private ARAnimationRepeatMode repeatMode = ARAnimationRepeatMode.INFINITE;
    private int repeatCount = -1;
    /**
     * 物体运动速度，单位 m/s
     */
    private float unifiedSpeed = 0.5f;
    private Vector defaultRotationAxis = new Vector(0 ,0 ,1);
    /**
     * Starts as the same (0, 0, 1) object as defaultRotationAxis. setRotationAngle replaces it.
     */
    private Vector rotationAxis = defaultRotationAxis;
    private float rotationAngle = 0;
    private float[] scaleFactor = {1,1,1};
    private EffectView effectView;
    private Context context;
    // 创建动画参数实例
    private ARAnimationParameter animationParameter = createAnimationParameter();
    // 创建动画组
    private ARAnimationGroup animationGroup = ARAnimationManager.getInstance().addAnimationGroup(animationGroupName);
    private List<AREffectElement> elementList = new ArrayList<>();
    private boolean generated = false;

    private List<Point3D> points = new ArrayList<>();

    private List<Location> locations = new ArrayList<>();

    private Float spacingDistance = null;

    /**
     * Null means no spin animation is added. setRotationDirection sets true or false, which also
     * turns the spin on.
     */
    private Boolean clockwise = null;

    @Override
    public void setParentNode(AREffectElement parent) {
        super.setParentNode(parent);
        this.effectView = parent.getArEffectView();
    }

    @Override
    public void setParentNode(EffectView parent) {
        super.setParentNode(parent);
        this.effectView = parent;
    }

    public Float getSpacingDistance() {
        return spacingDistance;
    }

    /**
     *  设置路线循环播放路径点集
     * @param  startPoint
     * @param  endPoint
     * @param spacingDistance 设置相邻两个粒子之间的间隔距离
     */
    public void setPoints(Point3D startPoint, Point3D endPoint, float spacingDistance)
    {
        this.spacingDistance = spacingDistance;
        this.points = PresetUtils.genNewPointsBySpacingDistance(startPoint,endPoint,spacingDistance);
    }

    /**
     * 设置路线循环播放路径点集
     *  @param startLocation
     *  @param endLocation
     * @param spacingDistance 设置相邻两个粒子之间的间隔距离
     */
    public void setLocations(Location startLocation, Location endLocation, float spacingDistance)
    {
        this.spacingDistance = spacingDistance;
        // Both ends are converted through effectView, which only setParentNode assigns.
        Point3D startPoint = ConvertTool.convertToArPosition(effectView,startLocation);
        Point3D endPoint = ConvertTool.convertToArPosition(effectView,endLocation);
        this.points = PresetUtils.genNewPointsBySpacingDistance(startPoint,endPoint,spacingDistance);
    }
    /**
     * 获取路线循环播放路径点集
     *
     * @return 路线循环播放路径点集
     */
    public List<Location> getLocations() {
        return locations;

    }

    /**
     * 设置路线循环播放路径点集
     *
     * @param locations
     */
    public void setLocations(List<Location> locations) {
        if (effectView == null) {
            throw new NullPointerException("ParentNode is null");
        }
        this.locations = locations;
        // Converted points are appended to the current points list, and earlier points are kept.
        for (Location location : locations) {
            Point3D point = ConvertTool.convertToArPosition(effectView, location);
            points.add(point);
        }
    }

    /**
     *  获取路线循环播放路径点集
     * @return
     */
    public  List<Point3D> getPoints()
    {
        return  points;
    }

    /**
     *  设置路线循环播放路径点集
     * @param points
     */
    public void setPoints(List<Point3D> points)
    {
        this.points = points;
        this.generated = false;
    }

    /**
     *  设置物体沿路线运动的速度，单位米/秒
     * @param unifiedSpeed 物体沿路线运动的速度
     */
    public void setUnifiedSpeed(float unifiedSpeed)
    {
        this.unifiedSpeed = unifiedSpeed;
        // Clearing the fixed duration makes the next generateAnimation compute durations from
        // distance and this speed again.
        this.unifiedDuration = null;
    }
    /**
     * 获取物体沿路线运动的速度，单位 m/s
     * @return 物体沿路线运动的速度，单位 m/s
     */
    public float getUnifiedSpeed()
    {
        return this.unifiedSpeed;
    }
    /**
     * 设置动画播放时长,如果设置播放持续时间，则unifiedSpeed参数无效。
     * @param unifiedDuration 动画播放时长,单位ms
     */
    public void setUnifiedDuration(long unifiedDuration)
    {
        this.unifiedDuration = unifiedDuration;
        // Also written to the shared parameter at once. addElement and addGltfElement skip their
        // distance-based duration while unifiedDuration is non-null, so this value holds for every
        // segment.
        this.animationParameter.setDuration(unifiedDuration);
    }

    /**
     *  获取动画播放时长,单位ms
     * @return  动画播放时长
     */
    public Long getUnifiedDuration()
    {
        return this.unifiedDuration;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    /**
     *  设置动画播放次数
     * @param repeatCount 动画播放次数
     */
    public void setRepeatCount(int repeatCount) {
        // Any negative count is stored as -1. The value is pushed to the shared parameter
        // immediately.
        if(repeatCount<0)
        {
            repeatCount = -1;
        }
        this.repeatCount = repeatCount;
        this.animationParameter.setRepeatCount(this.repeatCount);
    }

    /**
     * 设置物体沿路线运动过程中的初始自转角，如果不设置自转角度，默认是(0, 0, 1)轴，角度是0度
     * 即不自转，要旋转的话，需要进重新设置自转轴rotationAxis以及角度rotationAngle
     * @param rotationAxis 物体沿路线运动过程中的初始自转轴
     * @param rotationAngle 物体沿路线运动过程中的初始自转角
     */
    public void setRotationAngle(Vector rotationAxis,float rotationAngle)
    {
        // Only elements created after this call use the new axis and angle.
        this.rotationAxis = rotationAxis;
        this.rotationAngle = rotationAngle;
    }

    /**
     *  设置物体的缩放比例
     * @param x
     * @param y
     * @param z
     */
    public void setScaleFactor(float x, float y, float z)
    {
        this.scaleFactor = new float[] {x,y,z};

    }

    /**
     * 设置物体的缩放比例
     * @param scaleFactor 缩放因子
     */
    public void setScaleFactor(float[] scaleFactor)  {
        this.scaleFactor = scaleFactor;
    }

    /**
     * 获取此运动的动画组名称
     * @return 动画组名称
     */
    public String getAnimationGroupName () {
        return this.animationGroupName;
    }

    /**
     * 获取生成的元素集合
     * @return 元素集合
     */
    public List<AREffectElement> getElementList () {
        return this.elementList;
    }

    /**
     * 生成模型类型动画
     * @param resourceId 3D模型的资源id
     * @return 此运动的动画组
     */
    public ARAnimationGroup generateAnimation(int resourceId)
    {
        if (points == null) {
            throw new NullPointerException();
        }
        if (points.size() == 0) {
            throw new NullPointerException();
        }
        if(effectView==null)
        {
            throw new NullPointerException();
        }
        // Elements from a previous call are removed from the parent before new ones are made. The
        // animation group itself is not emptied here.
        this.clear();
        context = effectView.getContext();
        this.resourceId = resourceId;
        // n points give n - 1 elements. For example, points A, B, C make elements starting at A
        // and B and moving to B and C.
        int len = points.size() - 1;

        for (int i = 0; i < len; i++) {
            addGltfElement(points.get(i), points.get(i + 1));
        }
        return this.animationGroup;
    }

    /**
     * 生成视图类型动画
     * @param element 视图 AREffectElement
     * @return 此运动的动画组
     */
    public ARAnimationGroup generateAnimation(AREffectElement element)
    {
        if (points == null) {
            throw new NullPointerException();
        }
        if (points.size() == 0) {
            throw new NullPointerException();
        }
        if(effectView==null)
        {
            throw new NullPointerException();
        }
        this.clear();
        context = effectView.getContext();

        int len = points.size() - 1;
        // The same element instance is passed for every segment. With more than two points it is
        // repositioned for each segment, added to elementList once per segment and given one
        // translation per segment.
        for (int i = 0; i < len; i++) {
            addElement(points.get(i), points.get(i + 1),element);
        }
        return this.animationGroup;
    }

    /**
     * 初始化模型动画
     */
    public void initModelAnimation() {
        // A fresh default parameter is used, so the repeat count, duration and positions on the
        // shared parameter don't apply. elementList must already be filled by generateAnimation.
        ARAnimationParameter animationParameter = new ARAnimationParameter();
        for (AREffectElement element : elementList) {
            ARAnimationModel animation = new ARAnimationModel(element);
            animation.creatAnimation(0,animationParameter);
            animation.getAnimationDataSize();
            animationGroup.addAnimation(animation);
        }
    }

    /**
     *  设置物体沿路线运动过程中的旋转方向，true 顺时针，false 逆时针
     * @param clockwise 物体沿路线运动过程中的旋转方向，true 顺时针，false 逆时针
     */
    public void setRotationDirection(boolean clockwise)
    {
        this.clockwise = clockwise;
    }

    private ARAnimationParameter createAnimationParameter() {
        ARAnimationParameter parameter = new ARAnimationParameter();
        parameter.setRepeatCount(this.repeatCount);

        return parameter;
    }

    private void addElement(Point3D startPoint,Point3D endPoint,AREffectElement element){
        if(unifiedDuration == null)
        {
            float distance = ConvertTool.getDistance(startPoint, endPoint);
            // Duration in ms is distance / speed * 1000. For example, 2 m at 0.5 m/s gives 4000
            // ms.
            long animationDuration = (long)(distance/unifiedSpeed* 1000);
            animationParameter.setDuration(animationDuration);
        }
        animationParameter.setStartPosition(startPoint);
        animationParameter.setEndPosition(endPoint);
        // The element is moved under the preset's parent element and placed at the segment start.
        element.setParentNode(getParentElement());
        element.setPosition(startPoint);
        element.setScaleFactor(scaleFactor);
        // Two rotations are set in turn: first the user axis and angle, then the heading from
        // computeAngle about the z axis.
        element.setRotationAngle(rotationAxis,rotationAngle);
        element.setRotationAngle(defaultRotationAxis,computeAngle(startPoint,endPoint));
        addTranslationAndRotation(startPoint,endPoint,element);
    }

    /**
     * The element is recorded in elementList so clear can detach it later. The translation uses
     * the positions and duration just written to the shared parameter.
     */
    private void  addTranslationAndRotation(Point3D startPoint,Point3D endPoint, AREffectElement element){
        // 添加子节点到elemList
        elementList.add(element);
        // 创建动画
        ARAnimationTranslation translation  = new ARAnimationTranslation(element);
        // 创建位移动画
        translation.creatAnimation(animationParameter);
        // 为动画加入动画组
        animationGroup.addAnimation(translation);

        // Spin is added only after setRotationDirection has been called. Its axis is the
        // unnormalized segment vector, e.g. (3, 0, 4) from (0,0,0) to (3,0,4), and that axis then
        // stays on the shared parameter.
        if(clockwise!=null)
        {
            animationParameter.setRotationAxis(new Vector(endPoint.x - startPoint.x, endPoint.y- startPoint.y, endPoint.z - startPoint.z));
            animationParameter.setClockwise(clockwise);

            ARAnimationRotation rotation  = new ARAnimationRotation(element);
            // 创建自转动画
            rotation.creatAnimation(animationParameter);
            // 为动画加入动画组
            animationGroup.addAnimation(rotation);
        }
    }

    private void  addGltfElement(Point3D startPoint,Point3D endPoint) {
        if(unifiedDuration == null)
        {
            float distance = ConvertTool.getDistance(startPoint, endPoint);
            long animationDuration = (long)(distance/unifiedSpeed* 1000);
            animationParameter.setDuration(animationDuration);
        }
        animationParameter.setStartPosition(startPoint);
        animationParameter.setEndPosition(endPoint);

        // A new glTF element is created for each segment and loaded with the stored resourceId.
        ARGltfElement effectElement = new ARGltfElement(context);
        effectElement.setParentNode(getParentElement());
        effectElement.loadModel(resourceId);
        effectElement.setPosition(startPoint);
        effectElement.setScaleFactor(scaleFactor);
        effectElement.setRotationAngle(rotationAxis, rotationAngle);
        effectElement.setRotationAngle(this.defaultRotationAxis, computeAngle(startPoint, endPoint));
        addTranslationAndRotation(startPoint,endPoint,effectElement);
    }

    private float computeAngle(Point3D startPoint, Point3D endPoint) {
        // Heading of start→end in the XY plane in degrees from -180 to 180, with z ignored. For
        // example, a change of (1, 1) gives 45 and (-1, 0) gives 180.
        double radian = Math.atan2(endPoint.y- startPoint.y, endPoint.x- startPoint.x);
        double angle = Math.toDegrees(radian);
        return (float)angle;
    }

    /**
     * 清除之前生成的所有元素节点
     */
    public void clear(){
        // An empty list has nothing to detach.
        if(elementList==null || elementList.size()==0)
        {
            return;
        }
        Iterator<AREffectElement> iter = elementList.iterator();
        // 将元素节点从父节点中移除
        while (iter.hasNext()) {
            // Each element's anchor node is removed from the parent element's anchor node. The
            // elements' animations stay in animationGroup.
            getParentElement().getAnchorNode().removeChild(iter.next().getAnchorNode());
        }
        elementList.clear();
    }
}
