/*
 * A one-argument Kotlin function that unboxes the given Integer and returns Unit, with no other
 * effect; the single INSTANCE can be shared.
 */
package app.translation;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Action that ignores the given index.
 */
public final class NoOpIndexAction extends Lambda<Unit> implements Function1<Integer, Unit> {
    public static final NoOpIndexAction INSTANCE = new NoOpIndexAction();
    public NoOpIndexAction() {
        super(1);
    }

    @Override
    public Unit invoke(Integer value) {
        // Unboxing means a null argument throws NullPointerException.
        value.intValue();
        return Unit.INSTANCE;
    }
}
