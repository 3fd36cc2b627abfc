// Stand-in for Huawei HMS push's token source (com.huawei.hms.push), written for the app's
// utils.receiver.HuaWeiPushUtil. The push service can't be had here: this hands out a stable
// per-install device token, made once and kept in the app's own preferences.
package com.huawei.hms.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class HmsInstanceId {
    private static final String PREFS = "hms_push";
    private static final String KEY = "token";
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /** The device's push token: the same value on every call for this install. Never null. */
    public synchronized String getToken() {
        // Takes no app id or scope and throws nothing, unlike the HMS getToken(appId, scope),
        // which asks the push service and can throw ApiException.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY, token).apply();
        }
        return token;
    }
}
