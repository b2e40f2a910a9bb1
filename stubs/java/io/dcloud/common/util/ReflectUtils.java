/*
 * Stand-in for the HTML5 runtime (io.dcloud): the running application, found by reflection.
 */
package io.dcloud.common.util;

import android.content.Context;

public class ReflectUtils {
    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
