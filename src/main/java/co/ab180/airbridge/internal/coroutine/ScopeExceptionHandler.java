/*
 * Serves as the exception handler in a CoroutineScopeHolder's scope and logs any uncaught
 * coroutine exception together with that holder's tag.
 */
package co.ab180.airbridge.internal.coroutine;

import co.ab180.airbridge.internal.Logger;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class ScopeExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    private final CoroutineScopeHolder holder;

    public ScopeExceptionHandler(CoroutineContext.Key<?> key, CoroutineScopeHolder holder) {
        super(key);
        this.holder = holder;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        // The tag is read through the static accessor because the field is private to the holder.
        Logger.Companion.error(exception, "Unexpected exception emitted in " + CoroutineScopeHolder.tagOf(holder));
    }
}
