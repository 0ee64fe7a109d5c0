// Stands in for the ad/attribution SDK (com.talrevo.base): its toast helper, on android.widget.Toast.
package com.talrevo.base.ybuts;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.jy.cailing.ldx.appdy.MyDyApplication;

public final class ToastUtils {
    private ToastUtils() {
    }

    public static void showLong(CharSequence text) {
        Runnable show = () -> Toast.makeText(MyDyApplication.Companion.getCONTEXT(), text, Toast.LENGTH_LONG).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
