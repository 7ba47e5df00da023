/*
 * One geo-placed item for LocationScene: its longitude, latitude and height, the node to render,
 * the anchor node the scene builds for it, and visibility flags the scene sets. An optional
 * parent's render node is attached under this object's anchor node and shown or hidden on tap.
 */
package com.torrerio.ar.arlayer;

import com.google.ar.sceneform.Node;

class LocationObject {
    private long objectId;
    public double longitude;
    public double latitude;

    public long getObjectId() {
        return objectId;
    }

    public double height = 0;
    public Node renderNode;
    public LocationAnchorNode locationNode;
    private LocationNodeListener listener;
    private float scale = 1f;
    private float yOffset = 0f;
    /**
     * Integer.MAX_VALUE here, so the distance cut for anchored objects keeps every object.
     */
    private int maxVisibleDistance = Integer.MAX_VALUE;
    private float heightOffset = 0f;
    private float sizeFactor = 1f;
    public boolean nearby = false;
    public boolean inRange = false;
    private LocationObject parent = null;
    public boolean hasParent = false;

    public void setParent(LocationObject p) {
        this.parent = p;
        this.hasParent = true;
    }

    public LocationObject getParent() {
        return this.parent;
    }

    /**
     * Takes longitude before latitude; objectId stays 0, which is what a tap then reports.
     */
    public LocationObject(double longitude, double latitude, double height, Node node) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.height = height;
        this.renderNode = node;
    }

    public LocationObject(double longitude, double latitude, double height, Node node,long id) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.height = height;
        this.renderNode = node;
        this.objectId = id;
    }

    public int getMaxVisibleDistance() {
        return maxVisibleDistance;
    }


    public LocationNodeListener getListener() {
        return listener;
    }

    public void setListener(LocationNodeListener listener) {
        this.listener = listener;
    }


}
