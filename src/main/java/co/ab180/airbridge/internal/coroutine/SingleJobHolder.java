package co.ab180.airbridge.internal.coroutine;

import kotlinx.coroutines.f0_2;
import kotlinx.coroutines.k1_2;

import n2.w_2;

import q2.d_2;

import x2.p_2;

public final class SingleJobHolder extends CoroutineScopeHolder {
    private k1_2 job;

    public SingleJobHolder(String tag) {
        super(tag);
    }

    @Override
    public k1_2 launch(p_2<? super f0_2, ? super d_2<? super w_2>, ?> block) {
        if (isJobActive()) {
            return job;
        }
        job = super.launch(block);
        return job;
    }

    public final void cancelJob() {
        if (job != null) {
            k1_2.a_2.a(job, null, 1, null);
        }
        job = null;
    }

    public final boolean isJobActive() {
        return job != null && job.isActive();
    }

    @Override
    public void cancel() {
        cancelJob();
        super.cancel();
    }

}
