package kotlinx.coroutines;

/**
 * Thin entry points that pass every argument unchanged to h_2 or g_2 and return their result.
 * Nothing is checked or adapted here.
 */
public final class BuildersKt {

    public static final k1_2 a(f0_2 scope, q2.g_2 context, i0_2 start,
                               x2.p_2<? super f0_2, ? super q2.d_2<? super n2.w_2>, ? extends Object> block) {
        return h_2.a(scope, context, start, block);
    }

    /**
     * Same as a, but the extra mask and obj arguments are passed through as given.
     */
    public static k1_2 b(f0_2 scope, q2.g_2 context, i0_2 start, x2.p_2 block, int mask, Object obj) {
        return h_2.b(scope, context, start, block, mask, obj);
    }

    public static final <T> T c(q2.g_2 context,
                                x2.p_2<? super f0_2, ? super q2.d_2<? super T>, ? extends Object> block) {
        return g_2.a(context, block);
    }

    public static Object d(q2.g_2 context, x2.p_2 block, int mask, Object obj) {
        return g_2.b(context, block, mask, obj);
    }

    public static final <T> Object e(q2.g_2 context,
                                     x2.p_2<? super f0_2, ? super q2.d_2<? super T>, ? extends Object> block,
                                     q2.d_2<? super T> continuation) {
        return h_2.c(context, block, continuation);
    }
}
