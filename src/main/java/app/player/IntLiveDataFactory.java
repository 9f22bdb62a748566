package app.player;

import e.m.q;

/**
 * Creates the position LiveData of [PlayerViewModel].
 */
public final class IntLiveDataFactory extends i.p.b.e_2 implements i.p.a.a<q<Integer>> {
    public static final IntLiveDataFactory INSTANCE = new IntLiveDataFactory();
    public IntLiveDataFactory() {
        super(0);
    }

    @Override
    public final q<Integer> a() {
        // Each call returns a fresh holder; the shared INSTANCE itself keeps no state.
        return new q<Integer>();
    }
}
