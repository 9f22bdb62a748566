package app.player;

import androidx.lifecycle.MutableLiveData;

public final class BoolLiveDataFactory extends kotlin.jvm.internal.Lambda<MutableLiveData<Boolean>> implements kotlin.jvm.functions.Function0<MutableLiveData<Boolean>> {
    public static final BoolLiveDataFactory INSTANCE = new BoolLiveDataFactory();
    public BoolLiveDataFactory() {
        super(0);
    }

    @Override
    public final MutableLiveData<Boolean> invoke() {
        // Returns a fresh holder per call; the singleton keeps no state.
        return new MutableLiveData<Boolean>();
    }
}
