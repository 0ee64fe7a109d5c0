package com.app.base.common.ext.handler;

import android.util.Log;

import java.util.function.Consumer;

/**
 * The app's global error handler: logs every error the reactive library could not deliver.
 */
public class GlobalHandler implements Consumer<Throwable> {
    @Override
    public void accept(Throwable throwable) {
        Log.e("GlobalHandler", "unhandled error", throwable);
    }
}
