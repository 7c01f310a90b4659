/*
 * Checks a runtime permission and, when it is missing, either requests it or sends the user to the
 * app's system details page. Both overloads go through check: the storage one lets the caller
 * decide whether settings may open, while the location one always allows it and uses the
 * fragment's activity, so results arrive in that activity's callbacks under requestCode or
 * settingsCode.
 */
package com.telvolio.webapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

public class PermissionUtils {

    /**
     * 存储权限：已有时返回 true，否则用 requestCode 申请；
     * toSettings 为 true 且用户已拒绝过时，前往应用设置页，返回时为 settingsCode
     */
    public static boolean checkOrRequest(Activity activity, boolean toSettings, int requestCode, int settingsCode) {
        return check(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, toSettings, requestCode, settingsCode);
    }

    /**
     * 定位权限
     */
    public static boolean checkOrRequest(Fragment fragment, int requestCode, int settingsCode) {
        return check(fragment.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION, true, requestCode, settingsCode);
    }

    private static boolean check(Activity activity, String permission, boolean toSettings, int requestCode, int settingsCode) {
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The rationale check is true only after an earlier denial that did not disable asking
        // again, so that case opens settings, while a first request goes to the system dialog.
        if (toSettings && activity.shouldShowRequestPermissionRationale(permission)) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, settingsCode);
        } else {
            activity.requestPermissions(new String[]{permission}, requestCode);
        }
        // False means a request or settings page is now pending, and the caller must wait for its
        // callback.
        return false;
    }
}
