/*
 * Licence check that never grants a licence. Its single method ignores the context, logs a warning
 * and always returns false, so every caller must handle being refused.
 */
package com.torrerio.ar;

import android.content.Context;
import android.util.Log;

/**
 * 许可检查。许可只能由厂商的许可服务授予，此处无法获得，因此总是拒绝：返回 false 并记录日志。
 */
public class SuperMapLicenseChecker {
    private static final String TAG = "LicenseChecker";

    /**
     * @return 是否持有有效许可；此处总是 false
     */
    public static boolean checkSuperMapLicense(Context context) {
        Log.w(TAG, "No valid licence: the licensing service can't be reached.");
        return false;
    }
}
