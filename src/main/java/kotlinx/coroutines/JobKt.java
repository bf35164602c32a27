/*
 * Passes each call straight to the matching JobKt__JobKt method with the same arguments and
 * returns its result unchanged, so callers reach those job helpers through one class.
 */
package kotlinx.coroutines;

/**
 * Forwards each call unchanged to JobKt__JobKt with the same arguments.
 */
public final class JobKt {

    public static final CompletableJob Job(Job job) {
        return JobKt__JobKt.Job(job);
    }

    public static CompletableJob Job$default(Job job, int mask, Object obj) {
        return JobKt__JobKt.Job$default(job, mask, obj);
    }

    public static final DisposableHandle disposeOnCompletion(Job job, DisposableHandle handle) {
        return JobKt__JobKt.disposeOnCompletion(job, handle);
    }

}
