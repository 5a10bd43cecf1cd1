/*
 * Wraps one private SharedPreferences file named at construction. put stores a value by its
 * runtime type, typed getters read with defaults, and named accessors fix the keys for Wi-Fi name
 * and password, theme id, colors, 24-hour clock and logged-in accounts. Writes use apply, so
 * memory updates at once and disk is written in the background. Per-SSID passwords use the SSID
 * itself as the key in the same file.
 */
package com.velnotro.parking.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class DeviceSPHelper {

    private SharedPreferences sp;


    /**
     * 构造函数
     */

    public DeviceSPHelper(Context context, String fileName) {
        sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * 存入数据
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        // Each boxed type maps to its own editor call, and a stored value must be read back with
        // the getter of the same type, or SharedPreferences throws ClassCastException.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Other types, such as Double, are stored as their toString text; a null value fails
            // every instanceof check and throws NullPointerException here.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * 获取数据
     */
    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    /**
     * The int default widens to long.
     */
    public long getLong(String key, int defValue) {
        return sp.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        return sp.getFloat(key, defValue);
    }

    /**
     * wifi名称
     */
    public String getWifiName() {
        return getString("wifiName", "");
    }

    public void setWifiName(String wifiName) {
        put("wifiName", wifiName);
    }

    /**
     * wifi密码
     */

    public String getWifiPw() {
        return getString("wifiPw", "");
    }

    public void setWifiPw(String wifiPw) {
        put("wifiPw", wifiPw);
    }

    /**
     * 主题色
     */

    public int getThemeID() {
        // Reads -1 when no theme has been stored.
        return getInt("theme", -1);
    }

    public void setThemeID(int id) {
        put("theme", id);
    }

    /**
     * 自定义颜色
     */

    public void setColos(String colos) {
        put("colors", colos);
    }

    public String getColors() {
        return getString("colors", "");
    }


    /**
     * 移除某个key值已经对应的值
     */
    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    /**
     * 清除所有数据
     */
    public void clear() {
        sp.edit().clear().apply();
    }

    /**
     * 查询某个key是否存在
     */
    public boolean contains(String key) {
        return sp.contains(key);
    }

    /**
     * 返回所有的键值对
     */
    public Map<String, ?> getAll() {
        return sp.getAll();
    }


    public String getSmartLinkPwd(String wifiSsid) {
        return sp.getString(wifiSsid, "");
    }

    public void setSmartLinkPwd(String wifiSsid, String wifiPwd) {
        // The SSID is used as the key verbatim, in the same file as the fixed keys such as
        // wifiName and theme.
        sp.edit().putString(wifiSsid, wifiPwd).apply();
    }

    /**
     * 设置 是否 24小时制
     */
    public void setIs24Hour(boolean h2) {
        put("is24Hour", h2);
    }

    /**
     * 是否 24小时制
     */
    public boolean getIs24Hour() {
        // Reads true, meaning 24-hour, when the flag was never stored.
        return getBoolean("is24Hour", true);
    }

    /**
     * 记录已登录过的账号
     */
    public void setAccount(String account) {
        // Accounts are appended with no separator; e.g. storing "ab" then "cd" keeps "abcd".
        put("accounts", getString("accounts", "") + account);
    }

    public boolean getAccountIsFirstLogin(String account) {
        // A substring test against that concatenation: once "abcd" is stored, "bc" also counts as
        // seen, and an empty account is never reported as a first login.
        if (!getString("accounts", "").contains(account)) {
            return true;
        }
        return false;
    }


}
