/*
 * Supplies a new MutableLiveData<Boolean> with no value set on each invoke. PlayerViewModel passes
 * the shared INSTANCE to LazyKt.lazy, which calls it once.
 */
package app.player;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class BoolLiveDataFactory extends Lambda<MutableLiveData<Boolean>> implements Function0<MutableLiveData<Boolean>> {
    public static final BoolLiveDataFactory INSTANCE = new BoolLiveDataFactory();
    public BoolLiveDataFactory() {
        // Arity 0 matches Function0, which takes no arguments.
        super(0);
    }

    @Override
    public final MutableLiveData<Boolean> invoke() {
        return new MutableLiveData<Boolean>();
    }
}
