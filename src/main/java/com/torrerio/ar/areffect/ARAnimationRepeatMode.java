/*
 * Repeat modes whose value is the ValueAnimator constant passed to setRepeatMode. Three modes are
 * predefined, and newInstance creates further ones.
 */
package com.torrerio.ar.areffect;

import android.animation.ValueAnimator;

import java.util.ArrayList;

/**
 * 重复模式，可以设置重复播放/持续重复播放的Mode
 */
public class ARAnimationRepeatMode extends com.torrerio.data.Enum{
    private static ArrayList<com.torrerio.data.Enum> modes = new ArrayList<>();

    protected ARAnimationRepeatMode(int value, int customValue) {
        super(value, customValue);
        super.setCustom(true);
    }

    public static final ARAnimationRepeatMode
            INFINITE = new ARAnimationRepeatMode(ValueAnimator.INFINITE, -1),
            RESTART = new ARAnimationRepeatMode(ValueAnimator.RESTART, 1),
            REVERSE = new ARAnimationRepeatMode(ValueAnimator.REVERSE, 2);


    /**
     * Each call creates a new mode even for a value already used, adds it to the modes list and
     * stores that list in m_hashMap under this class.
     */
    public static ARAnimationRepeatMode newInstance(int value){
        ARAnimationRepeatMode enumItem = new ARAnimationRepeatMode(value, value);
        modes.add(enumItem);
        m_hashMap.put(ARAnimationRepeatMode.class, modes);
        return enumItem;
    }
}
