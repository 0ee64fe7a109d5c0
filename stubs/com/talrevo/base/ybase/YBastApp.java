// Stands in for the ad/attribution SDK (com.talrevo.base): holds the application it was started with.
package com.talrevo.base.ybase;

import android.app.Application;

public final class YBastApp {
    public static Application yApp;

    private YBastApp() {
    }

    public static void initApp(Application app) {
        yApp = app;
    }
}
