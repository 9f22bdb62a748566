/*
 * When a MediaPlayer reports completion, sets the recording view model's state LiveData to 4 and
 * turns its counting off, in that order.
 */
package app.player;

import android.media.MediaPlayer;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final RecordingViewModel viewModel;

    public PlaybackCompletionListener(RecordingViewModel viewModel, String path) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        this.viewModel.getState().setValue(4);
        this.viewModel.setCounting(false);
    }
}
