/*
 * Standalone Android network helpers that share no state: Wi-Fi details from WifiManager, a
 * blocking ping run as an external process whose output can be collected, a connectivity check
 * through ConnectivityManager, and a shortcut to the system settings screen. The helpers that use
 * a system manager return "" or false when they cannot get one.
 */
package com.velnotro.parking.base.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class NetWorkUtil {

    public static String getHostIP(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String hostIP = "";
        if (null != wifiManager) {
            int ipAddr = wifiManager.getDhcpInfo().ipAddress;
            hostIP = Formatter.formatIpAddress(ipAddr);
            hostIP = hostIP.substring(0, hostIP.lastIndexOf(".")) + ".1";
        }
        return hostIP;
    }

    /**
     * Ping 指定目标
     * 此方法是阻塞的
     *
     * @param ip     目标IP
     * @param cnt    Ping的次数
     * @param output 输出流
     * @return true: 可Ping通; false：不可Ping通
     */
    public static boolean ping(String ip, int cnt, StringBuffer output) {
        boolean result = false;

        // This joined string is used only in log and output messages; the process itself gets
        // separate arguments.
        String cmd = "ping -c " + cnt + " " + ip;
        Process p = null;
        BufferedReader in = null;
        try {
            // 以参数数组执行，避免目标地址被拆分成额外参数
            p = Runtime.getRuntime().exec(new String[]{"ping", "-c", String.valueOf(cnt), ip});
            if (null == p) {
                append(output, "ping fail:process is null.");
                return false;
            }
            String line;
            in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // Reading all output before waitFor keeps the child process from stalling on a full
            // output pipe.
            while ((line = in.readLine()) != null) {
                append(output, line);
                Log.e("ping","readLine");
            }
            int status = p.waitFor();
            // Exit status 0 is the only case that returns true.
            if (status == 0) {
                Log.i("ping", "exec cmd success:" + cmd);
                append(output, "exec cmd success:" + cmd);
                result = true;
            } else {
                Log.e("ping", "exec cmd fail.");
                append(output, "exec cmd fail.");
            }
            append(output, "exec finished.");
        } catch (IOException e) {
            Log.e("ping", e.getLocalizedMessage());
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see the interruption; the method
            // then returns false.
            Thread.currentThread().interrupt();
            Log.e("ping", e.getLocalizedMessage());
        } finally {
            Log.i("ping", "ping exit.");
            // Destroying the process and closing the reader happen on every path, including the
            // early return and exceptions.
            if (null != p) {
                p.destroy();
            }
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("ping", e.getLocalizedMessage());
                }
            }
        }
        return result;
    }
    /**
     * PING 并向调用者输出PING的返回结果
     */
    public interface PingResult{
        void onPingResult(boolean result, String resultString);
    }

    /**
     * A null buffer is allowed and simply drops the text; each entry ends with a newline.
     */
    private static void append(StringBuffer output, String s) {
        if (null != output) {
            output.append(s + '\n');
        }
    }


    /**
     * 获取当前连接的WiFi的名称
     */
    public static String getSSID(Context context) {
        String ssid = "";

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (null != wifiManager) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (null != wifiInfo) {
                // A hidden network gets a fixed placeholder text instead of its name.
                if (wifiInfo.getHiddenSSID()) {
                    ssid = "Unkonw WiFi";
                } else if (!TextUtils.isEmpty(wifiInfo.getSSID())) {
                    // Android reports the SSID wrapped in double quotes, and they are stripped
                    // here.
                    ssid = wifiInfo.getSSID().replaceAll("\"","");
                }
            }
        }
        return ssid;
    }


    /**
     * 获取当前连接的WiFi的BSSID
     */
    public static String getBSSID(Context context) {
        String ssid = "";

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (null != wifiManager) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (null != wifiInfo) {
                // Same checks as getSSID, so a hidden network returns the placeholder text, not a
                // BSSID.
                if (wifiInfo.getHiddenSSID()) {
                    ssid = "Unkonw WiFi";
                } else if (!TextUtils.isEmpty(wifiInfo.getBSSID())) {
                    ssid = wifiInfo.getBSSID().replaceAll("\"","");
                }
            }
        }
        return ssid;
    }

    /**
     * 进入系统设置页面
     */
    public static void startWiFiSetting(Context context) {
        // Opens the general settings screen, not a Wi-Fi page. The context should be an Activity,
        // because no new-task flag is added.
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        context.startActivity(intent);
    }

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Returns false when there is no manager, no active network or any exception;
            // otherwise it returns the active network's own availability flag.
            if (cm != null && cm.getActiveNetworkInfo() != null) {
                return cm.getActiveNetworkInfo().isAvailable();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }
}
