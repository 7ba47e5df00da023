// Stand-in for Huawei's AR Engine (a device service that can't be had): an error the engine reports.
package com.huawei.hiar.exceptions;

public class ARUnavailableServiceApkTooOldException extends RuntimeException {
    public ARUnavailableServiceApkTooOldException() {
    }
}
