package co.ab180.airbridge.internal.coroutine;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.f0_2;
import kotlinx.coroutines.g0_2;
import kotlinx.coroutines.k1_2;

import n2.w_2;

import q2.d_2;

import x2.p_2;

public class CoroutineScopeHolder {
    private final String tag;
    private f0_2 scope;

    public CoroutineScopeHolder(String tag) {
        this.tag = tag;
    }

    public static final String tagOf(CoroutineScopeHolder holder) {
        return holder.tag;
    }

    protected final f0_2 getOrCreateScope() {
        if (scope == null) {
            scope = g0_2.a(new ScopeExceptionHandler(CoroutineExceptionHandler.Key, this));
        }
        return scope;
    }

    public k1_2 launch(p_2<? super f0_2, ? super d_2<? super w_2>, ?> block) {
        return BuildersKt.b(getOrCreateScope(), null, null, block, 3, null);
    }

    public void cancel() {
        if (scope != null) {
            g0_2.c(scope, null, 1, null);
        }
        scope = null;
    }
}
