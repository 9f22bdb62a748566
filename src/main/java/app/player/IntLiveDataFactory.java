/*
 * Builds the position LiveData for PlayerViewModel as a zero-argument Kotlin function. Each invoke
 * returns a fresh MutableLiveData<Integer> holding no value; the lazy delegate calls it once, on
 * the first getPosition().
 */
package app.player;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Creates the position LiveData of [PlayerViewModel].
 */
public final class IntLiveDataFactory extends Lambda<MutableLiveData<Integer>> implements Function0<MutableLiveData<Integer>> {
    public static final IntLiveDataFactory INSTANCE = new IntLiveDataFactory();
    public IntLiveDataFactory() {
        super(0);
    }

    @Override
    public final MutableLiveData<Integer> invoke() {
        return new MutableLiveData<Integer>();
    }
}
