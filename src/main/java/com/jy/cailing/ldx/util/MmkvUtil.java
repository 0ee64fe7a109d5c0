/*
 * Static wrappers that fetch MMKV's default instance on every call, so callers need no handle. A
 * key should be read back with the getter matching the type it was stored with; the number getters
 * take the caller's default.
 */
package com.jy.cailing.ldx.util;

import com.tencent.mmkv.MMKV;

/**
 * Key-value settings on MMKV's default store.
 */
public class MmkvUtil {

    /**
     * Stores a String, Boolean, Integer or Long; null removes the key.
     */
    public static void set(String key, Object value) {
        MMKV kv = MMKV.defaultMMKV();
        if (value == null) {
            kv.removeValueForKey(key);
        } else if (value instanceof String) {
            kv.encode(key, (String) value);
        } else if (value instanceof Boolean) {
            kv.encode(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Integer) {
            kv.encode(key, ((Integer) value).intValue());
        } else if (value instanceof Long) {
            // Any other type, such as a Double, is not stored, and no error is raised.
            kv.encode(key, ((Long) value).longValue());
        }
    }

    /**
     * Null when the key is absent.
     */
    public static String getString(String key) {
        return MMKV.defaultMMKV().decodeString(key);
    }

    /**
     * False when the key is absent.
     */
    public static boolean getBoolean(String key) {
        return MMKV.defaultMMKV().decodeBool(key, false);
    }

    public static int getInt(String key, int defaultValue) {
        // defaultValue is returned when the key is absent.
        return MMKV.defaultMMKV().decodeInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return MMKV.defaultMMKV().decodeLong(key, defaultValue);
    }
}
