package com.jalvotec.xbb.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class NotificationsUtils {

    /**
     * Opens the system's details screen of the package, where its notifications are switched.
     */
    public static void showInstalledAppDetails(Activity activity, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", packageName, null));
        activity.startActivity(intent);
    }
}
