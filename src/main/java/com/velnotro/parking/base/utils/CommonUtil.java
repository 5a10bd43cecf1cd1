/*
 * Decodes SSID strings whose non-ASCII bytes appear as backslash-x hex escapes, and binds the
 * process to a given network. checkSsid tests whether the escape count is a multiple of three.
 * ssidToString walks the string and hands each run of three escapes to hexStringToString, which
 * turns the hex digits into bytes and decodes them as UTF-8. Errors are printed, and the string
 * being decoded is returned unchanged.
 */
package com.velnotro.parking.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import java.nio.charset.StandardCharsets;

public class CommonUtil {


    /**
     * 检查SSID的编码是否正确(SSID是由是一个字节或者三个字节组成)
     * *
     */
    public static boolean checkSsid(String oldSsid) {

        // 字符串中包含 "\x" 字样
        // 判断 "\x" 出现的次数，即看能被分成几段
        // 每一段都是由三个字节组成，第一个字节恒为 “\”，后两个字节为16进制数
        if (oldSsid.contains("\\x")) {
            // Splitting on the regex for a backslash-x leaves one piece before the first escape,
            // so pieces minus one counts escapes; e.g. three escapes give 4 pieces, hence true.
            String[] hexList = oldSsid.split("\\\\x");
            int hexNumber = hexList.length - 1;
            return hexNumber % 3 == 0;
        }
        return true;
    }


    /**
     * 将16进制的SSID转换成字符串
     * *
     */
    public static String ssidToString(String oldSsid) {
        try {
            // 字符串中包含 "\x" 字样
            if (oldSsid.contains("\\x")) {
                StringBuffer sb = new StringBuffer();
                String tempStr;
                int index_hex, index_hex_next;
                int index = 0;
                // Each pass appends the text before the next escape, then decodes 12 characters
                // (three four-character escapes) at once; e.g. "ab", three escapes and "cd" give
                // ab, the decoded text, then cd on the pass that finds no escape.
                while (true) {
                    // 找在 oldSsid 字符串中 从 index 位置开始后的第一个 "\x" 位置
                    index_hex = oldSsid.indexOf("\\x", index);
                    // 没有，退出解析
                    if (index_hex < 0) {
                        sb.append(oldSsid.substring(index));
                        break;
                    } else {
                        // 先将 index_hex 之前的 内容添加到 sb 中
                        tempStr = oldSsid.substring(index, index_hex);
                        sb.append(tempStr);
                        index_hex_next = oldSsid.indexOf("\\x", index_hex);
                        // 剩余内容不足三个字节，原样添加到 sb 中
                        if (oldSsid.length() < index_hex_next + 12) {
                            sb.append(oldSsid.substring(index_hex_next));
                            break;
                        } else {
                            // 每次解析三个 "\x" 加两位16进制数
                            tempStr = oldSsid.substring(index_hex_next, index_hex_next + 12);
                            tempStr = hexStringToString(tempStr);
                            sb.append(tempStr);
                            index = index_hex_next + 12;
                        }
                        // Ends the loop once decoding has consumed the whole string.
                        if (index <= -1 || index >= oldSsid.length()) {
                            break;
                        }
                    }
                }
                return sb.toString();
            } else {
                return oldSsid;
            }
        } catch (Exception e) {
            // Any exception, including the NullPointerException that null input throws on
            // contains, is printed, and the input is returned as given.
            e.printStackTrace();
        }
        return oldSsid;
    }

    /**
     * 将16进制内容的字符串转换成普通字符串
     * *
     */
    public static String hexStringToString(String oldSsid) {
        // 字符串中包含 "\x" 字样
        if (oldSsid.contains("\\x")) {
            byte[] bytes = null;
            String newHex = oldSsid.replace("\\x", "");
            try {
                // Two hex digits make each byte, and an odd trailing digit is ignored; a non-hex
                // pair throws, so the input comes back unchanged.
                int n = newHex.length() / 2;
                bytes = new byte[n];
                for (int i = 0; i < n; i++) {
                    String s = newHex.substring(i * 2, i * 2 + 2);
                    bytes[i] = (byte) (Integer.parseInt(s, 16) & 0xff);
                }

                // Byte sequences that are not valid UTF-8 become replacement characters rather
                // than failing.
                return  new String(bytes, StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return oldSsid;
        }
        return oldSsid;
    }

    public static void bindProcessToNetwork(Context context,Network network) {
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Passing a null network clears the binding; failures are printed, not rethrown, so
            // callers get no signal.
            connectivityManager.bindProcessToNetwork(network);
        }catch (Exception e){
            e.printStackTrace();
        }

    }


}
