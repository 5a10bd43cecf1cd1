package com.velnotro.parking.keyboard;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the keys for a plate cell: province abbreviations first, then a letter, then letters and
 * digits; the last cell of an ordinary plate also offers the special suffixes.
 */
public class KeyboardEngine {
    public static final String KEY_DELETE = "DEL", KEY_OK = "OK";
    private static final String[] PROVINCES = {"京津沪渝冀豫云辽", "黑湘皖鲁新苏浙赣", "鄂桂甘晋蒙陕吉闽", "贵粤青藏川宁琼"};
    private static final String DIGITS = "1234567890";
    private static final String[] LETTERS = {"QWERTYUP", "ASDFGHJKL", "ZXCVBNM"};
    private static final String SUFFIXES = "学警港澳挂";
    private boolean hideOKKey = true;

    public void setHideOKKey(boolean hideOKKey) {
        this.hideOKKey = hideOKKey;
    }

    /** Rows of keys for cell index of a plate with count cells; the last row ends with delete/OK. */
    List<List<String>> keys(int index, int count) {
        List<String> rows = new ArrayList<>();
        if (index == 0) {
            for (String row : PROVINCES) rows.add(row);
        } else {
            if (index > 1) rows.add(DIGITS);
            for (String row : LETTERS) rows.add(row);
            if (index == count - 1 && count == 7) rows.add(SUFFIXES);
        }
        List<List<String>> keys = new ArrayList<>();
        for (String row : rows) {
            List<String> list = new ArrayList<>();
            for (char c : row.toCharArray()) list.add(String.valueOf(c));
            keys.add(list);
        }
        List<String> last = keys.get(keys.size() - 1);
        last.add(KEY_DELETE);
        if (!hideOKKey) last.add(KEY_OK);
        return keys;
    }
}
