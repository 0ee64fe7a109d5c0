/*
 * A Consumer of Throwable, the shape RxJavaPlugins.setErrorHandler takes; accept logs with the
 * stack trace and never rethrows.
 */
package com.app.base.common.ext.handler;

import android.util.Log;

import io.reactivex.functions.Consumer;

/**
 * The app's global error handler: logs every error RxJava could not deliver.
 */
public class GlobalHandler implements Consumer<Throwable> {
    @Override
    public void accept(Throwable throwable) {
        Log.e("GlobalHandler", "unhandled error", throwable);
    }
}
