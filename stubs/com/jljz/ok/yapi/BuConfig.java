// Stand-in for com.jljz.ok.yapi.BuConfig, the "ok" utility library's configuration (a debug switch).
package com.jljz.ok.yapi;

public final class BuConfig {
    public final boolean debug;

    public BuConfig(boolean debug) {
        this.debug = debug;
    }
}
