/*
 * Plays audio from a bound foreground service. startPlayback posts the notification, then picks
 * one of three play modes from the mode field and hands the URIs to a chain of MediaPlayer
 * completion listeners. Each chain plays a file a set number of times, moves to the next file, and
 * on the last file decrements pendingCount to either repeat the whole pass through
 * startPlayback(false) or wind down. Callers set the public fields and uriList or currentUri
 * before starting, and read state back through getParam and getFlag, which map fixed ids onto a20
 * and a19. The phone state listener is registered only while a file is playing.
 */
package simple1.hifdzquran.audio

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import app.quran.QuranData
import kotlin.jvm.internal.Ref
import java.io.File
import simple1.hifdzquran.R
import simple1.hifdzquran.activity.H

/** Encapsulating class for the {@link MediaPlayer} and its [PhoneStateListener], as a service. */
@Suppress("deprecation")
class A : Service() {

    /**
     * Both read the state tables a20 and a19 through getParam and getFlag, in the order that the
     * screen and the surah list use too.
     */
    private fun p(id: Int) : Int = getParam(id)
    private fun q(id: Int) : Boolean = getFlag(id)

    // getParam(n) is a20(paramOrder[n]): 0 savedPending (range repeats), 1 trackIndex, 2 repeatCount
    // (alternations), 3 trackIndex (ayah playing now), 4 mode, 5 lastIndex (surah), 6 playedCount
    // (first ayah), 7 segmentCount (plays of each ayah), 8 position (last ayah), 9 loopCount
    // (reciter), 10 volumeLevel (range start).
    private val paramOrder = intArrayOf(10, 1, 5, 1, 2, 3, 0, 4, 9, 8, 6)
    // getFlag(n) is a19(flagOrder[n]): 0 started, 1 fileMissing, 2 resumeAfterCall (auto mode),
    // 3 autoResume (no screen bound: stop when done).
    private val flagOrder = intArrayOf(2, 0, 1, 3)

    /**
     * Ids outside the table become -1, which a20 answers with 0, so getParam(11) returns 0.
     */
    fun getParam(id: Int) : Int = a20(paramOrder.getOrElse(id) { -1 })
    /**
     * Ids outside the table become -1, which a19 answers with false.
     */
    fun getFlag(id: Int) : Boolean = a19(flagOrder.getOrElse(id) { -1 })

    /**
     * At most one player is held at a time: each chain releases and nulls it when a file finishes,
     * and a player still held when a chain starts is reused instead of creating a new one.
     */
    private var player: MediaPlayer? = null
    /**
     * True from the first successful start until a run ends or stopPlayback runs.
     */
    var started = false
    /**
     * Play count for the first file in mode 1, stored by a forward playQueue and later used by
     * playUris.
     */
    private var startIndex = INITIAL_INDEX
    var resumeAfterCall = false
    var lastIndex = 0
    private var fileMissing = false
    /**
     * Set only when mode 0 or 1 starts before uriList is assigned, just before the service stops
     * itself.
     */
    var resetRequested = false

