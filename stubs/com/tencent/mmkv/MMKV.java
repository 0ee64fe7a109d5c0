// Stand-in for com.tencent.mmkv.MMKV (Tencent's native key-value store), on the SharedPreferences "mmkv_default".
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import com.jy.cailing.ldx.appdy.MyDyApplication;

import java.io.File;

public final class MMKV {
    private static Context context;

    private MMKV() {
    }

    /** Remembers the app context; returns the root directory, as MMKV does. */
    public static String initialize(Context ctx) {
        context = ctx;
        return new File(context.getFilesDir(), "mmkv").getAbsolutePath();
    }

    /**
     * Works even before initialize, falling back to the application context, whereas MMKV's
     * defaultMMKV throws IllegalStateException until initialize has run.
     */
    public static MMKV defaultMMKV() {
        return new MMKV();
    }

    // Looked up on each call: the context given to initialize, else MyDyApplication.CONTEXT.
    private SharedPreferences prefs() {
        Context ctx = context != null ? context : MyDyApplication.Companion.getCONTEXT();
        return ctx.getSharedPreferences("mmkv_default", Context.MODE_PRIVATE);
    }

    public boolean encode(String key, String value) {
        return prefs().edit().putString(key, value).commit();
    }

    public boolean encode(String key, boolean value) {
        return prefs().edit().putBoolean(key, value).commit();
    }

    public boolean encode(String key, int value) {
        return prefs().edit().putInt(key, value).commit();
    }

    public boolean encode(String key, long value) {
        return prefs().edit().putLong(key, value).commit();
    }

    public String decodeString(String key) {
        return prefs().getString(key, null);
    }

    public String decodeString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public boolean decodeBool(String key) {
        return prefs().getBoolean(key, false);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public int decodeInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public long decodeLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public boolean containsKey(String key) {
        return prefs().contains(key);
    }

    public void removeValueForKey(String key) {
        prefs().edit().remove(key).commit();
    }
}
