package kotlinx.coroutines;

/**
 * Forwards each call unchanged to p1 with the same arguments.
 */
public final class JobKt {

    public static final u_2 a(k1_2 job) {
        return p1.a(job);
    }

    public static u_2 b(k1_2 job, int mask, Object obj) {
        return p1.b(job, mask, obj);
    }

    public static final t0_2 c(k1_2 job, t0_2 handle) {
        return p1.c(job, handle);
    }

}
