// Stand-in for Huawei's AR Engine (a device service that can't be had): whether the AR Engine service is installed.
package com.huawei.hiar;

import android.content.Context;
import android.content.pm.PackageManager;

public class AREnginesApk {
    static final String SERVICE_PACKAGE = "com.huawei.arengine.service";

    public static boolean isAREngineApkReady(Context context) {
        try {
            context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
