/*
 * Holds one element of a saved scene as plain fields. Each getter and setter returns or stores the
 * value as is, with no checks or copies, so arrays and points stay shared with whoever passed them
 * in. The boxed fields (ids, resource id, standard scale factor) can be null when unset.
 */
package com.torrerio.ar.areffect;

import com.google.are.sceneform.math.Quaternion;
import com.torrerio.ar.Point3D;

/**
 * 场景文件中的一个元素
 */
class Element {

    /**
     * One of the ElementType kinds; null until set.
     */
    private ElementType type;

    /**
     * Boxed, so null means no id has been given.
     */
    private Long id;

    /**
     * Boxed like id; null when unset.
     */
    private Long parentId;

    /**
     * Held as a point, not as an id or an element reference.
     */
    private Point3D parentNode;

    /**
     * Boxed Float array, so single entries may be null, unlike the primitive scaleFactor below.
     */
    private Float[] standardScaleFactor;

    private String name;

    private Location location;

    /**
     * Resource given as a numeric id here or as a URI string below; nothing in this class requires
     * one or the other.
     */
    private Integer resourceId;

    private String resourceUri;

    private AREffectElement.PositionType positionType;

    private float[] scaleFactor;

    private Point3D position;

    /**
     * Kept separately from position; neither is derived from the other in this class.
     */
    private Point3D relativePosition;

    /**
     * Quaternion type from the sceneform math package.
     */
    private Quaternion rotationQuaternion;

    public void setType(ElementType type) {
        this.type = type;
    }

    public ElementType getType() {
        return this.type;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Long getParentId() {
        return this.parentId;
    }

    public void setParentNode(Point3D parentNode) {
        this.parentNode = parentNode;
    }

    public Point3D getParentNode() {
        return this.parentNode;
    }

    public void setStandardScaleFactor(Float[] standardScaleFactor) {
        this.standardScaleFactor = standardScaleFactor;
    }

    public Float[] getStandardScaleFactor() {
        return this.standardScaleFactor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return this.location;
    }

    public void setResourceId(Integer resourceId) {
        this.resourceId = resourceId;
    }

    public Integer getResourceId() {
        return this.resourceId;
    }

    public void setResourceUri(String resourceUri) {
        this.resourceUri = resourceUri;
    }

    public String getResourceUri() {
        return this.resourceUri;
    }

    public void setPositionType(AREffectElement.PositionType positionType) {
        this.positionType = positionType;
    }

    public AREffectElement.PositionType getPositionType() {
        return this.positionType;
    }

    public void setScaleFactor(float[] scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public float[] getScaleFactor() {
        return this.scaleFactor;
    }

    public void setPosition(Point3D position) {
        this.position = position;
    }

    public Point3D getPosition() {
        return this.position;
    }

    public void setRelativePosition(Point3D relativePosition) {
        this.relativePosition = relativePosition;
    }

    public Point3D getRelativePosition() {
        return this.relativePosition;
    }

    public void setRotationQuaternion(Quaternion rotationQuaternion) {
        this.rotationQuaternion = rotationQuaternion;
    }

    public Quaternion getRotationQuaternion() {
        return this.rotationQuaternion;
    }
}
