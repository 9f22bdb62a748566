/*
 * Records a spoken recitation of a verse range, plays it back beside the verse list and saves it
 * as a review, or replays an earlier review. The range and mode come from intent extras read in
 * onCreate. A five-step state in RecordingViewModel (0 ready, 1 recording, 2 recorded, 3
 * replaying, 4 finished) selects what the single button does on each click. StateObserver redraws
 * the screen whenever that state or the timer values change. Recording only starts after
 * verifyPermission confirms RECORD_AUDIO, and the finished step stores a Review row through Room
 * before closing.
 */
package simple1.hifdzquran.activity

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import app.player.PlaybackCompletionListener
import app.player.RecordingViewModel
import app.quran.InsertReviewCallable
import app.quran.QuranData
import app.quran.Review
import app.quran.ReviewDaoImpl
import app.quran.ReviewRepository
import app.quran.SingleIntQuery
import app.quran.adapter.VerseAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import simple1.hifdzquran.R
import simple1.hifdzquran.dat.MainDb
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class Rv : AppCompatActivity() {

  /**
   * Set in onCreate; its dao is cast to ReviewDaoImpl so the count query and the insert can run
   * through CoroutinesRoom.
   */
  lateinit var repository: ReviewRepository
  /**
   * Request code sent with every permission request made here and by RationaleDialogListener.
   */
  val permissionRequestCode = 200
  /**
   * The range bounds come from the fs, fa, ts and ta extras; both ends are inclusive, and surah
   * numbers index QuranData.ayahCounts directly.
   */
  private var startSurah = 0
  private var endSurah = 0
  private var startAyah = 0
  private var endAyah = 0
  /**
   * True when making a new recording (md extra, default true) and false when replaying a saved
   * review; StateObserver reads it to pick labels.
   */
  var reviewMode = true
  /**
   * Read from the theme's changeableCardColor attribute in onCreate and handed to every
   * VerseAdapter.
   */
  private var cardColorRes = R.color.white
  lateinit var viewModel: RecordingViewModel
  val permissions = arrayOf(Manifest.permission.RECORD_AUDIO)
  /**
   * Only initialised in replay mode, from the ic extra.
   */
  private lateinit var selectedAyahs: BooleanArray

  private fun getRecordingPath(fileName: String): String {
    return File(getExternalFilesDir("/recording"), fileName).absolutePath
  }

  /**
   * Shows the verse list and attaches a fresh VerseAdapter. In review mode the item count is the
   * number of ayahs in the range. Within one surah it is endAyah - startAyah + 1, so 5 to 9 gives
   * 5. Across surahs it adds the tail of the first surah, every whole surah between and the head
   * of the last. For example, if the first surah has 10 ayahs and the range runs from 8 to ayah 3
   * two surahs later, with a 6-ayah surah between, the count is 10 - 8 + 1 + 3 + 6 = 12. In replay
   * mode the saved selection is shown with a no-op click handler.
   */
  fun populateReviewList() {
    findViewById<RecyclerView>(R.id.rv_rev).visibility = View.VISIBLE
    if (reviewMode) {
      val range = if (startSurah == endSurah)
        endAyah - startAyah + 1
      else {
        val qd = QuranData(this)
        var res = qd.ayahCounts[startSurah] - startAyah + 1 + endAyah
        val diff = endSurah - startSurah
        if (diff > 1) {
          for (i in 1 until diff) {
            res += qd.ayahCounts[startSurah + i]
          }
        }
        res
      }
      // The checked array is created only once and lives in the view model, so ticks outlast
      // activity recreation; a tap flips the flag at that position.
      if (viewModel.checked == null) viewModel.checked = BooleanArray(range)
      findViewById<RecyclerView>(R.id.rv_rev).adapter =
          VerseAdapter(range, viewModel.snapshotSelection(), true, this,
                       startSurah, startAyah, endSurah, endAyah, cardColorRes) { pos ->
            viewModel.checked!![pos] = !viewModel.checked!![pos]
          }
    } else
      findViewById<RecyclerView>(R.id.rv_rev).adapter =
          VerseAdapter(selectedAyahs.size, selectedAyahs, false, this, startSurah, startAyah,
                       endSurah, endAyah, cardColorRes) { }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // setTheme runs before setContentView so the layout inflates with the chosen theme. The card
    // colour is read straight from the Dark or Default style because the activity theme is not
    // applied yet at that point. Any other stored style falls back to Default's colour.
    val pref = getSharedPreferences(packageName + "_shr", Context.MODE_PRIVATE)
    val theme = pref.getInt("theme", R.style.Default)
    val t = obtainStyledAttributes(if (theme == R.style.Dark) R.style.Dark else R.style.Default,
                                   intArrayOf(R.attr.changeableCardColor))
    cardColorRes = t.getResourceId(0, R.color.white)
    t.recycle()
    setTheme(theme)
    setContentView(R.layout.rv)
    // Larger text for the info line and button when the default locale's display language is
    // Arabic.
    if (Locale.getDefault().displayLanguage == "العربية") {
      findViewById<TextView>(R.id.rec_info).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F)
      findViewById<Button>(R.id.btn_rec).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F)
    }
    viewModel = ViewModelProvider(this).get(RecordingViewModel::class.java)
    startSurah = intent.getIntExtra("fs", 0)
    startAyah = intent.getIntExtra("fa", 1)
    endSurah = intent.getIntExtra("ts", 0)
    endAyah = intent.getIntExtra("ta", 2)
    reviewMode = intent.getBooleanExtra("md", true)
    // In review mode the permission is only checked here, with no recording started, so the prompt
    // appears as soon as the screen opens.
    if (reviewMode) verifyPermission(false)
    else {
      val ic = intent.getStringExtra("ic")
      viewModel.fileName = intent.getStringExtra("fn")!!
      // an existing recording starts in the "recorded" state instead of "get ready"
      if (viewModel.state.value == 0) {
        viewModel.state.value = 2
      }
      // ic holds one t or f per ayah, joined by commas, in the form written by the finished step:
      // "t,f,t" becomes true, false, true. An empty string splits into one empty item, giving a
      // single false.
      if (ic != null) {
        val sep = ic.split(',')
        selectedAyahs = BooleanArray(sep.size) { sep[it] == "t" }
        // After recreation the view model already holds an array, so the saved selection only
        // seeds it the first time.
        if (viewModel.checked == null) viewModel.checked = selectedAyahs
      }
    }
    val qd = QuranData(this)
    // Shows "name : a" for one ayah, "name : a - b" within one surah, otherwise "name : a - name :
    // b".
    findViewById<TextView>(R.id.rec_range) // set text range
        .text = StringBuilder().apply {
      if (startSurah == endSurah)
        if (startAyah == endAyah) append(qd.getSurahName(startSurah, true)).append(" : ")
            .append(startAyah)
        else append(qd.getSurahName(startSurah, true)).append(" : ").append(startAyah).append(
            " - ").append(endAyah)
      else append(qd.getSurahName(startSurah, true)).append(" : ").append(startAyah).append(
          " - ").append(qd.getSurahName(endSurah, true)).append(" : ").append(endAyah)
    }
    repository = ReviewRepository(MainDb.getDatabase(this).reviewDao())
    findViewById<RecyclerView>(R.id.rv_rev).layoutManager = LinearLayoutManager(this)
    // The observer kind picks the handler: 0 for the stage, then 1, 2 and 3 for seconds, minutes
    // and hours.
    viewModel.state.observe(this, StateObserver(0, this))
    viewModel.seconds.observe(this, StateObserver(1, this))
    viewModel.minutes.observe(this, StateObserver(2, this))
    viewModel.hours.observe(this, StateObserver(3, this))
    findViewById<Button>(R.id.btn_rec).setOnClickListener {
      when (viewModel.state.value) {
        0 -> verifyPermission(true) // ready
        1 -> viewModel.stopRecording() // recording
        2 -> { // recorded
          // Clicks in the recorded stage do nothing while no file name is set.
          if (viewModel.fileName.isNotEmpty()) {
            if (File(getRecordingPath(viewModel.fileName)).isFile) {
              val fp = getRecordingPath(viewModel.fileName)
              // The timer is zeroed so it counts playback time; the prepared player is kept in the
              // view model so stage 3 can rewind it and stage 4 can release it.
              viewModel.seconds.value = 0; viewModel.minutes.value = 0; viewModel.hours.value = 0
              val player = MediaPlayer()
              player.setDataSource(fp)
              player.prepare()
              player.setOnCompletionListener(PlaybackCompletionListener(viewModel, fp))
              player.start()
              viewModel.player = player
              viewModel.startTicker()
              viewModel.state.value = 3
            } else {
              // A missing file is reported, but the stage still moves to replaying, so
              // StateObserver still shows the verse list.
              AlertDialog.Builder(this).setMessage(getString(R.string.file_not_found))
                  .setPositiveButton(R.string.ok, CloseDialogListener).create().show()
              viewModel.state.value = 3
            }
          }
        }
        3 -> { // replaying
          // Replay rewinds the running player and restarts the timer from zero.
          viewModel.player?.seekTo(0)
          viewModel.seconds.value = 0; viewModel.minutes.value = 0; viewModel.hours.value = 0
        }
        4 -> { // finished
          // Stops the ticker and frees the player before saving and leaving.
          viewModel.isCounting = false
          viewModel.player?.release()
          viewModel.player = null
          if (reviewMode && viewModel.fileName.isNotEmpty()) {
            // GlobalScope is not tied to this activity, so the insert is not cancelled by the
            // finish() that follows right away.
            GlobalScope.launch(Dispatchers.IO) {
              val dao = repository.dao as ReviewDaoImpl
              CoroutinesRoom.execute(dao.database, true, InsertReviewCallable(dao, Review(
                  null,
                  SimpleDateFormat("dd MMMM yyyy").format(Calendar.getInstance().time),
                  startSurah,
                  startAyah,
                  endSurah,
                  endAyah,
                  viewModel.fileName,
                  StringBuilder().apply {
                    // Encodes the selection as t/f joined by commas, the format that onCreate
                    // parses back from the ic extra.
                    for (i in viewModel.snapshotSelection().indices) {
                      if (i != 0) append(',')
                      append(if (viewModel.snapshotSelection()[i]) 't' else 'f')
                    }
                  }.toString()
              )))
            }
          }
          // The activity closes without waiting for the insert to complete.
          finish()
        }
      }
    }
  }

  /**
   * With start true, a recording begins as soon as the permission is held; with false, the method
   * only makes sure the permission gets asked for.
   */
  fun verifyPermission(start: Boolean) {
    if (ContextCompat.checkSelfPermission(this,
                                          Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
    ) {
      if (start) {
        lifecycleScope.launch {
          val dao = repository.dao as ReviewDaoImpl
          // Recordings are named after the review count plus one: with 4 saved reviews the file is
          // /5.3gp in the recording folder.
          viewModel.fileName =
              StringBuilder().apply { append('/').append(CoroutinesRoom.execute(dao.database, false,
                  SingleIntQuery(dao, RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM review", 0))) as Int + 1).append(
                  ".3gp") }.toString()
          val fp = getRecordingPath(viewModel.fileName)
          val recorder = MediaRecorder()
          // MediaRecorder needs this order: source, then output format, then file and encoder
          // settings, then prepare, then start. The settings are 44100 Hz sampling and 128 kbps
          // AAC.
          recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
          recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
          recorder.setOutputFile(fp)
          recorder.setAudioSamplingRate(44100)
          recorder.setAudioEncodingBitRate(128 * 1_000)
          recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
          recorder.prepare()
          // The stage and ticker are set before recording starts; the recorder is stored in the
          // view model, which outlives configuration changes.
          viewModel.state.value = 1
          viewModel.startTicker()
          recorder.start()
          viewModel.recorder = recorder
        }
      }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(
            Manifest.permission.RECORD_AUDIO)) {
      AlertDialog.Builder(this).setTitle(getString(R.string.permission_needed))
          .setMessage(getString(R.string.permission_rec)).setPositiveButton(R.string.ok,
                                                                            RationaleDialogListener(
                                                                                0, this))
          .setNegativeButton(R.string.cancel, RationaleDialogListener(1, this)).show()
    } else ActivityCompat.requestPermissions(this, permissions, permissionRequestCode)
  }

  /**
   * In review mode leaving needs confirmation, and confirming deletes any recording already
   * written; in replay mode the activity just closes.
   */
  override fun onBackPressed() {
    if (reviewMode) AlertDialog.Builder(this).setTitle(
        getString(R.string.exit)).setMessage(getString(R.string.exit_q)).setPositiveButton(R.string.yes,
                                                                             DialogInterface.OnClickListener { dialog, _ ->
                                                                               if (viewModel.fileName.isNotEmpty()) {
                                                                                 val fd =
                                                                                     File(
                                                                                         getExternalFilesDir(
                                                                                             "/recording"),
                                                                                         viewModel.fileName)
                                                                                 // The file is deleted only if it exists as a regular
                                                                                 // file.
                                                                                 if (fd.isFile) fd.delete()
                                                                               }
                                                                               dialog.cancel()
                                                                               finish()
                                                                             }).setNegativeButton(
        R.string.cancel, CancelExitListener).show() else finish()
  }
}
