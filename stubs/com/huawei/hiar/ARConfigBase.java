// Stand-in for Huawei's AR Engine (a device service that can't be had): a session configuration.
package com.huawei.hiar;

public class ARConfigBase {
    public enum FocusMode { AUTO_FOCUS, FIXED_FOCUS }

    public enum PowerMode { NORMAL, POWER_SAVING, PERFORMANCE_FIRST }

    private FocusMode focusMode = FocusMode.FIXED_FOCUS;
    private PowerMode powerMode = PowerMode.NORMAL;
    private int semanticMode;

    public FocusMode getFocusMode() {
        return focusMode;
    }

    public void setFocusMode(FocusMode focusMode) {
        this.focusMode = focusMode;
    }

    public PowerMode getPowerMode() {
        return powerMode;
    }

    public void setPowerMode(PowerMode powerMode) {
        this.powerMode = powerMode;
    }

    public int getSemanticMode() {
        return semanticMode;
    }

    public void setSemanticMode(int semanticMode) {
        this.semanticMode = semanticMode;
    }
}
