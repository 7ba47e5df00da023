/*
 * Holds the settings that a translation, rotation or model animation is built from; the animation
 * classes read them when their create method runs. Times are in milliseconds. Positions are stored
 * as Vector3 and are converted to and from the public Point3D and Vector types in the setters and
 * getters. Translation endpoints come either from positions or from locations, and locationMode
 * records which kind was set last.
 */
package com.torrerio.ar.areffect;

import android.animation.ValueAnimator;

import com.google.are.sceneform.math.Vector3;
import com.torrerio.ar.Point3D;

import java.util.ArrayList;
import java.util.List;

/**
 *  定义ARAnimation的各项属性，如重复次数、重复模式、持续时间、路径等信息定义。
 */
public class ARAnimationParameter {

	/**
	 * The defaults give zero duration, endless repeats and no delay; the default rotation axis is
	 * +Y.
	 */
	private long duration = 0;
	private int repeatCount = ValueAnimator.INFINITE;
	private ARAnimationRepeatMode repeatMode = ARAnimationRepeatMode.INFINITE;
	private long startDelay = 0;

	//rotation
	private Vector3 rotationAxis = new Vector3(0.0f, 1.0f, 0.0f);
	private boolean clockwise = false;

	//translation
	private Vector3 startPosition = new Vector3(0, 0, 0);
	private Vector3 endPosition = new Vector3(0, 0, 0);
	/**
	 * Set true by setStartLocation or setEndLocation and false by setStartPosition or
	 * setEndPosition, so the last of these setters called decides which endpoints a translation
	 * uses.
	 */
	private boolean locationMode = false;
	private Location endLocation;
	private Location startLocation;
	private List<Vector3> wayPoints = new ArrayList<>();

	public void setDuration(Long duration) {
		this.duration = duration;
	}
	public long getDuration() {
		return duration;
	}

	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}
	public int getRepeatCount() {
		return repeatCount;
	}

	public void setRepeatMode(ARAnimationRepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}
	public ARAnimationRepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setStartDelay(long startDelay) {
		this.startDelay = startDelay;
	}
	public long getStartDelay(){
		return startDelay;
	}

	public void setRotationAxis(Vector rotationAxis) {
		this.rotationAxis = PointConvertTool.convertToVector3(rotationAxis);
	}
	public Vector getRotationAxis() {
		return PointConvertTool.convertToVector(this.rotationAxis);
	}
	protected Vector3 getRotation() {
		return this.rotationAxis;
	}

	protected boolean getClockwise(){
		return clockwise;
	}
	public void setClockwise(boolean clockwise) {
		this.clockwise = clockwise;
	}

	public void setStartPosition(Point3D startPos) {
		locationMode = false;
		this.startPosition = PointConvertTool.convertToVector3(startPos);
	}
	/**
	 * Called by the translation classes in location mode. It converts the location through the
	 * view and leaves locationMode unchanged.
	 */
	void setStartPositionFromLocation(EffectView effectView, Location startLocation) {
		this.startPosition = PointConvertTool.convertToVector3(ConvertTool.convertToArPosition(effectView, startLocation));
	}
	public Point3D getStartPosition() {
		return PointConvertTool.convertToPoint3D(startPosition);
	}
	Vector3 getStartVector(){
		return startPosition;
	}

	public void setEndPosition(Point3D endPos) {
		locationMode = false;
		this.endPosition = PointConvertTool.convertToVector3(endPos);
	}
	void setEndPositionFromLocation(EffectView effectView, Location endLocation) {
		this.endPosition = PointConvertTool.convertToVector3(ConvertTool.convertToArPosition(effectView, endLocation));
	}
	public Point3D getEndPosition() {
		return PointConvertTool.convertToPoint3D(endPosition);
	}
	Vector3 getEndVector(){
		return endPosition;
	}

	boolean isLocationMode() {
		return locationMode;
	}
	/**
	 * Returns null outside location mode, even when a location was stored earlier.
	 */
	public Location getStartLocation() {
		if(!locationMode){
			return null;
		}
		return startLocation;
	}
	public void setStartLocation(Location startLocation) {
		locationMode = true;
		this.startLocation = startLocation;
	}
	public Location getEndLocation() {
		if(!locationMode){
			return null;
		}
		return endLocation;
	}
	public void setEndLocation(Location endLocation) {
		locationMode = true;
		this.endLocation = endLocation;
	}

	/**
	 * Way points are kept in call order and become the path between start and end.
	 */
	public void addWayPoint(Point3D pos) {
		Vector3 point = PointConvertTool.convertToVector3(pos);
		this.wayPoints.add(point);
	}
	/**
	 * Returns the live list; the translation classes copy it before adding the endpoints.
	 */
	List<Vector3> getWayPoints(){
		return wayPoints;
	}
}
