/*
 * Moves the anchor node of an element's parent from a start point, through optional waypoints, to
 * an end point using a linear ObjectAnimator on localPosition, and turns the element to face each
 * leg. creatAnimation builds this animator and stores it in the inherited m_ObjectAnimator. On
 * every update, the animated position is checked against the current leg in the XZ plane. The
 * animation is cancelled when the position is more than 1 unit from the leg's line. While the
 * position lies on the line, the leg's rotation is set once; otherwise the next leg becomes
 * current.
 */
package com.torrerio.ar.areffect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.google.are.sceneform.math.Quaternion;
import com.google.are.sceneform.math.Vector3;
import com.google.are.sceneform.math.Vector3Evaluator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NavigationAnimation extends ARAnimation {

    AnimationEndListener endListener;
    /**
     * The current leg runs from points[currentIndex] to points[currentIndex + 1]. The index only
     * grows, and updates stop acting once it passes the last leg.
     */
    int currentIndex = 0;
    /**
     * Whether the current leg's rotation has been applied; it is reset on moving to the next leg.
     */
    boolean rotationSet = false;
    List<Vector3> points = null;
    int counter = 0;
    AREffectElement effectElement;
    AREffectElement parentElement;
    boolean enabled = true;
    /**
     * 定义动画结束时的监听器
     */
    public interface AnimationEndListener {
        void AnimationEnd();
    }
    public NavigationAnimation(AREffectElement element){
        super(element);
        effectElement = element;
        // The element's parent must be an AREffectElement, because the cast fails otherwise, and
        // the animator moves that parent's anchor node.
        parentElement = (AREffectElement)element.getParentNode();

    }
    private ObjectAnimator createAnimator(ARAnimationParameter animationParameter){
        //定义是本地还是以名字的方式来定义的animation
        if (animationParameter.isLocationMode()){
            animationParameter.setStartPositionFromLocation(m_AREffectElement.getArEffectView(), animationParameter.getStartLocation());
            animationParameter.setEndPositionFromLocation(m_AREffectElement.getArEffectView(), animationParameter.getEndLocation());
        }

        ObjectAnimator animator;
        if(animationParameter.getWayPoints().size() > 0) {
            // A copy of the parameter's waypoint list, with start prepended and end appended, so
            // the parameter's own list is left as given.
            points = new ArrayList<>(animationParameter.getWayPoints());
            points.add(0,animationParameter.getStartVector());
            points.add(animationParameter.getEndVector());
            // ObjectAnimator spreads these values evenly over the duration, so each leg takes the
            // same time whatever its length.
            animator = ObjectAnimator.ofObject(parentElement.getAnchorNode(), "localPosition",  new Vector3Evaluator(), points.toArray(new Vector3[points.size()]));
        } else {
            // With no waypoints, the path is just the two ends, forming a single leg.
            points = Arrays.asList(animationParameter.getStartVector(), animationParameter.getEndVector());
            animator = ObjectAnimator.ofObject(parentElement.getAnchorNode(), "localPosition",  new Vector3Evaluator(), animationParameter.getStartVector(), animationParameter.getEndVector());
        }
        animator.setDuration(animationParameter.getDuration());
        animator.setRepeatCount(animationParameter.getRepeatCount());
        animator.setRepeatMode(animationParameter.getRepeatMode().value());
        animator.setInterpolator(new LinearInterpolator());
        animator.setStartDelay(animationParameter.getStartDelay());
        animator.setAutoCancel(true);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {


                // Once the last leg is done, when currentIndex reaches points.size() - 1, further
                // updates are ignored.
                if (currentIndex > points.size() - 2) {
                    return;
                }
                Vector3 currentP = (Vector3)valueAnimator.getAnimatedValue();
                Log.i("--------",currentP.x+","+currentP.y+","+currentP.z);
                float dis = lineDistance(currentP,points.get(currentIndex),points.get(currentIndex+1));
                boolean onLine= isOnLine(currentP,points.get(currentIndex),points.get(currentIndex+1),currentIndex);
                if(dis > 1f) {
                    // Set the end listener before starting; the end that cancel reports calls it
                    // in onAnimationEnd, without a null check.
                    animator.cancel();
                }
                // Because of isOnLine's tight tolerance, the first position off the current line,
                // such as one just past a waypoint, advances the leg. The new leg's rotation is
                // set on a later update that lies on its line.
                if(onLine) {
                    if (!rotationSet) {
                        // For example, a leg from (0,0,0) to (0,0,-1) gives atan2(1, 0) = 90
                        // degrees, so the yaw about Y is 90 - 90 = 0.
                        float rotFloat = angleBetween(points.get(currentIndex), points.get(currentIndex + 1));
                        effectElement.setRotationAngleRelative(new Quaternion(new Vector3(0, 1, 0), rotFloat - 90));
                        rotationSet = true;
                    }
                } else {
                    currentIndex += 1;
                    rotationSet = false;
                }

            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                endListener.AnimationEnd();
            }
        });
        return animator;
    }


    /**
     * Builds the animator from the parameter and stores it in the inherited m_ObjectAnimator.
     */
    public void creatAnimation(ARAnimationParameter parameter){
        m_ObjectAnimator = createAnimator(parameter);
    }





    /**
     * 计算人旋转角度
     */
    private float angleBetween(Vector3 currentP, Vector3 targetP) {
        //according to the slop to calculate rotate Degree
        return (float) Math.toDegrees(Math.atan2(currentP.z - targetP.z, targetP.x - currentP.x));
    }

    /**
     * 判断点P0是否位与直线P1-P2,取浮点数精度
     */
    private boolean isOnLine(Vector3 currentP,Vector3 startP, Vector3 endP,int startP_index){

            float x0 = currentP.x;
            float z0 = currentP.z;
            float x1 = startP.x;
            float z1 = startP.z;
            float x2 = endP.x;
            float z2 = endP.z;

        // This is the XZ cross product of P0-P1 and P1-P2, which is zero exactly when P0 is on the
        // infinite line. The fixed 0.00001 bound is not divided by the leg length, so the allowed
        // distance shrinks as legs get longer.
        float num1 = (x0 - x1)*(z1-z2);
        float num2 = (x1 - x2)*(z0-z1);
        Log.i("isInLine",String.valueOf(Math.abs(num1-num2)));
        Log.i("isInLine2",String.valueOf(startP_index));
        Log.i("isInLine3","currentP："+x0+","+currentP.y+","+z0);
        Log.i("isInLine3","startP："+x1+","+startP.y+","+z1);
        Log.i("isInLine3","endP："+x2+","+endP.y+","+z2);
        return Math.abs(num1-num2)< 0.00001;

    }

    /**
     * 计算点P0偏离直线P1-P2的程度（XZ平面上到直线的距离）
     */
    private float lineDistance(Vector3 currentP,Vector3 startP, Vector3 endP){

            float x0 = currentP.x;
            float z0 = currentP.z;
            float x1 = startP.x;
            float z1 = startP.z;
            float x2 = endP.x;
            float z2 = endP.z;

        // The cross product over the segment length is the distance from the line. For example, a
        // 2-unit segment with a 0.5 offset gives 0.5, whatever the segment's length.
        float num1 = (x0 - x1)*(z1-z2);
        float num2 = (x1 - x2)*(z0-z1);

        // A leg with equal end points makes hypot 0, so the result is NaN or infinity instead of a
        // distance.
        return Math.abs(num1-num2) / (float) Math.hypot(x2 - x1, z2 - z1);

    }


    /**
     * 设置动画的监听事件
     */
    public void setAnimationEndListener(AnimationEndListener listener){
        endListener = listener;
    }




}
