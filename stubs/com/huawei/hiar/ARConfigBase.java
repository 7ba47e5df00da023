// Stand-in for Huawei's AR Engine (a device service that can't be had): a session configuration; no device is here to apply it.
package com.huawei.hiar;

public class ARConfigBase {
    public enum FocusMode { AUTO_FOCUS, FIXED_FOCUS }

    public enum PowerMode { NORMAL, POWER_SAVING, PERFORMANCE_FIRST }

    public void setFocusMode(FocusMode focusMode) {
    }

    public void setPowerMode(PowerMode powerMode) {
    }

    public void setSemanticMode(int semanticMode) {
    }
}
