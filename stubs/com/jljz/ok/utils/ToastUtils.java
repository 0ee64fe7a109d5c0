// Stand-in for com.jljz.ok.utils.ToastUtils (the "ok" library's toasts), on android.widget.Toast.
package com.jljz.ok.utils;

import android.widget.Toast;

import com.jljz.ok.XokUtils;

public final class ToastUtils {
    private ToastUtils() {
    }

    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(CharSequence text, int duration) {
        ThreadUtils.runOnUiThread(() -> Toast.makeText(XokUtils.getContext(), text, duration).show());
    }
}
