/*
 * Serves as a static facade for the coroutine builders. launch starts a coroutine in a scope and
 * returns its Job, and runBlocking holds the calling thread until its block ends. withContext runs
 * a block in another context for a suspended caller.
 */
package kotlinx.coroutines;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/**
 * Thin entry points that pass every argument unchanged to BuildersKt__Builders_commonKt or
 * BuildersKt__BuildersKt and return their result. Nothing is checked or adapted here.
 */
public final class BuildersKt {

    public static final Job launch(CoroutineScope scope, CoroutineContext context, CoroutineStart start,
                                   Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ? extends Object> block) {
        // The returned Job is the one the delegate creates; cancelling it cancels the coroutine.
        return BuildersKt__Builders_commonKt.launch(scope, context, start, block);
    }

    /**
     * Same as launch, but the extra mask and obj arguments are passed through as given.
     */
    public static Job launch$default(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block, int mask, Object obj) {
        return BuildersKt__Builders_commonKt.launch$default(scope, context, start, block, mask, obj);
    }

    public static final <T> T runBlocking(CoroutineContext context,
                                          Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> block) {
        // Blocks the calling thread until the block finishes, then returns its value.
        return BuildersKt__BuildersKt.runBlocking(context, block);
    }

    public static Object runBlocking$default(CoroutineContext context, Function2 block, int mask, Object obj) {
        return BuildersKt__BuildersKt.runBlocking$default(context, block, mask, obj);
    }

    public static final <T> Object withContext(CoroutineContext context,
                                               Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> block,
                                               Continuation<? super T> continuation) {
        // The caller's continuation goes along unchanged, so the delegate decides when and how the
        // caller resumes.
        return BuildersKt__Builders_commonKt.withContext(context, block, continuation);
    }
}
