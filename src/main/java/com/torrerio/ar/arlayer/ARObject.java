/*
 * A plain holder for one placeable AR item: renderable, coordinates, rotation as Euler angles,
 * scale, ID and name, plus at most one child object. ARLayerView reads these on each rebuild to
 * make scene nodes and uses the ID to map a selection back to the object. Unless they are given,
 * the ID is the creation time in milliseconds and the name is "ARObject" followed by a
 * yyyy_MM_dd_HH_mm_ss timestamp.
 */
package com.torrerio.ar.arlayer;

import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Renderable;
import com.torrerio.data.Point3D;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ARObject {
    private Renderable renderable = null;
    private long objectId;
    private String objectName;
    private String defaultNamePrefix = "ARObject";
    private Point3D position = null;

    /**
     * mFlagHasChild is public and read directly by ARLayerView; only addChild and removeChild keep
     * it in step with child.
     */
    private ARObject child = null;  //第二级
    public boolean mFlagHasChild = false;  //第二级标志

    /**
     * ARLayerView turns these angles into a rotation with Quaternion.eulerAngles; the defaults
     * mean no rotation and unit scale.
     */
    private Vector3 rotation = new Vector3(0f, 0f, 0f);
    private Vector3 scaleFactor = new Vector3(1f, 1f, 1f);

    public void setRotation(Vector3 rotation) {
        this.rotation = rotation;
    }

    public Vector3 getRotation() {
        return rotation;
    }

    public Vector3 getScaleFacor() {
        return scaleFactor;
    }

    public void setScaleFacor(Vector3 scale) {
        scaleFactor = scale;
    }

    public void setRenderable(Renderable renderable)
    {
        this.renderable = renderable;
    }

    public Renderable getRenderable() {
        return this.renderable;
    }

    public long getID() {
        return this.objectId;
    }

    public void setID(long id) {
        this.objectId = id;
    }

    public void setName(String name) {
        this.objectName = name;
    }

    public String getName() {
        return this.objectName;
    }

    public Point3D getPosition() {
        return position;
    }

    /**
     * Copies the coordinates into the existing Point3D instead of replacing it, so a Point3D
     * passed to a constructor is changed in place and anything sharing it sees the new values.
     */
    public void setPosition(Point3D position) {
        updatePosition(position);
    }

    /**
     * Only one child is kept; adding again replaces the previous one.
     */
    public void addChild(ARObject object) {
        setChild(object);
    }

    public void removeChild() {
        clearChild();
    }

    public ARObject getChild() {
        return child;
    }


    //默认名的时间戳格式
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

    //重载函数

    //默认创建
    public ARObject() {
        // Field initializers, including sdf and defaultNamePrefix, run before this body, so the
        // default name can be built here; clock-based IDs match when two objects are made within
        // the same millisecond.
        this.renderable = null;
        this.position = new Point3D(0, 0, 0);
        this.objectId = System.currentTimeMillis();
        Date currentTime = new Date(System.currentTimeMillis());
        String curTime = sdf.format(currentTime);
        this.objectName = defaultNamePrefix + curTime;
    }

    //渲染内容  位置
    public ARObject(Renderable renderable, Point3D position) {
        this.renderable = renderable;
        this.position = position;
        this.objectId = System.currentTimeMillis();
        Date currentTime = new Date(System.currentTimeMillis());
        String curTime = sdf.format(currentTime);
        this.objectName = defaultNamePrefix + curTime;
    }

    //渲染内容 位置 ID
    public ARObject(Renderable renderable, Point3D position, long id) {
        this.renderable = renderable;
        this.position = position;
        this.objectId = id;
        Date currentTime = new Date(System.currentTimeMillis());
        String curTime = sdf.format(currentTime);
        this.objectName = defaultNamePrefix + curTime;
    }

    //渲染内容  位置 ID name
    public ARObject(Renderable renderable, Point3D position, long id, String name) {
        // Only this constructor takes the name as given, which may be null.
        this.renderable = renderable;
        this.position = position;
        this.objectId = id;
        this.objectName = name;
    }

    //二级
    private void clearChild() {
        child = null;
        mFlagHasChild = false;
    }

    private void setChild(ARObject childObj) {
        child = childObj;
        mFlagHasChild = true;
    }

    private void updatePosition(Point3D newPos) {
        this.position.setX(newPos.getX());
        this.position.setY(newPos.getY());
        this.position.setZ(newPos.getZ());
    }


}
