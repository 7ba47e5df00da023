/*
 * Listener with three float callbacks, one for each length a measuring view reports.
 */
package com.torrerio.ar.highprecision;

/**
 * 测量长度变化回调（单位米，在 GL 线程调用）
 */
public interface OnLengthChangedListener {
    void onCurrentLengthChanged(float length);

    void onTotalLengthChanged(float length);

    void onCurrentToLastPntDstChanged(float length);
}
