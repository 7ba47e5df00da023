/*
 * Keeps the list of placed ARCore anchors along with a synthetic touch at the screen center, and
 * forwards session pause, resume and reset to the SessionManager singleton. The constructor runs
 * initialize, which measures the display first because the center event is built from that size.
 * handleTouch replays the fixed center event into the TouchProcessor, and undoLastAnchor trims the
 * shared list while holding a lock on it.
 */
package com.torrerio.ar.arcartograph;

import android.app.Activity;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;

import com.google.ar.core.Anchor;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理ARCore中的锚点列表、屏幕中心触摸事件及会话控制。
 */
class AnchorManager {

    private static final String TAG = AnchorManager.class.getSimpleName();
    private List<Anchor> anchors;
    private TouchProcessor touchProcessor;
    private MotionEvent centerTouchEvent;
    private Point screenSize;
    private Activity activity;

    public AnchorManager(Activity activity) {
        this.activity = activity;

        initialize();
    }

    // 获取屏幕尺寸
    public Point measureScreenSize() {
        Point screenSize = new Point();
        System.out.println("");
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getSize(screenSize);
        return screenSize;
    }

    /**
     * 获取关键信息：屏幕尺寸、 anchors初始化、屏幕中心点
     */
    public void initialize() {
        screenSize = measureScreenSize();
        touchProcessor = new TouchProcessor();
        anchors = new ArrayList<>(16);
        // The event is built once and reused by handleTouch; for example, a 1080x2340 display
        // gives a down event at (540, 1170) with zero timestamps.
        centerTouchEvent = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, screenSize.x / 2f, screenSize.y / 2f, 0);

    }

    /**
     * ARCore
     */
    public void resetSession() {
        SessionManager.getInstance().resetSession();
    }

    public void pauseSession() {
        SessionManager.getInstance().pauseSession();
    }

    public void resumeSession() {
        SessionManager.getInstance().resumeSession();
    }


    /**
     * 触摸相关
     */
    public void handleTouch() {
        touchProcessor.onTouch(centerTouchEvent);
    }

    /**
     * 错误回退
     */
    public void undoLastAnchor() {
        synchronized (anchors) {
            // An odd count drops one anchor and an even count drops the last two, so an even count
            // is always left: 5 becomes 4, and 4 becomes 2. Each removed anchor is detached from
            // ARCore.
            int direction = anchors.size() % 2;
            // Checked before the even branch because 0 is even, and that branch would remove from
            // an empty list.
            if (anchors.size() == 0) {
                Log.e(TAG, "无数据");
            } else if (direction == 1) {
                anchors.remove(anchors.size() - 1).detach();
            } else {
                anchors.remove(anchors.size() - 1).detach();
                anchors.remove(anchors.size() - 1).detach();
            }
        }

    }


    /**
     * Returns the live list, not a copy; undoLastAnchor locks on this same object.
     */
    public List<Anchor> getAnchors() {
        return this.anchors;
    }

    public Point getScreenSize() {
        return screenSize;
    }

    public TouchProcessor getTouchProcessor() {
        return touchProcessor;
    }
    public MotionEvent getCenterTouchEvent(){
        return this.centerTouchEvent;
    }

}
