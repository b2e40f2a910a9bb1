/*
 * Pairs each permission request with a callback kept in a static map under its request code. The
 * callback runs only when everything asked for is granted. Below Android 6.0, or when all
 * permissions are already held, it runs at once without asking the system. A refusal is only
 * logged, and the caller is never called back.
 */
package com.jalvotec.xbb.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

/**
 * Runtime permissions: a request is granted at once when every permission is held; otherwise
 * the system is asked and MainActivity hands the answer to onRequestPermissionsResult.
 */
public class PermissionUtils {

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    /**
     * One callback per request code: a second request with the same code before the answer
     * replaces the first callback.
     */
    private static final SparseArray<PermissionGrant> sPending = new SparseArray<PermissionGrant>();

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions, PermissionGrant grant) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || allGranted(activity, permissions)) {
            grant.onPermissionGranted(requestCode);
            return;
        }
        sPending.put(requestCode, grant);
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * Grants the pending request when the system answered with every permission granted.
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionGrant grant = sPending.get(requestCode);
        // The entry is removed before any check, so each answer is handled once and a refusal
        // leaves nothing behind.
        sPending.remove(requestCode);
        // The system sends empty arrays when the request was interrupted; that counts as no
        // answer.
        if (grant == null || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                NLog.i("PermissionUtils", "refused: request " + requestCode);
                return;
            }
        }
        grant.onPermissionGranted(requestCode);
    }

    private static boolean allGranted(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
