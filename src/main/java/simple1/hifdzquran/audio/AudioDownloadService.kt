package simple1.hifdzquran.audio

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.android.gms.tasks.Tasks
import com.google.firebase.storage.FirebaseStorage
import java.io.File
import java.net.URL
import java.util.concurrent.Executors

/**
 * The download service. x0 0 downloads a whole surah (x1 reciter, x2 zero-based surah, x3 ayah
 * count), 1 one ayah (x3 its number), 2 copies the URL x1 to the file path x2.
 */
class AudioDownloadService : Service() {
    // One worker: requests finish in the order they came, so the last stopSelf(startId) stops it.
    private val worker = Executors.newSingleThreadExecutor()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        val kind = intent.getIntExtra("x0", 0)
        if (kind == 2) {
            val url = intent.getStringExtra("x1")
            val path = intent.getStringExtra("x2")
            worker.execute {
                try {
                    copy(URL(url), File(path))
                } catch (e: Exception) {
                }
                stopSelf(startId)
            }
        } else {
            val reciter = intent.getIntExtra("x1", 0)
            val surah = intent.getIntExtra("x2", 0) + 1
            val last = intent.getIntExtra("x3", 1)
            val ayahs = if (kind == 0) 1..last else last..last
            val dir = getExternalFilesDir("/audio/$reciter/$surah")
            worker.execute {
                // The first object that cannot be had stops the rest.
                try {
                    val root = FirebaseStorage.getInstance().getReference()
                    for (i in ayahs) {
                        val uri = Tasks.await(root.child("audio/$reciter/$surah/$i.mp3").getDownloadUrl())
                        copy(URL(uri.toString()), File(dir, "$i.mp3"))
                    }
                } catch (e: Exception) {
                }
                stopSelf(startId)
            }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        worker.shutdown()
        super.onDestroy()
    }

    private fun copy(url: URL, file: File) {
        file.parentFile?.mkdirs()
        url.openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
    }
}
