/*
 * Holds one coroutine scope, created lazily, whose only configured element is a
 * ScopeExceptionHandler, so uncaught failures in launched coroutines are logged under this
 * holder's tag. launch creates the scope on first use. cancel cancels the scope and clears it, so
 * the next launch builds a fresh one.
 */
package co.ab180.airbridge.internal.coroutine;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Job;

public class CoroutineScopeHolder {
    private final String tag;
    private CoroutineScope scope;

    public CoroutineScopeHolder(String tag) {
        this.tag = tag;
    }

    public static final String tagOf(CoroutineScopeHolder holder) {
        return holder.tag;
    }

    protected final CoroutineScope getOrCreateScope() {
        if (scope == null) {
            scope = CoroutineScopeKt.CoroutineScope(new ScopeExceptionHandler(CoroutineExceptionHandler.Key, this));
        }
        return scope;
    }

    public Job launch(Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ?> block) {
        // The nulls and mask 3 leave the context and start mode at their defaults.
        return BuildersKt.launch$default(getOrCreateScope(), null, null, block, 3, null);
    }

    public void cancel() {
        if (scope != null) {
            CoroutineScopeKt.cancel$default(scope, null, 1, null);
        }
        scope = null;
    }
}
