// Stand-in for the forked scene-graph renderer's AndroidPreconditions: the renderer's lowest Android level.
package com.google.are.sceneform.utilities;

import android.os.Build;

public class AndroidPreconditions {
    private static final int MIN_SDK_VERSION = Build.VERSION_CODES.N;

    public static void checkMinAndroidApiLevel() {
        if (Build.VERSION.SDK_INT < MIN_SDK_VERSION) {
            throw new IllegalStateException("Needs Android API level " + MIN_SDK_VERSION + " or later.");
        }
    }
}
