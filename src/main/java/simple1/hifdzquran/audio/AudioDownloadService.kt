package simple1.hifdzquran.audio

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.android.gms.tasks.Tasks
import com.google.firebase.storage.FirebaseStorage
import java.io.File
import java.net.URL
import java.util.concurrent.Executors
import simple1.hifdzquran.R

/**
 * The download service. x0 0 downloads a whole surah (x1 reciter, x2 zero-based surah, x3 ayah
 * count), 1 one ayah (x3 its number), 2 copies the URL x1 to the file path x2 (x3 may carry the
 * notification's title).
 */
class AudioDownloadService : Service() {
    // One worker: requests finish in the order they came, so the last stopSelf(startId) stops it.
    private val worker = Executors.newSingleThreadExecutor()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        val kind = intent.getIntExtra("x0", 0)
        val title = (if (kind == 2) intent.getStringExtra("x3") else null) ?: getString(R.string.down)
        if (kind == 2) {
            val url = intent.getStringExtra("x1")
            val path = intent.getStringExtra("x2")
            download(startId, title) {
                copy(URL(url), File(path))
            }
        } else {
            val reciter = intent.getIntExtra("x1", 0)
            val surah = intent.getIntExtra("x2", 0) + 1
            val last = intent.getIntExtra("x3", 1)
            val ayahs = if (kind == 0) 1..last else last..last
            val dir = getExternalFilesDir("/audio/$reciter/$surah")
            // The first object that cannot be had stops the rest.
            download(startId, title) {
                val root = FirebaseStorage.getInstance().getReference()
                for (i in ayahs) {
                    val uri = Tasks.await(root.child("audio/$reciter/$surah/$i.mp3").getDownloadUrl())
                    copy(URL(uri.toString()), File(dir, "$i.mp3"))
                }
            }
        }
        return START_NOT_STICKY
    }

    /**
     * Runs one request on the worker under the one notification: removed when the work is done,
     * left saying down_fail when it fails.
     */
    private fun download(startId: Int, title: String, work: () -> Unit) {
        val chan = getString(R.string.down)
        val manager = NotificationManagerCompat.from(this)
        // The channel must exist before the first notification is posted on it (Android O on).
        manager.createNotificationChannel(
                NotificationChannelCompat.Builder(chan, NotificationManagerCompat.IMPORTANCE_LOW).setName(chan).build())
        val b = NotificationCompat.Builder(this, chan)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
        worker.execute {
            manager.notify(NOTIFICATION_ID, b.build())
            try {
                work()
                manager.cancel(NOTIFICATION_ID)
            } catch (e: Exception) {
                manager.notify(NOTIFICATION_ID, b.setContentText(getString(R.string.down_fail)).build())
            }
            stopSelf(startId)
        }
    }

    override fun onDestroy() {
        worker.shutdown()
        super.onDestroy()
    }

    private fun copy(url: URL, file: File) {
        file.parentFile?.mkdirs()
        url.openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
    }

    companion object {
        // A's playback notification is 11.
        private const val NOTIFICATION_ID = 12
    }
}
