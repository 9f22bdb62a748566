package app.player;

import e.m.q;

public final class BoolLiveDataFactory extends i.p.b.e_2 implements i.p.a.a<q<Boolean>> {
    public static final BoolLiveDataFactory INSTANCE = new BoolLiveDataFactory();
    public BoolLiveDataFactory() {
        super(0);
    }

    @Override
    public final q<Boolean> a() {
        // Returns a fresh holder per call; the singleton keeps no state.
        return new q<Boolean>();
    }
}
