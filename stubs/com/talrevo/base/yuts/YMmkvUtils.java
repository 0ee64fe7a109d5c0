// Stands in for the ad/attribution SDK (com.talrevo.base): its MMKV key-value store, here on the
// app's SharedPreferences.
package com.talrevo.base.yuts;

import android.content.Context;
import android.content.SharedPreferences;

import com.jy.cailing.ldx.appdy.MyDyApplication;

public final class YMmkvUtils {
    private YMmkvUtils() {
    }

    private static SharedPreferences prefs() {
        return MyDyApplication.Companion.getCONTEXT().getSharedPreferences("y_mmkv", Context.MODE_PRIVATE);
    }

    // Booleans, ints, longs and floats keep their type; anything else is stored as its text;
    // null removes the key.
    public static void set(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static long getLong(String key) {
        return prefs().getLong(key, 0L);
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }
}
