/*
 * Wraps a single private SharedPreferences file, reached through the application instance, with
 * typed read and write helpers plus named accessors for app flags and stored login data. Generic
 * put picks the editor method from the value's runtime type, while each getter supplies its own
 * default for missing keys. All writes use apply, so they show up at once to later reads in this
 * process while the disk write happens in the background. BaseApplication.baseApp has to be set
 * before the first call, because every method goes through getSp.
 */
package com.velnotro.parking.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnotro.parking.base.BaseApplication;

import java.util.Map;

public class SPHelper {

    private static final String SP_NAME = "shared_data";

    /**
     * Asked for again on each call; the platform keeps one instance per file name, so every helper
     * here shares the same in-memory data.
     */
    private static SharedPreferences getSp() {
        return BaseApplication.baseApp.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Value types are tested in order and the first match picks the typed put. Any other type is
     * stored as the string from its toString, so put("k", 2.5d) saves "2.5", and reading it back
     * with getFloat throws ClassCastException because the stored type is String.
     */
    public static void put(String key, Object object) {

        SharedPreferences.Editor editor = getSp().edit();

        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }
        editor.apply();
    }

    public static int getInt(String key, int defaultObject) {
        return getSp().getInt(key, defaultObject);
    }

    public static long getLong(String key, int defaultObject) {
        return getSp().getLong(key, defaultObject);
    }

    public static String getString(String key, String defaultObject) {
        return getSp().getString(key, defaultObject);
    }

    public static boolean getBoolean(String key, boolean defaultObject) {
        return getSp().getBoolean(key, defaultObject);
    }

    public static float getFloat(String key, float defaultObject) {
        return getSp().getFloat(key, defaultObject);
    }

    public static void remove(String key) {
        getSp().edit().remove(key).apply();
    }

    /**
     * Removes every key in the file, including the launch, privacy, account and device entries
     * kept by the helpers below.
     */
    public static void clear() {
        getSp().edit().clear().apply();
    }

    public static boolean contains(String key) {
        return getSp().contains(key);
    }

    public static Map<String, ?> getAll() {
        return getSp().getAll();
    }

    private static final String SP_KEY_FOR_FIRST_LAUNCH = "com.topband.tsmart.app.SP_KEY_FOR_FIRST_LAUNCH";
    /**
     * Returns true until setFirstLaunch(false) has been written, because a missing key falls back
     * to true.
     */
    public static boolean isFirstLaunch() {
        return getSp().getBoolean(SP_KEY_FOR_FIRST_LAUNCH, true);
    }

    public static void setFirstLaunch(boolean state) {
        getSp().edit().putBoolean(SP_KEY_FOR_FIRST_LAUNCH, state).apply();
    }

    private static final String SP_KEY_FOR_AGREE_PRIVACY = "com.topband.tsmart.app.SP_KEY_FOR_AGREE_PRIVACY";
    /**
     * A missing key reads as false, so consent counts as not given until setAgreePrivacy(true) is
     * written.
     */
    public static boolean isAgreePrivacy() {
        return getSp().getBoolean(SP_KEY_FOR_AGREE_PRIVACY, false);
    }

    public static void setAgreePrivacy(boolean state) {
        getSp().edit().putBoolean(SP_KEY_FOR_AGREE_PRIVACY, state).apply();
    }

    private static final String SP_KEY_FOR_ACCOUNT = "com.topband.tsmart.app.SP_KEY_FOR_ACCOUNT";
    /**
     * An empty string comes back both when nothing was saved and when an empty account was stored;
     * callers cannot tell the two apart.
     */
    public static String getAccount() {
        return getSp().getString(SP_KEY_FOR_ACCOUNT, "");
    }

    public static void setAccount(String account) {
        getSp().edit().putString(SP_KEY_FOR_ACCOUNT, account).apply();
    }

    private static final String SP_KEY_FOR_PASSWORD = "com.topband.tsmart.app.SP_KEY_FOR_PASSWORD";
    public static String getPassword() {
        return getSp().getString(SP_KEY_FOR_PASSWORD, "");
    }

    public static void setPassword(String password) {
        getSp().edit().putString(SP_KEY_FOR_PASSWORD, password).apply();
    }

    private static final String SP_KEY_FOR_NEW_DEVICE_UID = "com.topband.tsmart.app.SP_KEY_FOR_NEW_DEVICE_UID";
    public static String getDeviceUid() {
        return getSp().getString(SP_KEY_FOR_NEW_DEVICE_UID, "");
    }

    public static void setDeviceUid(String deviceUid) {
        getSp().edit().putString(SP_KEY_FOR_NEW_DEVICE_UID, deviceUid).apply();
    }

    private static final String SP_KEY_FOR_APP_KIT_STATE = "com.topband.tsmart.app.SP_KEY_FOR_APP_KIT_STATE";
    /**
     * getAppKitState and setAppKikState read and write the same key, so each one pairs with the
     * other despite the different spelling.
     */
    public static boolean getAppKitState() {
        return getSp().getBoolean(SP_KEY_FOR_APP_KIT_STATE, false);
    }

    public static void setAppKikState(boolean appKitState) {
        getSp().edit().putBoolean(SP_KEY_FOR_APP_KIT_STATE, appKitState).apply();
    }
}