    /**
     * Uses the TelephonyManager call states: idle (0) resumes the player, ringing (1) and off-hook
     * (2) pause it. A null player makes each case a no-op.
     */
    private val callListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            when(state) {
                0 -> player?.start()
                1 -> player?.pause()
                2 -> player?.pause()
            }
            super.onCallStateChanged(state, incomingNumber)
        }
    }

    /**
     * Reset to playedCount at the start of each pass, raised when a chain moves forward and
     * lowered when mode 1 steps back.
     */
    private var trackIndex = 1
    var repeatCount = 1
    var mode = 0
    /**
     * Whole passes still to play; each finished pass lowers it, and the run ends when it reaches
     * 0.
     */
    var pendingCount = 1
    /**
     * How many times each file plays before the chain moves on, in every mode.
     */
    var segmentCount = 1
    var playedCount = INITIAL_INDEX
    lateinit var currentUri: Uri
    lateinit var uriList: List<Uri>
    var loopCount = INITIAL_INDEX
    var volumeLevel = 1
    var position = 1
    /**
     * Copy of pendingCount taken by a notifying start, so getParam(0) still reports the requested
     * pass count while pendingCount counts down.
     */
    private var savedPending = 1
    /**
     * When true, the service also stops itself after the last pass.
     */
    var autoResume = false
    private val binder = PlaybackBinder()

    /**
     * Returned on bind so clients in the same process can call the service's methods directly.
     */
    inner class PlaybackBinder : Binder() {
        fun getService(): A = this@A
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    /**
     * Each start command begins playback with the notification, so starting the service is enough
     * to promote it to the foreground and play the current mode.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startPlayback(true)
        return super.onStartCommand(intent, flags, startId)
    }

    fun isPlaying() : Boolean {
        // A null player counts as not playing.
        return if (player?.isPlaying == true) true else false
    }

    /**
     * External starts pass true. Repeat passes from the completion listeners pass false, which
     * keeps savedPending and the notification already shown.
     */
    fun startPlayback(notify: Boolean) {

        if (notify) {
            savedPending = pendingCount

            val resultIntent = Intent(this, H::class.java)
            // lastIndex travels as the "index" extra, so tapping the notification opens H for the
            // same index the notification title names.
            resultIntent.putExtra("index", p(5))

            val chan = getString(R.string.player)
            // The channel must exist before the first notification is posted on it (Android O on).
            NotificationManagerCompat.from(this).createNotificationChannel(
                    NotificationChannelCompat.Builder(chan, NotificationManagerCompat.IMPORTANCE_LOW).setName(chan).build())
            val b = NotificationCompat.Builder(this, chan)
            b.setSmallIcon(R.drawable.ic_play_arrow_24dp)
            b.setContentTitle(QuranData(this).surahName(p(5), true))
            b.setContentText(QuranData(this).surahNameInArabic(p(5)))
            b.setPriority(NotificationCompat.PRIORITY_MAX)
            
            // The stack built from H's declared parents gives Back a place to return to.
            // FLAG_UPDATE_CURRENT lets a later start replace the extras of the existing
            // PendingIntent for request code 0.
            val pendingIntent = with(TaskStackBuilder.create(this)) {
                addNextIntentWithParentStack(resultIntent)

                getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
            }
            b.setContentIntent(pendingIntent)


            val notification = b.build()
            // notify and startForeground share id 11, so the service is promoted using the
            // notification already shown instead of adding a second one.
            NotificationManagerCompat.from (this).notify(11, notification)
            startForeground(11, notification)
        }

        // Every pass, repeats included, restarts trackIndex from playedCount.
        trackIndex = p(6)

        // Mode 0 plays the list in order, 1 alternates its first two files, and 2 repeats
        // currentUri. Any other value returns without playing, and modes 0 and 1 fall through to
        // stopSelf when uriList is unset.
        when (p(4)) {
            0 -> if (::uriList.isInitialized) {
                playSequence (uriList, p(7))
                return
            }
            1 -> if (::uriList.isInitialized) {
                playQueue (uriList, segmentCount, p(2), true)
                return
            }
            2 -> {
                // currentUri is lateinit, so mode 2 before it is assigned throws
                // UninitializedPropertyAccessException.
                val uri = currentUri
                // The count lives in an IntRef so the completion listener can decrement it across
                // plays of this run.
                val counter = Ref.IntRef()
                counter.element = p(7)
                if (player == null) player =
                        MediaPlayer.create(this, uri)
                // MediaPlayer.create returns null when the file cannot be prepared. The file at
                // the URI's path is then deleted and fileMissing is set, and nothing plays.
                if (player == null) {
                    fileMissing = true
                    File(uri.path!!).delete()
                    return
                }
                player?.start()
                startCallListening()
                if (!started) started = true

                // A count of n plays the file n times. For 3, the first two completions leave 2
                // and 1 and replay from the start, and the third reaches 0. A count of 0 or less
                // never reaches 0, so the file keeps repeating.
                player?.setOnCompletionListener { mediaPlayer ->
                    if (--counter.element == 0) {
                        mediaPlayer.release()
                        player = null
                        stopCallListening()
                        // If passes remain, startPlayback(false) rereads the mode and counts
                        // without posting a new notification.
                        --pendingCount
                        if (pendingCount > 0)
                            startPlayback(false)
                        else {
                            // After the last pass the counters are cleared and the notification
                            // dropped. The service keeps running unless autoResume is set.
                            if (started) started = false
                            pendingCount = 0
                            segmentCount = 0
                            playedCount = 0
                            stopForeground(true)
                            if (q(3))
                                stopSelf()
                        }
                    } else {
                        mediaPlayer.seekTo(0)
                        mediaPlayer.start()
                        startCallListening()
                    }
                }
                return
            }
            else -> return
        }
        // No track list available: give up and stop the service
        resetRequested = true
        stopSelf()
    }

    /**
     * Plays the head of uriList playStart times, then recurses on the tail. For example, [a, b, c]
     * with 2 plays a a b b c c before the pass ends. subList gives a view of the same list rather
     * than a copy.
     */
    private fun playSequence(uriList: List<Uri>, playStart: Int) {
        val counter = Ref.IntRef()
        counter.element = playStart
        if (player == null) player = MediaPlayer.create(this, uriList[0])
        if (player == null) {
            fileMissing = true
            File(uriList[0].path!!).delete()
        } else {
            player?.start()
            startCallListening()
            if (!started) started = true
            player?.setOnCompletionListener(object :
                    MediaPlayer.OnCompletionListener {
                override fun onCompletion(mediaPlayer: MediaPlayer) {
                    if (--counter.element == 0) {
                        mediaPlayer.release()
                        player = null
                        stopCallListening()
                        if (uriList.size > 1) {
                            ++trackIndex
                            playSequence(uriList.subList (1, uriList.size), playStart)
                        } else {
                            --pendingCount
                            if (pendingCount > 0)
                                startPlayback(false)
                            else {
                                if (started) started = false
                                pendingCount = 0
                                segmentCount = 0
                                playedCount = 0
                                stopForeground(true)
                                if (q(3))
                                    stopSelf()
                            }
                        }
                    } else {
                        mediaPlayer.seekTo(0)
                        mediaPlayer.start()
                        startCallListening()
                    }
                }
            })
        }
    }

    /**
     * Alternates the first two entries of uriList. A forward call plays uriList[0] and stores
     * startIndex; a backward call plays uriList[1]; both play playStart times. With segmentCount 2
     * and repeatCount 3 the order is a a, b b, a a a (playUris), a a, b b, and so on. Entries past
     * index 1 never play, and because the list is passed on unchanged, two or more entries keep
     * cycling until stopPlayback.
     */
    private fun playQueue(uriList: List<Uri>, playStart: Int, startIndex: Int, forward: Boolean) {
        val counter = Ref.IntRef()
        counter.element = playStart
        // Only forward calls store the count; playUris later passes it back in.
        if (forward) this.startIndex = startIndex
        if (player == null) player = if (forward)
            MediaPlayer.create(this, uriList[0]) else
            MediaPlayer.create(this, uriList[1])
        if (player == null) {
            if (forward) {
                fileMissing = true
                File (uriList[0].path!!).delete()
            } else {
                fileMissing = true
                File (uriList[1].path!!).delete()
            }
        } else {
            player?.start()
            startCallListening()
            if (!started) started = true
            player?.setOnCompletionListener(object :
                    MediaPlayer.OnCompletionListener {
                override fun onCompletion(mediaPlayer: MediaPlayer) {
                    if (--counter.element == 0) {
                        mediaPlayer.release()
                        player = null
                        stopCallListening()
                        // A one-entry list ends the pass here after uriList[0], since the backward
                        // step would need a second entry.
                        if (uriList.size > 1) {
                            if (forward) {
                                ++trackIndex
                                playQueue(uriList, playStart, startIndex, false)
                            } else {
                                --trackIndex
                                // The backward finish hands off to playUris, passing the stored
                                // count as the number of plays for uriList[0].
                                this@A.playUris(uriList, playStart, startIndex)
                            }
                        } else {
                            --pendingCount
                            if (pendingCount > 0)
                                startPlayback(false)
                            else {
                                if (started) started = false
                                pendingCount = 0
                                segmentCount = 0
                                playedCount = 0
                                stopForeground(true)
                                if (q(3))
                                    stopSelf()
                            }
                        }
                    } else {
                        mediaPlayer.seekTo(0)
                        mediaPlayer.start()
                        startCallListening()
                    }
                }
            })
        }
    }

    /**
     * Plays uriList[0] startIndex times rather than playStart times, then returns to a forward
     * playQueue, which plays the same file playStart more times before uriList[1].
     */
    private fun playUris(uriList: List<Uri>, playStart: Int, startIndex: Int) {
        val counter = Ref.IntRef()
        counter.element = startIndex
        if (player == null) player = MediaPlayer.create(this, uriList[0])
        if (player == null) {
            fileMissing = true
            File (uriList[0].path!!).delete()
        } else {
            player?.start()
            startCallListening()
            if (!started) started = true
            player?.setOnCompletionListener(object :
                MediaPlayer.OnCompletionListener {
                override fun onCompletion(mediaPlayer: MediaPlayer) {
                    if (--counter.element == 0) {
                        mediaPlayer.release()
                        player = null
                        stopCallListening()
                        if (uriList.size > 1) {
                            ++trackIndex
                            playQueue (uriList, playStart, this@A.startIndex, true)
                        } else {
                            --pendingCount
                            if (pendingCount > 0)
                                startPlayback(false)
                            else {
                                if (started) started = false
                                pendingCount = 0
                                segmentCount = 0
                                playedCount = 0
                                stopForeground(true)
                                if (q(3))
                                    stopSelf()
                            }
                        }
                    } else {
                        mediaPlayer.seekTo(0)
                        mediaPlayer.start()
                        startCallListening()
                    }
                }
            })
        }
    }

    /**
     * Halts whichever chain is active. The released player fires no more completions to continue
     * it, the counters return to INITIAL_INDEX, and the call listener and notification are
     * removed. The service itself is not stopped, and mode and the URI fields keep their values.
     */
    fun stopPlayback() {
        started = false
        player?.stop()
        player?.release()
        player = null
        (getSystemService(Context.TELEPHONY_SERVICE)
                as TelephonyManager?)!!.listen(callListener, PhoneStateListener.LISTEN_NONE)
        pendingCount = INITIAL_INDEX
        segmentCount = INITIAL_INDEX
        playedCount = INITIAL_INDEX
        stopForeground(true)
    }

    /**
     * Renewed on every play or replay and removed when each file finishes, so call events only
     * reach the player while a file is running.
     */
    private fun startCallListening() {
        (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)!!
                .listen(callListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    private fun stopCallListening() {
        (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)!!
                .listen(callListener, PhoneStateListener.LISTEN_NONE)
    }

    /**
     * Value the pass, segment and played counters take at creation and after stopPlayback.
     */
    companion object {
        const val INITIAL_INDEX = 0
    }

    /** Returns the boolean state selected by [index]. */
    private fun a19 (index: Int) : Boolean = when (index) {
        0 -> fileMissing
        1 -> resumeAfterCall
        2 -> started
        3 -> autoResume
        else -> false
    }

    /** Returns the integer state selected by [index]. */
    @Suppress("LiftReturnOrAssignment")
    private fun a20 (index: Int) : Int {
        when (index) {
            0 -> return playedCount
            1 -> return trackIndex
            2 -> return mode
            3 -> return lastIndex
            4 -> return segmentCount
            5 -> return repeatCount
            6 -> return volumeLevel
            7 -> return startIndex
            8 -> return loopCount
            9 -> return position
            10 -> return savedPending
            else -> return 0
        }
    }
}
