package app.translation;

import i.k_2;

/**
 * Action that ignores the given index.
 */
public final class NoOpIndexAction extends i.p.b.e_2 implements i.p.a.b_2<Integer, k_2> {
    public static final NoOpIndexAction INSTANCE = new NoOpIndexAction();
    public NoOpIndexAction() {
        super(1);
    }

    @Override
    public k_2 d(Integer value) {
        // Unboxing still runs, so a null index throws rather than being ignored.
        value.intValue();
        return k_2.a;
    }
}
