/*
 * Builds clusters of particles along a path of 3D points and animates each cluster with a
 * rotation, a translation toward the next point, or both. Points come from setPoints or
 * setLocations. setLocations needs the parent set first, because Location values are converted
 * through the EffectView captured in setParentNode. generateParticle then makes one
 * ARParticleElement per pair of consecutive points, configures it with the spread and count
 * settings, and adds its animations to one ARAnimationGroup registered with ARAnimationManager
 * when the object is built. A single ARAnimationParameter is shared by every animation and is
 * overwritten before each one is created.
 */
package com.torrerio.ar.areffect.preset;

import android.content.Context;

import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.ARAnimationGroup;
import com.torrerio.ar.areffect.ARAnimationManager;
import com.torrerio.ar.areffect.ARAnimationParameter;
import com.torrerio.ar.areffect.ARAnimationRepeatMode;
import com.torrerio.ar.areffect.ARAnimationRotation;
import com.torrerio.ar.areffect.ARAnimationTranslation;
import com.torrerio.ar.areffect.AREffectElement;
import com.torrerio.ar.areffect.ARParticleElement;
import com.torrerio.ar.areffect.ConvertTool;
import com.torrerio.ar.areffect.EffectView;
import com.torrerio.ar.areffect.Location;
import com.torrerio.ar.areffect.Vector;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BunchParticle extends EffectPresetBase {

    /**
     * Hyphens are stripped from a random UUID. The same name registers animationGroup below and is
     * returned by getAnimationGroupName.
     */
    private String animationGroupName = UUID.randomUUID().toString().replace("-", "");
    private int resourceId;
    private List<Point3D> points = new ArrayList<>();
    private List<Location> locations = new ArrayList<>();
    private List<ARParticleElement> particles = new ArrayList<>();
    // 粒子数量
    private int count = 20;

    //粒子分散程度X
    private float diffusivityX = 0.25f;
    //粒子分散程度Y
    private float diffusivityY = 0.25f;
    //粒子分散程度Z
    private float diffusivityZ = 0.25f;
    /**
     * 粒子间隔距离
     */
    private Float spacingDistance = null;

    private Context context;
    //旋转时间
    private long duration = 3000L;
    // 重复模式
    private ARAnimationRepeatMode mode = ARAnimationRepeatMode.INFINITE;
    /**
     * Null means addRotation computes an axis for each segment with computeRotationAxis. A
     * non-null axis set through setRotationAxis is used for every segment.
     */
    private Vector rotationAxis = null;
    //平移速度
    private float translationSpeed = 0.5f;
    //动画类型
    private AnimationType animationType = AnimationType.ROTATION;


    /**
     * Field initializers run in order, so this parameter sees duration 3000 and mode INFINITE
     * declared above. Later setDuration calls don't reach it until addRotation copies duration
     * into it.
     */
    private ARAnimationParameter animationParameter = createAnimationParameter();
    // 创建动画组
    private ARAnimationGroup animationGroup = ARAnimationManager.getInstance().addAnimationGroup(animationGroupName);

    private EffectView effectView;

    public String getAnimationGroupName () {
        return this.animationGroupName;
    }

    @Override
    public void setParentNode(AREffectElement parent) {
        super.setParentNode(parent);
        // effectView is taken from the parent. setLocations and generateParticle need it, so one
        // of the setParentNode overloads must run first.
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
        // Replaces the whole path with the points PresetUtils generates between the two ends, so
        // earlier points are dropped.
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
        // Both ends are converted to AR positions through effectView, which is only assigned in
        // setParentNode.
        Point3D startPoint = ConvertTool.convertToArPosition(effectView,startLocation);
        Point3D endPoint = ConvertTool.convertToArPosition(effectView,endLocation);
        this.points = PresetUtils.genNewPointsBySpacingDistance(startPoint,endPoint,spacingDistance);
    }

    /**
     * 获取路线循环播放路径点集
     * @return 路线循环播放路径点集
     */
    public List<Location> getLocations() {
        return locations;
    }

    /**
     * 设置路线循环播放路径点集
     * @param locations
     */
    public void setLocations(List<Location> locations)
    {
        if(effectView==null)
        {
            throw new NullPointerException("ParentNode is null");
        }
        this.locations = locations;
        // Converted points are appended to the current points list, after any points already in
        // it. The list is not cleared first.
        for (Location location : locations) {
            Point3D point = ConvertTool.convertToArPosition(effectView,location);
            points.add(point);
        }

    }
    /**
     * 获取路线循环播放路径点集
     * @return 路线循环播放路径点集
     */
    public List<Point3D> getPoints() {
        return points;
    }

    /**
     * 设置路线循环播放路径点集
     * @param points
     */
    public void setPoints(List<Point3D> points) {
        this.points = points;
    }

    /**
     * 获取动画类型
     * @return 动画类型
     */
    public AnimationType getAnimationType() {
        return animationType;
    }

    /**
     * 设置动画类型
     * @param animationType
     */
    public void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
    }

    /**
     * 获取平移速度,当动画类型为平移时，该参数生效
     * @return 速度
     */
    public float getTranslationSpeed()
    {
        return translationSpeed;
    }

    /**
     * 设置平移速度, 当动画类型设置为平移时，该参数生效
     * @param translationSpeed 速度
     */
    public void setTranslationSpeed(float translationSpeed) {
        // Negative speeds are clamped to 0, so the stored speed is never below zero.
        if(translationSpeed<0)
        {
            translationSpeed = 0;
        }
        this.translationSpeed = translationSpeed;
    }


    /**
     * 获取动画持续时间
     * @return 动画持续时间
     */
    public long getDuration()
    {
        return duration;
    }

    /**
     * 设置动画持续时间
     * @param duration 动画持续时间
     */
    public void setDuration(long duration) {
        // The value is only stored here. addRotation copies it into the shared parameter before
        // each rotation is created, so it must be set before generateParticle to take effect.
        this.duration = duration;
    }


    /**
     * 获取生成粒子数量
     * @return 生成粒子数量
     */
    public int getCount() {
        return count;
    }

    /**
     * 设置生成粒子数量
     * @param count
     */
    public void setCount(int count)
    {
        // Passed to init for each particle, so it only affects particles created after it is set.
        this.count = count;
    }

    /**
     * 获取粒子X方向分散程度
     * @return 粒子X方向分散程度
     */
    public float getDiffusivityX()
    {
        return diffusivityX;
    }

    /**
     * 设置粒子X方向分散程度
     * @param diffusivityX 粒子X方向分散程度
     */
    public void setDiffusivityX(float diffusivityX) {
        this.diffusivityX = diffusivityX;
    }


    /**
     * 获取粒子Y方向分散程度
     * @return 粒子Y方向分散程度
     */
    public float getDiffusivityY()
    {
        return diffusivityY;
    }

    /**
     * 设置粒子Y方向分散程度
     * @param diffusivityY 粒子Y方向分散程度
     */
    public void setDiffusivityY(float diffusivityY) {
        this.diffusivityY = diffusivityY;
    }


    /**
     * 获取粒子Z方向分散程度
     * @return 粒子Z方向分散程度
     */
    public float getDiffusivityZ()
    {
        return diffusivityZ;
    }

    /**
     * 设置粒子Z方向分散程度
     * @param diffusivityZ 粒子Z方向分散程度
     */
    public void setDiffusivityZ(float diffusivityZ) {
        this.diffusivityZ = diffusivityZ;
    }

    /**
     * 获取自传轴
     * @return 自传轴
     */
    public Vector getRotationAxis()
    {
        return rotationAxis;
    }

    /**
     * 设置自传轴,如果不设置，系统则根据起点与终点计算自传轴
     * @param rotationAxis 自传轴
     */
    public void setRotationAxis(Vector rotationAxis) {
        this.rotationAxis = rotationAxis;
        // A null axis is stored but not pushed to the parameter. addRotation then sees the null
        // field and computes an axis for each segment instead.
        if (this.rotationAxis != null) {
            animationParameter.setRotationAxis(this.rotationAxis);
        }
    }

    /**
     * 获取动画的重放模式
     * @return
     */
    public ARAnimationRepeatMode getMode(){

        return mode;
    }

    /**
     * 设置动画的重放模式
     * @param mode 动画的重放模式
     */
    public void setMode( ARAnimationRepeatMode mode) {
        this.mode = mode;
        // Pushed straight into the shared parameter, so it applies to animations created after
        // this call.
        animationParameter.setRepeatMode(this.mode);
    }

    /**
     * 生成粒子动画
     * @param resourceId 3D模型或者视图的资源id
     * @param particleType 粒子模式类型
     * @return 粒子动画组
     */
    public ARAnimationGroup generateParticle(int resourceId, ParticleType particleType){
        // A null or empty path is rejected with NullPointerException, and so is a missing parent
        // view. A single point passes these checks but yields no particles, because len is then 0.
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
        context = effectView.getContext();
        this.resourceId = resourceId;
        // One particle per segment, so n points give n - 1 particles. With points A, B, C,
        // particles sit at A and B and animate toward B and C.
        int len = points.size() - 1;
        // MODEL loads the resource as a 3D model, and any other type loads it as a view. The rest
        // of both loops is the same.
        if(ParticleType.MODEL == particleType) {
            for (int i = 0; i < len; i++) {
                ARParticleElement effectElement = new ARParticleElement(context);
                effectElement.loadModel(this.resourceId);
                initParticle(effectElement, points.get(i));
                // particles keeps every generated particle. Repeated calls keep adding to it and
                // to the same animation group.
                particles.add(effectElement);
                applyAnimation(points.get(i), points.get(i + 1), effectElement);
            }
        }else {
            for (int i = 0; i < len; i++) {
                ARParticleElement effectElement = new ARParticleElement(context);
                effectElement.loadView(this.resourceId);
                initParticle(effectElement, points.get(i));
                particles.add(effectElement);
                applyAnimation(points.get(i), points.get(i + 1), effectElement);
            }
        }

        // The returned group is the shared field, so several generateParticle calls all return the
        // same object.
        return animationGroup;
    }

    private ARAnimationParameter createAnimationParameter() {
        ARAnimationParameter parameter = new ARAnimationParameter();
        parameter.setDuration(duration);
        parameter.setRepeatMode(mode);

        return parameter;
    }

    /**
     * ALL gets both animations, with rotation added first. Each helper sets the duration it needs
     * on the shared parameter just before creating its animation.
     */
    private void applyAnimation(Point3D startPoint, Point3D endPoint, ARParticleElement particle){
        if(animationType == AnimationType.ROTATION)
        {
            addRotation(startPoint,endPoint,particle);
        }
        else if(animationType == AnimationType.TRANSLATION)
        {
            addTranslation(startPoint,endPoint,particle);
        }
        else {
            addRotation(startPoint,endPoint,particle);
            addTranslation(startPoint,endPoint,particle);
        }
    }

    private void addTranslation(Point3D startPoint, Point3D endPoint, ARParticleElement particle){
        animationParameter.setStartPosition(startPoint);
        animationParameter.setEndPosition(endPoint);
        // 计算两个点的长度，通过速度计算时间
        float distance = ConvertTool.getDistance(startPoint, endPoint);
        // Duration in ms is distance / speed * 1000. For example, a 1.5 m segment at 0.5 m/s gives
        // 3000 ms. The value stays on the shared parameter until the next helper sets it again.
        long animationDuration = (long)(distance/translationSpeed*1000);
        animationParameter.setDuration(animationDuration);
        addTranslationAnimation(particle);
    }

    private void addRotation(Point3D startPoint, Point3D endPoint, ARParticleElement particle){
        // With no user axis, the axis is recomputed for this segment from its two ends.
        if(rotationAxis==null)
        {
            animationParameter.setRotationAxis(computeRotationAxis(startPoint,endPoint));
        }
        // Restores the configured duration, because a previous addTranslation may have left a
        // distance-based duration on the shared parameter.
        animationParameter.setDuration(duration);
        addRotationAnimation(particle);
    }


    private void  addTranslationAnimation(ARParticleElement particle) {
        // 创建动画
        ARAnimationTranslation translation  = new ARAnimationTranslation(particle);
        // 创建位移动画
        translation .creatAnimation(animationParameter);
        // 为动画加入动画组
        animationGroup.addAnimation(translation);
    }
    private void  addRotationAnimation(ARParticleElement particle) {
        // 创建动画
        ARAnimationRotation rotation  = new ARAnimationRotation(particle);
        // 创建自转动画
        rotation.creatAnimation(animationParameter);
        // 为动画加入动画组
        animationGroup.addAnimation(rotation);
    }


    /**
     * All settings are applied before init(count), which receives count. The parent is the base
     * class's parent element.
     */
    private ARParticleElement initParticle(ARParticleElement particle,Point3D point){
        particle.setParentNode(getParentElement());
        particle.setInitRandomDirection(true);
        particle.setGaussian(true);
        particle.setDiffusivityX(this.diffusivityX);
        particle.setDiffusivityY(this.diffusivityY);
        particle.setDiffusivityZ(this.diffusivityZ);
        particle.setPosition(point);
        particle.init(count);
        return particle;
    }

    /**
     *  根据两点计算与其连线在XY平面内垂直的自传轴
     * @param startPoint 起点
     * @param endPoint 终点
     * @return 自传轴
     */
    private Vector computeRotationAxis(Point3D startPoint, Point3D endPoint) {
        // Returns a vector in the XY plane perpendicular to start→end, ignoring z. It is not
        // normalized. Example: for start (0,0) and end (2,1), both differences are non-zero, so
        // slope = 2 / 1 = 2 and the axis is (-1, 2, 0). Its dot product with (2, 1) is -2 + 2 = 0.
        float slope;
        // Equal y is checked first, so two identical points fall here. They get (0, -1, 0) because
        // start.x < end.x is false.
        if (endPoint.y == startPoint.y) {
            if (startPoint.x < endPoint.x) {
                return new Vector(0.0f, 1.0f, 0.0f);
            } else {
                return new Vector(0.0f, -1.0f, 0.0f);
            }
        } else if (endPoint.x == startPoint.x) {
            if (endPoint.y < startPoint.y) {
                return new Vector(1.0f, 0.0f, 0.0f);
            } else {
                return new Vector(-1.0f, 0.0f, 0.0f);
            }
        } else {
            // Both differences are non-zero here, so dividing by the y difference is defined.
            slope = (endPoint.x - startPoint.x) / (endPoint.y - startPoint.y);
            return new Vector(-1.0f, slope, 0.0f);
        }
    }

    /**
     * 粒子类型包括：视图和3D模型
     */
    public enum ParticleType{
        /**
         * 粒子的类型是 3D模型
         */
        MODEL,
        /**
         * 粒子的类型是视图
         */
        VIEW
    }
    /**
     * 粒子动画类型包括：自转、平移
     */
    public enum AnimationType {
        /**
         * 自传
         */
        ROTATION,
        /**
         * 平移
         */
        TRANSLATION,
        /**
         * 同步的平移与自传
         */
        ALL

    }
}
