// Stand-in for an obfuscated outside helper (a reactive library's plugin hook, like RxJavaPlugins.setErrorHandler): keeps the global error handler.
package uacd9.uab8a.uaccb.uaccb.uaccb.uac6a;

import java.util.function.Consumer;

public final class uab8a_2 {
    private static volatile Consumer<? super Throwable> errorHandler;

    private uab8a_2() {
    }

    public static void 격(Consumer<? super Throwable> handler) {
        errorHandler = handler;
    }
}
