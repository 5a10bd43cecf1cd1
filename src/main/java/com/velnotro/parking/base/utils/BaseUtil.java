/*
 * Static helpers for converting date formats, MD5 digests, month lengths, the status-bar height
 * and hiding the soft keyboard.
 */
package com.velnotro.parking.base.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BaseUtil {

    /**
     * Re-formats a date string given in fromPattern as toPattern; null gives "", an unparsable time comes back unchanged.
     */
    public static String fromatChange(String time, String toPattern, String fromPattern) {
        if (time == null) {
            return "";
        }
        try {
            // time is parsed with fromPattern, the later argument, and reformatted with toPattern,
            // both in the default locale. For example, going from "yyyy-MM-dd HH:mm" to
            // "yyyy/MM/dd" drops the time.
            Date date = new SimpleDateFormat(fromPattern, Locale.getDefault()).parse(time);
            return new SimpleDateFormat(toPattern, Locale.getDefault()).format(date);
        } catch (ParseException e) {
            return time;
        }
    }

    public static String DtaeFromat(long millis, String pattern) {
        // Formats epoch milliseconds in the default time zone and locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static byte[] encryptMD5(byte[] data) {
        try {
            // Returns the 16-byte digest, or an empty array if the algorithm is unavailable.
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            return new byte[0];
        }
    }

    /**
     * Groups of three per separator: month only, with day, with day and time.
     */
    public static List<String> getDateFormatStr() {
        // Index is separator group times 3 plus detail: 0-2 use the year, month and day
        // characters, 3-5 use dashes and 6-8 use slashes.
        return Arrays.asList("yyyy年MM月", "yyyy年MM月dd日", "yyyy年MM月dd日 HH:mm",
                "yyyy-MM", "yyyy-MM-dd", "yyyy-MM-dd HH:mm",
                "yyyy/MM", "yyyy/MM/dd", "yyyy/MM/dd HH:mm");
    }

    /**
     * @param month 1..12
     */
    public static int getDaysByYearMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time fields, so only the year and month set below count.
        calendar.clear();
        // Calendar months start at 0, hence month - 1; February of a leap year gives 29.
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static int getStatusHeight(Context context) {
        // Looks up the platform's status_bar_height dimension and gives 0 when it is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // When nothing has focus, the decor view still supplies a window token.
            view = activity.getWindow().getDecorView();
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
