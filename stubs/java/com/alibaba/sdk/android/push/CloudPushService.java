/*
 * Stand-in for the push SDK and its server side: the device id, the bound account and the
 * aliases are kept in this install's "push_service" preferences, where the server would hold them.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class CloudPushService {
    public static final String PREFS = "push_service";
    private final SharedPreferences prefs;

    public CloudPushService(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setNotificationSmallIcon(int icon) {
        prefs.edit().putInt("small_icon", icon).apply();
    }

    /** Gives this install a device id once; it is kept across starts. */
    public void register(Context context, CommonCallback callback) {
        String deviceId = getDeviceId();
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", deviceId).apply();
        }
        // Here the callback runs at once on the calling thread with the device id, while the push
        // SDK's register answers later, after reaching its server.
        callback.onSuccess(deviceId);
    }

    public String getDeviceId() {
        return prefs.getString("device_id", null);
    }

    public void bindAccount(String account, CommonCallback callback) {
        if (TextUtils.isEmpty(account)) {
            callback.onFailed("INVALID_ACCOUNT", "empty account");
            return;
        }
        prefs.edit().putString("account", account).apply();
        callback.onSuccess(account);
    }

    public void unbindAccount(CommonCallback callback) {
        prefs.edit().remove("account").apply();
        callback.onSuccess(null);
    }

    public void addAlias(String alias, CommonCallback callback) {
        List<String> aliases = aliases();
        if (TextUtils.isEmpty(alias) || alias.contains(",")) {
            callback.onFailed("INVALID_ALIAS", "bad alias: " + alias);
            return;
        }
        if (!aliases.contains(alias)) {
            aliases.add(alias);
        }
        prefs.edit().putString("aliases", TextUtils.join(",", aliases)).apply();
        callback.onSuccess(alias);
    }

    public void removeAlias(String alias, CommonCallback callback) {
        List<String> aliases = aliases();
        if (!aliases.remove(alias)) {
            callback.onFailed("NO_SUCH_ALIAS", "not bound: " + alias);
            return;
        }
        prefs.edit().putString("aliases", TextUtils.join(",", aliases)).apply();
        callback.onSuccess(alias);
    }

    /** Answers the aliases comma-separated. */
    public void listAliases(CommonCallback callback) {
        callback.onSuccess(TextUtils.join(",", aliases()));
    }

    private List<String> aliases() {
        String saved = prefs.getString("aliases", "");
        return saved.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(saved.split(",")));
    }
}
