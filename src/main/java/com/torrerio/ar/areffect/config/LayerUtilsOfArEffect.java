/*
 * Static helpers for ARCore setup: createArSession checks or requests the ARCore install and
 * builds a configured Session, handleSessionException turns a failed creation into a user toast,
 * and displayError writes to the log. Any UnavailableException thrown by createArSession can be
 * passed straight to handleSessionException.
 */
package com.torrerio.ar.areffect.config;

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

/** 定义处理AR请求与错误的公有方法 */
public class LayerUtilsOfArEffect {
  /** 记录错误信息 */
  public static void displayError(Context context, String errorMsg, Throwable problem) {
    // The log tag is the caller's runtime class name, so entries are grouped by the Activity or
    // other Context that reported them.
    final String tag = context.getClass().getSimpleName();
    String errorMessage = errorMsg;
    if (problem != null && problem.getMessage() != null) {
      Log.e(tag, errorMessage, problem);
      errorMessage += ": " + problem.getMessage();
    } else if (problem != null) {
      Log.e(tag, errorMessage, problem);
    } else {
      Log.e(tag, errorMessage);
    }
  }

  public static Session createArSession(Activity activity, boolean installRequested, Config.PlaneFindingMode planeFindingMode)
          throws UnavailableException {
    Session session = null;
    // The second argument is passed as !installRequested, so it is true only on a call made before
    // any install was requested.
    ArCoreApk.InstallStatus installStatus = ArCoreApk.getInstance().requestInstall(activity, !installRequested);
    switch (installStatus) {
      case INSTALL_REQUESTED:
        // Null means there is no session yet: ARCore has started its install flow, and a later
        // call made after the install finishes reaches the session setup below.
        return null;
      case INSTALLED:
      default:
    }
    session = new Session(activity);
    Config config = new Config(session);
    config.setUpdateMode(Config.UpdateMode.LATEST_CAMERA_IMAGE);
    config.setLightEstimationMode(Config.LightEstimationMode.DISABLED);

    // A null mode leaves the Config's default plane finding in place.
    if (planeFindingMode != null){
      config.setPlaneFindingMode(planeFindingMode);
    }
    config.setFocusMode(Config.FocusMode.AUTO);
    // Depth is turned on only when the device supports automatic depth mode; otherwise the Config
    // keeps its default.
    if (session.isDepthModeSupported(Config.DepthMode.AUTOMATIC)) {
      config.setDepthMode(Config.DepthMode.AUTOMATIC);
    }

    session.configure(config);
    return session;
  }
  public static void handleSessionException(Activity activity, UnavailableException sessionException) {
    String message;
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
      // Only an unrecognised subclass is logged; the four known cases just show their toast.
      Log.e("LayerUtilsOfArEffect", "Exception: " + sessionException);
    }
    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
  }
}
