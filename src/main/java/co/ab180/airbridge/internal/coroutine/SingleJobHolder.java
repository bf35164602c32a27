/*
 * Restricts a holder to at most one running job. Launching while the current job is active returns
 * that job, and the new block is never run.
 */
package co.ab180.airbridge.internal.coroutine;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

public final class SingleJobHolder extends CoroutineScopeHolder {
    private Job job;

    public SingleJobHolder(String tag) {
        super(tag);
    }

    @Override
    public Job launch(Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ?> block) {
        if (isJobActive()) {
            return job;
        }
        job = super.launch(block);
        return job;
    }

    public final void cancelJob() {
        if (job != null) {
            Job.DefaultImpls.cancel$default(job, null, 1, null);
        }
        job = null;
    }

    public final boolean isJobActive() {
        return job != null && job.isActive();
    }

    @Override
    public void cancel() {
        // The tracked job is cancelled and forgotten before the scope itself is cancelled and
        // dropped.
        cancelJob();
        super.cancel();
    }

}
