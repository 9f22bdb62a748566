/*
 * A ViewModel used as a plain holder for playback position, a pause flag, played and queued ayah
 * lists and a repository. It has no methods, so callers read and write the public fields directly.
 */
package app.player;

import app.quran.ReviewRepository;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

/**
 * Container that keeps state on the current playback settings.
 */
public final class PlaybackState extends ViewModel {
    public int ayah;
    public int surah;
    public boolean isPaused;
    public int isPlaying;
    public final ArrayList<Integer> playedAyahs = new ArrayList<Integer>();
    public final ArrayList<Integer> queue = new ArrayList<Integer>();
    public ReviewRepository player;
}
