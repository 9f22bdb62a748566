/*
 * Keeps the player's position and playing flag as LiveData, each built by a factory singleton on
 * the first getter call rather than at construction.
 */
package app.player;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class PlayerViewModel extends ViewModel {
    public final Lazy<MutableLiveData<Integer>> lazyPosition = LazyKt.lazy(IntLiveDataFactory.INSTANCE);
    public final Lazy<MutableLiveData<Boolean>> lazyPlaying = LazyKt.lazy(BoolLiveDataFactory.INSTANCE);

    public PlayerViewModel() {
        // Forces the playing LiveData into existence and seeds it with false; position stays unset
        // until something writes it.
        getPlaying().setValue(false);
    }

    public final MutableLiveData<Integer> getPosition() {
        return this.lazyPosition.getValue();
    }

    public final MutableLiveData<Boolean> getPlaying() {
        return this.lazyPlaying.getValue();
    }
}
