package app.player;

import e.m.q;
import e.m.u;

public final class PlayerViewModel extends u {
    public final i.c_2 position = f.b.a.c.a.N0(IntLiveDataFactory.INSTANCE);
    public final i.c_2 playing = f.b.a.c.a.N0(BoolLiveDataFactory.INSTANCE);

    /**
     * The constructor passes false to the playing holder before any caller can read it.
     */
    public PlayerViewModel() {
        getPlaying().i(false);
    }

    public final q<Integer> getPosition() {
        return (q) this.position.getValue();
    }

    public final q<Boolean> getPlaying() {
        return (q) this.playing.getValue();
    }
}
