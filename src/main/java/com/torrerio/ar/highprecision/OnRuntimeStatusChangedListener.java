package com.torrerio.ar.highprecision;

/**
 * 运行状态回调；status 为发出通知的视图自己的 RuntimeStatus（ARMeasureView.RuntimeStatus 或 MeasureView.RuntimeStatus）
 */
public interface OnRuntimeStatusChangedListener {
    void onRuntimeNotice(Enum<?> status, String message);
}
