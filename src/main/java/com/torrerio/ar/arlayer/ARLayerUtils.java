/*
 * Static helpers for the AR view's session setup. createArSession either starts an ARCore install
 * and returns null, or builds and configures a Session. Availability failures come out as
 * UnavailableException, which handleSessionException turns into a toast. displayError logs other
 * problems under the caller's class name.
 */
package com.torrerio.ar.arlayer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.ar.core.ArCoreApk;
import com.google.ar.core.Config;
import com.google.ar.core.Session;
import com.google.ar.core.exceptions.UnavailableApkTooOldException;
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableException;
import com.google.ar.core.exceptions.UnavailableSdkTooOldException;

public class ARLayerUtils {
    public static void displayError(final Context context, final String errorMsg, final Throwable problem) {
        // The log tag is the simple class name of the passed context, so errors from an activity
        // are filed under that activity's name.
        final String tag = context.getClass().getSimpleName();
        if (problem != null && problem.getMessage() != null) {
            Log.e(tag, errorMsg, problem);
        } else if (problem != null) {
            Log.e(tag, errorMsg, problem);
        } else {
            Log.e(tag, errorMsg);
        }

    }

    public static Session createArSession(Activity activity, boolean installRequested)
            throws UnavailableException {
        Session session = null;
        // A null return means ARCore began an install flow; the caller has to try again later,
        // passing true once a first request has been made.
        switch (ArCoreApk.getInstance().requestInstall(activity, !installRequested)) {
            case INSTALL_REQUESTED:
                return null;

            case INSTALLED:
                break;
        }
        session = new Session(activity);
        Config config = new Config(session);
        // LATEST_CAMERA_IMAGE lets an update return without waiting for a new camera frame; plane
        // detection is turned off and autofocus on before the config is applied to the session.
        config.setUpdateMode(Config.UpdateMode.LATEST_CAMERA_IMAGE);
        config.setPlaneFindingMode(Config.PlaneFindingMode.DISABLED);
        config.setFocusMode(Config.FocusMode.AUTO);
        session.configure(config);
        return session;
    }


    public static void handleSessionException(Activity activity, UnavailableException sessionException) {
        String message;
        // Known causes get a specific message, checked from subclasses toward the base type; only
        // the fallback case also logs the exception, and every case ends in a long toast.
        if (sessionException instanceof UnavailableArcoreNotInstalledException) {
            message = "Please install ARCore";
        } else if (sessionException instanceof UnavailableApkTooOldException) {
            message = "Please update ARCore";
        } else if (sessionException instanceof UnavailableSdkTooOldException) {
            message = "Please update this app";
        } else if (sessionException instanceof UnavailableDeviceNotCompatibleException) {
            message = "This device does not support AR";
        } else {
            message = "Failed to create AR session";
            Log.e("SceneformDemoUtils", "Exception: " + sessionException);
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
