package app.player;

import app.quran.ReviewRepository;

import e.m.u;

import java.util.ArrayList;

/**
 * Container that keeps state on the current playback settings.
 */
public final class PlaybackState extends u {
    public int ayah;
    public int surah;
    public boolean isPlaying;
    public int index;
    /**
     * Both lists are final, so callers must clear and refill them rather than replace them.
     */
    public final ArrayList<Integer> playedAyahs = new ArrayList<Integer>();
    public final ArrayList<Integer> queue = new ArrayList<Integer>();
    public ReviewRepository player;
}
