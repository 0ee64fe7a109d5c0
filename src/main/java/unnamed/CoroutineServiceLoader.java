/*
 * Hands callers a one-element iterator per service type, building new provider instances on every
 * call, and turns any construction failure into ServiceConfigurationError, the error ServiceLoader
 * iterators raise.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;
import kotlinx.coroutines.android.AndroidDispatcherFactory;

// Fixed service lists handed out in place of a ServiceLoader lookup.
public final class CoroutineServiceLoader {

    /**
     * The raw Iterator yields exactly one AndroidDispatcherFactory.
     */
    public static Iterator loadMainDispatcherFactories() {
        try {
            return Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()}).iterator();
        } catch (Throwable err) {
            // The original throwable is kept as the cause; the message is null when err carries
            // none.
            throw new ServiceConfigurationError(err.getMessage(), err);
        }
    }

    /**
     * The raw Iterator yields exactly one AndroidExceptionPreHandler.
     */
    public static Iterator loadExceptionHandlers() {
        try {
            return Arrays.asList(new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()}).iterator();
        } catch (Throwable err) {
            throw new ServiceConfigurationError(err.getMessage(), err);
        }
    }
}
