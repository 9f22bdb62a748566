package app.player;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class PlayerViewModel extends ViewModel {
    public final kotlin.Lazy lazyPosition = kotlin.LazyKt.lazy(IntLiveDataFactory.INSTANCE);
    public final kotlin.Lazy lazyPlaying = kotlin.LazyKt.lazy(BoolLiveDataFactory.INSTANCE);

    /**
     * The constructor passes false to the playing holder before any caller can read it.
     */
    public PlayerViewModel() {
        getPlaying().setValue(false);
    }

    public final MutableLiveData<Integer> getPosition() {
        return (MutableLiveData) this.lazyPosition.getValue();
    }

    public final MutableLiveData<Boolean> getPlaying() {
        return (MutableLiveData) this.lazyPlaying.getValue();
    }
}
