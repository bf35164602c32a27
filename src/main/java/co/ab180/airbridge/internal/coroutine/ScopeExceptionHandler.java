package co.ab180.airbridge.internal.coroutine;

import co.ab180.airbridge.internal.Logger;

import kotlinx.coroutines.CoroutineExceptionHandler;

import q2.a_2;
import q2.g_2;

public final class ScopeExceptionHandler extends a_2 implements CoroutineExceptionHandler {
    private final CoroutineScopeHolder holder;

    public ScopeExceptionHandler(g_2.c_2 key, CoroutineScopeHolder holder) {
        super(key);
        this.holder = holder;
    }

    @Override
    public void handleException(g_2 context, Throwable exception) {
        Logger.Companion.error(exception, "Unexpected exception emitted in " + CoroutineScopeHolder.tagOf(holder));
    }
}
