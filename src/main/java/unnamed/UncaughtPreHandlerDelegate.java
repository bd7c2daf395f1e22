/*
 * Coroutine exception handler that, only below Android P, forwards an uncaught exception to the
 * pre-handler that Thread returns through a reflective getter. The getter is looked up on first
 * use and cached in preHandler, whose initial value of this marks that no lookup has run yet. On P
 * and later it does nothing.
 */
package unnamed;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class UncaughtPreHandlerDelegate extends AbstractCoroutineContextElement implements ExceptionHandler {

    // Holds this until the lookup has run, then the looked-up method (or null).
    private volatile Object preHandler = this;

    public UncaughtPreHandlerDelegate() {
        super(ContextKeys.exceptionHandlerKey);
    }

    @Override
    public final void handleUncaughtException(CoroutineContext context, Throwable exception) throws IllegalAccessException, InvocationTargetException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Object cached = this.preHandler;
            Object result = null;
            Method preHandlerGetter;
            if (cached != this) {
                preHandlerGetter = (Method) cached;
            } else {
                Method lookedUp = null;
                try {
                    lookedUp = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
                    // Only a public static getter is kept, because it is invoked below with a null
                    // receiver.
                    if (!Modifier.isPublic(lookedUp.getModifiers()) || !Modifier.isStatic(lookedUp.getModifiers())) {
                        lookedUp = null;
                    }
                } catch (Throwable ignored) {
                    lookedUp = null;
                }
                // The result replaces the sentinel even when it is null, so a failed lookup is not
                // repeated on later calls.
                this.preHandler = lookedUp;
                preHandlerGetter = lookedUp;
            }
            if (preHandlerGetter != null) {
                result = preHandlerGetter.invoke(null, new Object[0]);
            }
            // A return value that is not a handler, null included, means nothing is forwarded.
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = result instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler) result : null;
            if (uncaughtExceptionHandler != null) {
                uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}
