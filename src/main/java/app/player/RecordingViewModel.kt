/*
 * Holds the state for recording audio and the elapsed-time display, and survives configuration
 * changes. The state, hours, minutes and seconds LiveData start at zero in init. startTicker
 * resets the counters and launches a one-second loop in viewModelScope. stopRecording and
 * onCleared clear isCounting, and the loop ends when it next checks that flag. stopRecording also
 * stops and frees any active MediaRecorder and sets state to 2. onCleared also frees the
 * MediaPlayer.
 */
package app.player

import android.media.MediaPlayer
import android.media.MediaRecorder
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RecordingViewModel : ViewModel() {
    /**
     * Starts at 0, and stopRecording sets it to 2.
     */
    val state : MutableLiveData<Int> by lazy { MutableLiveData() }
    val hours : MutableLiveData<Int> by lazy { MutableLiveData() }
    val minutes : MutableLiveData<Int> by lazy { MutableLiveData() }
    val seconds : MutableLiveData<Int> by lazy { MutableLiveData() }
    var checked : BooleanArray? = null
    var recorder : MediaRecorder? = null
    var isCounting = false
    var fileName = ""
    var player : MediaPlayer? = null

    init {
        state.value = 0
        seconds.value = 0
        minutes.value = 0
        hours.value = 0
    }

    /**
     * The ticker coroutine is also cancelled here, because viewModelScope is cancelled when the
     * ViewModel is cleared.
     */
    override fun onCleared() {
        stopRecording()
        isCounting = false
        player?.release()
        player = null
    }

    /**
     * The very array the verse adapter highlights and its taps flip, not a copy.
     */
    fun snapshotSelection(): BooleanArray = checked!!

    /**
     * A recorder must be stopped before it is released. After this the field is null, so a second
     * call skips straight to the flag and state updates.
     */
    fun stopRecording() {
        recorder?.apply {
            stop()
            release()
        }
        recorder = null
        isCounting = false
        // 2 marks a finished recording
        state.value = 2
    }

    /**
     * Each pass waits one second and then adds a second, carrying into minutes at 60 and into
     * hours at 60 minutes. For example, after 3600 ticks the display reads 1:00:00.
     */
    fun startTicker() {
        seconds.value = 0
        minutes.value = 0
        hours.value = 0
        isCounting = true
        viewModelScope.launch {
            if (!isCounting) return@launch
            delay(1000)
            while (true) {
                seconds.value = seconds.value?.plus(1)
                if (seconds.value == 60) {
                    seconds.value = 0
                    minutes.value = minutes.value?.plus(1)
                    if (minutes.value == 60) {
                        minutes.value = 0
                        hours.value = hours.value?.plus(1)
                    }
                }
                // The flag is checked only after the increment, so the loop ends at most one tick
                // after isCounting turns false.
                if (!isCounting) break
                delay(1000)
            }
        }
    }
}
