/*
 * Drives a screen for one surah: it shows the current ayah text, an optional translation and a
 * saved memorisation checkbox, and lets the user step through ayahs by hand or set a start/end
 * range with repeat counts for playback. The screen's state lives in viewModel.position (the ayah
 * number, counted from 1) and viewModel.playing, and their observers redraw buttons and fields
 * whenever either changes. Playback is handed to a bound service held in playerService: the
 * activity binds in onResume and unbinds in onPause. It fills the service's fields from the
 * inputs, starts it, then polls it every 500 ms to mirror its progress. Numbered steps route
 * through a7, and missing audio or translation files lead to dialogs that can start
 * AudioDownloadService.
 */
package simple1.hifdzquran.activity

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import app.player.PlayerViewModel
import app.quran.QuranData
import app.translation.CancelDialogListener
import app.translation.TranslationDownloadListener

import com.google.android.material.snackbar.Snackbar

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity as h_2
import androidx.lifecycle.Observer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import simple1.hifdzquran.R
import simple1.hifdzquran.audio.A
import simple1.hifdzquran.audio.AudioDownloadService

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException

/**
 * Extends AppCompatActivity through the h_2 import alias; every view access calls findViewById
 * again rather than keeping view references.
 */
class H : h_2() {

    /* ===================== Service & Data ===================== */
    lateinit var playerService: A
    /**
     * Runs on each bind made in onResume. When getFlag(0) reports true, it copies the reciter
     * choice, repeat counts and range back from getParam values into the inputs and resumes
     * polling through a7(4). Otherwise it only resets the controls with updatePlayState(false).
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            playerService = (service as A.PlaybackBinder).getService()
            // autoResume is cleared while this activity is bound and set back to true in onPause.
            playerService.autoResume = false
            // Jika layanan masih berjalan, tampilkan kembali UI-nya
            if (playerService.getFlag(0)) {
                findViewById<Spinner>(R.id.v12).setSelection(playerService.getParam(9))
                if (playerService.getParam(7) > 0) {
                    findViewById<EditText>(R.id.v9).setText(playerService.getParam(7).toString())
                }

                // setValue is synchronous on the main thread, so the viewModel.playing check
                // further down in this method already sees the value copied from getFlag(2).
                viewModel.playing.setValue(playerService.getFlag(2))
                updatePlayState(true)
                // a7(4) runs u(), which starts polling the service for the current ayah again.
                a7(4)
            } else {
                updatePlayState(false)
            }

            // Isi textfield, jika memang diperlukan
            if (playerService.getFlag(0)) {
                if (viewModel.playing.value!!) {
                    // Range fields are refilled only when viewModel.playing is true, the mode in
                    // which v6 and v7 drive playback; v11 and v15 keep their text when the stored
                    // value is 0 or less.
                    findViewById<EditText>(R.id.v7).setText(playerService.getParam(8).toString())
                    if (playerService.getParam(2) > 0) {
                        findViewById<EditText>(R.id.v11).setText(playerService.getParam(2).toString())
                    }
                    if (playerService.getParam(0) > 0) {
                        findViewById<EditText>(R.id.v15).setText(playerService.getParam(0).toString())
                    }
                    findViewById<EditText>(R.id.v6).setText(playerService.getParam(10).toString())
                }
            }
        }

        override fun onServiceDisconnected(arg0: ComponentName) { }
    }

    lateinit var quranData: QuranData
    lateinit var viewModel: PlayerViewModel

    /* ===================== Playback & Intent ===================== */
    var surahIndex = 0           // Indeks surat (berbasis 0)
    var ayahCount = 1            // Jumlah ayat di surat ini

    /**
     * Targets A and is reused for bindService, startService/startForegroundService and
     * stopService, so all of them address the same component.
     */
    lateinit var serviceIntent: Intent

    /* ===================== Input Fields & Track Info ===================== */
    // false agar observer tidak menimpa teks field ayat yang sedang diketik
    var allowInputUpdate = true
    /**
     * Holds a color resource id read from the theme's changeableTextColor attribute in onCreate;
     * valid input is repainted with it after having been shown in red.
     */
    var highlightColor = R.color.black
    /**
     * Set from the trans_en preference and cleared when the translation file is missing or cannot
     * be opened; the position observer refreshes tv_trans only while it is true.
     */
    var translationOn = false
    // Validasi input dari edittext. true jika input tidak valid
    var invalidStart = false
    /**
     * invalidStart is set by the v6 and v7 watchers and checked before range playback; invalidAyah
     * is set by the v2 watcher and checked before single-ayah playback.
     */
    var invalidAyah = false

    /* ===================== Constants ===================== */
    companion object {
        /**
         * Used as plain 0 and 1 in several roles: the styled-attribute index, the x0 download
         * kind, selectors for a11 and the default count of 1 handed to the service.
         */
        const val FLAG_0 = 0
        const val FLAG_1 = 1
    }

    /* ===================== Step Codes ===================== */
    fun a7(mode: Int) {
        // Dispatch table for numbered steps: 0 single-ayah play (a5), 1 mode toggle (w), 2, 3 and
        // 9 error dialogs, 4 polling (u), 5 text watchers (y), 6 click listeners (v), 7 and 10
        // missing-audio dialogs, 8 auto-mode controls (x), 11 surah download (a8), 12 range play
        // (a2), 13 service start (a16). Any other number does nothing.
        when (mode) {
            0 -> a5()
            1 -> w()
            2 -> n()
            3 -> l()
            4 -> u()
            5 -> y()
            6 -> v()
            7 -> m()
            8 -> x()
            9 -> r()
            10 -> o()
            11 -> a8()
            12 -> a2()
            13 -> a16()
        }
    }
    /**
     * Answers whether an optional numeric field holds a positive number: 0 checks v11, 1 checks v9
     * and 2 checks v15, and any other value gives false. Empty or unparsable text counts as not
     * set, so '' and '-' both give false.
     */
    fun a11(flag: Int): Boolean = when (flag) {
        0 -> a10()
        1 -> a3()
        2 -> a9()
        else -> false
    }
    /**
     * Builds the relative path of translation file number index; e.g. 3 gives
     * text/translation/tr_3.txt, which has no leading slash, unlike the paths read in onCreate.
     */
    fun a6(index: Int): String = "text/translation/tr_$index.txt"

    /* ===================== Activity Lifecycle ===================== */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val preferences = getPrefs()
        // Stored theme style id. For any value other than Dark, attributes are read from Default,
        // so the highlight color always comes from one of these two styles, while setTheme below
        // still applies the stored style.
        val themeRes = preferences.getInt("theme", R.style.Default)
        val autoThemeFixRes =
            if (themeRes == R.style.Dark) R.style.Dark else R.style.Default
        val attributes = obtainStyledAttributes(
            autoThemeFixRes,
            intArrayOf(R.attr.changeableTextColor)
        )
        // Ambil warna textfield highlight yang sesuai
        highlightColor = attributes.getResourceId(FLAG_0, R.color.black)
        // The TypedArray must not be read after recycle, so getResourceId has to run before this
        // call.
        attributes.recycle()

        // setTheme comes before setContentView so the layout inflates with the chosen theme.
        setTheme(themeRes)
        setContentView(R.layout.h)
        serviceIntent = Intent(this, A::class.java)

        quranData = QuranData(this)

        // ViewModelProvider returns the same PlayerViewModel across configuration changes, so
        // position and playing survive rotation.
        viewModel = ViewModelProvider(this).get(PlayerViewModel::class.java)

        // LiveData delivers to this observer only once the activity is started, so on the first
        // call surahIndex and ayahCount have already been set from the intent below. Each change
        // redraws the prev/next buttons, the ayah text, the translation and the saved checkbox for
        // the new ayah number.
        viewModel.position.observe(this, object : Observer<Int> {
            override fun onChanged(integer: Int?) {
                // Tampilkan tombol prev ayah
                if (!viewModel.playing.value!! && integer!! > 1 &&
                    findViewById<ImageButton>(R.id.v1).visibility == View.GONE &&
                    this@H::playerService.isInitialized && !playerService.getFlag(0)
                ) {
                    // Prev is shown only when playing is false, the position is above 1, the
                    // service is bound and getFlag(0) is false; at ayah 1 it is hidden.
                    showView(findViewById<ImageButton>(R.id.v1))
                } else if (integer != null && integer == 1 &&
                    findViewById<ImageButton>(R.id.v1).visibility == View.VISIBLE
                ) {
                    findViewById<ImageButton>(R.id.v1).visibility = View.GONE
                }
                // Sembunyikan tombol next ayah
                if (integer != null && integer == quranData.ayahCounts[surahIndex] &&
                    findViewById<ImageButton>(R.id.v0).visibility == View.VISIBLE
                ) {
                    // Next disappears on the surah's last ayah; e.g. with 7 ayahs, position 7
                    // hides it, while position 6 with playing false shows it again.
                    findViewById<ImageButton>(R.id.v0).visibility = View.GONE
                } else if (!viewModel.playing.value!! &&
                    integer!! < ayahCount &&
                    findViewById<ImageButton>(R.id.v0).visibility == View.GONE &&
                    this@H::playerService.isInitialized && !playerService.getFlag(0)
                ) {
                    showView(findViewById<ImageButton>(R.id.v0))
                }
                // Update teks di field ayat
                if (allowInputUpdate) {
                    // Writing the number back fires the v2 watcher, which returns early because
                    // the value equals the current position, so no loop forms.
                    findViewById<EditText>(R.id.v2).setText(integer!!.toString())
                    findViewById<EditText>(R.id.v2).setTextColor(ContextCompat.getColor(this@H, highlightColor))
                }
                // Re-armed after every change, so only the single update caused by typing skips
                // the rewrite.
                allowInputUpdate = true
                // Ayah text is looked up by surahIndex and the 1-based ayah number.
                findViewById<TextView>(R.id.tv_ayah).text = quranData.ayahText(surahIndex, integer!!, false)
                if (translationOn) {
                    findViewById<TextView>(R.id.tv_trans).text = quranData.getTranslation(integer)
                }
                // Restore status hafalan ayat
                findViewById<CheckBox>(R.id.v4).isChecked =
                        getSharedPreferences(packageName + "_shr", MODE_PRIVATE).getBoolean("${surahIndex}_$integer", false)
            }
        })

        // Saat play / manual state di update
        viewModel.playing.observe(this, object : Observer<Boolean> {
            // true selects the auto controls: a7(8) repaints the mode button and syncs position to
            // the start field, then the range fields are enabled and the v10 and v14 rows are
            // shown. false restores the manual button, re-enables v2 and hides those rows with
            // INVISIBLE, so the layout keeps their space.
            override fun onChanged(b: Boolean?) {
                if (b!!) {
                    a7(8)
                    setInputsEnabled(true)
                    showView(findViewById<RelativeLayout>(R.id.v10))
                    showView(findViewById<RelativeLayout>(R.id.v14))

                } else {
                    enableView(findViewById<EditText>(R.id.v2))
                    // Reset button
                    findViewById<Button>(R.id.v3).setBackgroundColor(
                        ContextCompat.getColor(this@H, R.color.grey)
                    )
                    findViewById<Button>(R.id.v3).text = getString(R.string.manual)
                    setInputsEnabled(false)
                    findViewById<RelativeLayout>(R.id.v10).visibility = View.INVISIBLE
                    findViewById<RelativeLayout>(R.id.v14).visibility = View.INVISIBLE
                }
            }
        })

        /* Ambil intent */
        surahIndex = intent.getIntExtra("index", 0)
        // The ayah number comes from the intent and is 1 when absent; the surah index above
        // defaults to 0.
        viewModel.position.setValue(intent.getIntExtra("ai", 1))
        ayahCount = quranData.ayahCounts[surahIndex]

        /* Terapkan pengaturan */

        // Font
        val fontType = getPrefs().getInt("font_type", 0)
        // 0 keeps the layout's typeface; 1 to 3 pick a bundled font.
        if (fontType != 0) {
            val fontRes = when (fontType) {
                1 -> R.font.me_quran
                2 -> R.font.uthmani_hafs
                3 -> R.font.lpmq
                else -> 0
            }
            findViewById<TextView>(R.id.tv_ayah).typeface = ResourcesCompat.getFont(this, fontRes)
        }

        // Ukuran font
        when (getPrefs().getInt("font_size", 0)) {
            // Preference steps 1 to 10 map to 14 to 23 points (step n gives n + 13, e.g. 3 gives
            // 16); 0 or any other value leaves the layout's size.
            1 -> { setAyahTextSize(14f) }
            2 -> { setAyahTextSize(15f) }
            3 -> { setAyahTextSize(16f) }
            4 -> { setAyahTextSize(17f) }
            5 -> { setAyahTextSize(18f) }
            6 -> { setAyahTextSize(19f) }
            7 -> { setAyahTextSize(20f) }
            8 -> { setAyahTextSize(21f) }
            9 -> { setAyahTextSize(22f) }
            10 -> { setAyahTextSize(23f) }
        }

        // Nama surat
        findViewById<TextView>(R.id.surah).text = (surahIndex + 1).toString() + ". " + quranData.getSurahName(surahIndex, false)
        // The heading above numbers surahs from 1, e.g. index 0 is shown as '1. ' followed by its
        // name.
        findViewById<TextView>(R.id.surah_ar).text = quranData.surahNameInArabic(surahIndex)

        // Untuk pengatur rentang ayat
        findViewById<EditText>(R.id.v6).setText(viewModel.position.value.toString()) // start
        // The range defaults to the intent's ayah through the surah's last ayah. These setText
        // calls happen before y() attaches the watchers, so they do not trigger validation.
        findViewById<EditText>(R.id.v7).setText(ayahCount.toString()) // end

        translationOn = getPrefs().getBoolean("trans_en", false)
        if (translationOn) {
            val id = getPrefs().getInt("trans_selected", 0)
            // Checks the file under getExternalFilesDir('/text/translation') before opening it
            // from the external files root with the same relative path.
            if (audioFileExists("/text/translation", "/tr_$id.txt")) {
                // Baca terjemahan surat ini dari file
                var loaded = false
                // An IOException here, such as FileNotFoundException, leaves fileReader null and
                // turns translation off below.
                val fileReader = try {
                    FileReader(File(quranData.context.getExternalFilesDir(null),
                            "/text/translation/tr_$id.txt"))
                } catch (e: IOException) {
                    null
                }
                if (fileReader != null) {
                    val reader = BufferedReader(fileReader)
                    // The reading expects one line per ayah in surah order, so the lines of all
                    // earlier surahs are skipped; e.g. for surahIndex 2, if ayahCounts[0] were 7
                    // and ayahCounts[1] were 286, 293 lines are read and dropped.
                    var skipLines = 0
                    for (i in 0 until surahIndex) {
                        skipLines += quranData.ayahCounts[i]
                    }
                    for (i in 0 until skipLines) {
                        reader.readLine()
                    }
                    // quranData.translations is replaced by only this surah's lines, read in ayah
                    // order.
                    quranData.translations = ArrayList()
                    val count = quranData.ayahCounts[surahIndex]
                    for (i in 0 until count) {
                        quranData.translations.add(reader.readLine())
                    }
                    reader.close()
                    loaded = true
                }
                if (loaded) {
                    // Translation ids 0 and 1 are aligned to the view's end.
                    if (id < 2) {
                        findViewById<TextView>(R.id.tv_trans).textAlignment = View.TEXT_ALIGNMENT_VIEW_END
                    }
                    // Tampilkan textview
                    findViewById<CardView>(R.id.cv_trans).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_trans).text = quranData.getTranslation(viewModel.position.value!!)
                } else {
                    // Opening failed, so translation is switched off and the preference is
                    // cleared; the next launch does not try again.
                    translationOn = false
                    getPrefs().edit().putBoolean("trans_en", false).apply()
                }
            } else {
                // File missing: translation stays off for this screen, and the dialog offers to
                // fetch translation id through TranslationDownloadListener. The preference is left
                // on.
                translationOn = false
                AlertDialog.Builder(this).apply {
                    setTitle(getString(R.string.down))
                    setMessage(getString(R.string.trans_nf))
                    setPositiveButton(getString(R.string.ok), TranslationDownloadListener(this@H, id))
                    setNegativeButton(getString(R.string.cancel), app.translation.CancelDialogListener.INSTANCE)
                }.create().show()
            }
        }

        // Set listener onfocus change jika ada perubahan input
        findViewById<EditText>(R.id.v2).onFocusChangeListener = FieldFocusListener(0, this)
        // Indices 0 to 5 map v2, v6, v7, v9, v11 and v15 to their repair rules in
        // FieldFocusListener.
        findViewById<EditText>(R.id.v6).onFocusChangeListener = FieldFocusListener(1, this)
        findViewById<EditText>(R.id.v7).onFocusChangeListener = FieldFocusListener(2, this)
        findViewById<EditText>(R.id.v9).onFocusChangeListener = FieldFocusListener(3, this)
        findViewById<EditText>(R.id.v11).onFocusChangeListener = FieldFocusListener(4, this)
        findViewById<EditText>(R.id.v15).onFocusChangeListener = FieldFocusListener(5, this)

        // Daftar qari' model spinner
        ArrayAdapter.createFromResource(this,R.array.reciters,  android.R.layout.simple_spinner_item).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            findViewById<Spinner>(R.id.v12).adapter = this
        }

        // Order matters: the click listeners (a7(6)) and text watchers (a7(5)) are attached only
        // after the initial setText calls above.
        a7(6)
        a7(5)

        // Status hafalan ayat yang tersimpan
        findViewById<CheckBox>(R.id.v4).setOnCheckedChangeListener { buttonView, isChecked ->
            if (getPrefs().getBoolean("${surahIndex}_${viewModel.position.value}", false) != isChecked) {
                // Setting isChecked from the position observer also fires this listener; the
                // comparison avoids rewriting a value already stored. Keys take the form
                // surah_ayah, e.g. '2_255', in the same preference file that getPrefs opens.
                getPrefs().edit().putBoolean("${surahIndex}_${viewModel.position.value}", isChecked).apply()
            }
        }

    }

    override fun onPause() {
        // The flag is read before unbinding. When getFlag(0) is false the service is also stopped;
        // otherwise it keeps running unbound with autoResume set.
        if (::playerService.isInitialized) {
            playerService.autoResume = true
            val stopService = !playerService.getFlag(0)
            unbindService(serviceConnection)
            if (stopService) {
                stopService(serviceIntent)
            }
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Binding on every resume runs serviceConnection again, which restores the controls from
        // the service.
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE)
    }

    /* ===================== Public Interface ===================== */

    fun setInputsEnabled(enabled: Boolean) {
        // true enables the range and repeat fields and hides prev/next; false disables those
        // fields and recomputes prev/next from the position.
        findViewById<EditText>(R.id.v11).isEnabled = enabled
        findViewById<EditText>(R.id.v15).isEnabled = enabled
        findViewById<EditText>(R.id.v6).isEnabled = enabled
        findViewById<EditText>(R.id.v7).isEnabled = enabled
        if (enabled) {
            // Non-aktifkan tombol prev & next dalam mode play
            findViewById<ImageButton>(R.id.v0).visibility = View.GONE
            findViewById<ImageButton>(R.id.v1).visibility = View.GONE
        } else {
            // Atribut tombol ayat sebelumnya
            if (viewModel.position.value!! > 1) {
                if (findViewById<ImageButton>(R.id.v1).visibility == View.GONE) {
                    findViewById<ImageButton>(R.id.v1).visibility = View.VISIBLE
                } else {
                    findViewById<ImageButton>(R.id.v1).visibility = View.GONE
                }
            } else {
                findViewById<ImageButton>(R.id.v1).visibility = View.GONE
            }
            // Atribut tombol ayat berikutnya
            if (viewModel.position.value!! < ayahCount &&
                findViewById<ImageButton>(R.id.v0).visibility == View.GONE) {
                findViewById<ImageButton>(R.id.v0).visibility = View.VISIBLE
            } else {
                findViewById<ImageButton>(R.id.v0).visibility = View.GONE
            }
        }
    }

    fun setAyahTextSize(size: Float) {
        // COMPLEX_UNIT_PT treats size as points rather than sp, so the system font scale does not
        // change it.
        findViewById<TextView>(R.id.tv_ayah).setTextSize(TypedValue.COMPLEX_UNIT_PT, size)
    }

    fun updatePlayState(isPlaying: Boolean) {
        // _b snapshots viewModel.playing, while isPlaying is the service's playback state, and the
        // two combine. E.g. stopped with _b true re-enables the range fields; stopped with _b
        // false disables them and shows prev/next within bounds.
        val _b = viewModel.playing.value!!
        if (isPlaying) {
            findViewById<ImageButton>(R.id.v5).setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.ic_stop)
            ) // Play to stop
            findViewById<EditText>(R.id.v2).isEnabled = false
            findViewById<EditText>(R.id.v6).isEnabled = false
            findViewById<EditText>(R.id.v7).isEnabled = false
            findViewById<EditText>(R.id.v11).isEnabled = false
            findViewById<EditText>(R.id.v15).isEnabled = false
        } else {
            findViewById<ImageButton>(R.id.v5).setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.ic_play_arrow_24dp)
            ) // Stop to play
            findViewById<EditText>(R.id.v2).isEnabled = true
            if (_b) {
                setInputsEnabled(true)
            } else {
                setInputsEnabled(false)
            }
        }
        // Non-aktifkan objek lain selama diputar
        findViewById<CheckBox>(R.id.v4).isEnabled = !isPlaying
        findViewById<EditText>(R.id.v9).isEnabled = !isPlaying
        findViewById<Spinner>(R.id.v12).isEnabled = !isPlaying
        // Tombol prev
        if (isPlaying) {
            findViewById<ImageButton>(R.id.v1).visibility = View.GONE
        } else if (!_b && viewModel.position.value!! > 1) {
            findViewById<ImageButton>(R.id.v1).visibility = View.VISIBLE
        }
        // Next button
        if (isPlaying) {
            findViewById<ImageButton>(R.id.v0).visibility = View.GONE
        } else if (!_b && viewModel.position.value!! < ayahCount) {
            findViewById<ImageButton>(R.id.v0).visibility = View.VISIBLE
        }
    }

    /* ===================== Private Helpers ===================== */

    private fun x() {
        // Puts the screen into auto mode: it hides prev/next, locks the ayah field and repaints
        // the mode button light blue with the auto label. It then moves position to the start
        // field, e.g. a start of '5' while ayah 3 is shown jumps to 5.
        if (findViewById<ImageButton>(R.id.v1).visibility == View.VISIBLE) {
            findViewById<ImageButton>(R.id.v1).visibility = View.GONE
        }
        if (findViewById<ImageButton>(R.id.v0).visibility == View.VISIBLE) {
            findViewById<ImageButton>(R.id.v0).visibility = View.GONE
        }
        // Non-aktifkan field ayah
        findViewById<EditText>(R.id.v2).isEnabled = false

        // Reset button
        findViewById<Button>(R.id.v3).setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.lblue
            )
        )
        findViewById<Button>(R.id.v3).text = getString(R.string.auto)
        // Penyelarasan ayat
        if (viewModel.position.value!! != parseIntOrZero(findViewById(R.id.v6))) {
            viewModel.position.setValue(parseIntOrZero(findViewById(R.id.v6)))
        }
    }

    private fun a9(): Boolean {
        return findViewById<EditText>(R.id.v15).text.isNotEmpty() &&
                parseIntOrZero(findViewById(R.id.v15)) > 0
    }
    private fun a10(): Boolean {
        return findViewById<EditText>(R.id.v11).text.isNotEmpty() &&
                parseIntOrZero(findViewById(R.id.v11)) > 0
    }
    private fun a3(): Boolean {
        return findViewById<EditText>(R.id.v9).text.isNotEmpty() &&
                parseIntOrZero(findViewById(R.id.v9)) > 0
    }

    /**
     * Shared by all error dialogs; cancel only closes them.
     */
    private val onOkListener = DialogInterface.OnClickListener { dialog, _ ->
        dialog.cancel()
    }

    /**
     * msg is a string resource id; l, n and r each wrap one message.
     */
    fun showError(msg: Int) {
        AlertDialog.Builder(this@H).apply {
            setTitle(R.string.err)
            setMessage(msg)
            setPositiveButton(R.string.ok, onOkListener)
        }.create().show()
    }

    private fun l() {
        showError(R.string.errA15)
    }

    private fun n() {
        showError(R.string.err_crp)
    }

    private fun r() {
        showError(R.string.err_param)
    }

    /**
     * Shown by a5 when the single ayah's file is missing: positive downloads the whole surah,
     * neutral only the current ayah, and negative closes.
     */
    private fun m() {
        val onCancelListener = DialogInterface.OnClickListener { dialog, _ ->
            dialog.cancel()
        }
        AlertDialog.Builder(this).apply {
            setTitle(R.string.down)
            setMessage(R.string.audio_nf)
            setPositiveButton(R.string.down_surah, DownloadClickListener(0, this@H))
            setNeutralButton(R.string.down_ayah, DownloadClickListener(1, this@H))
            setNegativeButton(R.string.cancel, onCancelListener)
        }.create().show()
    }

    /**
     * Shown by a2 when any file in the range is missing; only a whole-surah download is offered.
     */
    private fun o() {
        val onCancelListener = DialogInterface.OnClickListener { dialog, _ ->
            dialog.cancel()
        }
        AlertDialog.Builder(this).apply {
            setTitle(getString(R.string.down))
            setMessage(getString(R.string.audio_nf))
            setPositiveButton(getString(R.string.down_surah)) { dialog, _ ->
                dialog.cancel()
                a7(11)
            }
            setNegativeButton(getString(R.string.cancel), onCancelListener)
        }.create().show()
    }

    // Buat listener class untuk validate input.
    // Agar tidak menduplikat kode yang sama
    class FieldFocusListener(
        private val field: Int,
        private val activity: H
    ): View.OnFocusChangeListener {

        /**
         * Repairs a field when it loses focus: v2 and v6 fall back to ayah 1, v7 to the last ayah,
         * v9 and v15 to 1 and v11 to 0. Values above ayahCount count as invalid only for the three
         * ayah fields; e.g. with 7 ayahs, leaving v7 as '9' resets it to '7'.
         */
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            activity.apply {
                when (field) {
                    0 -> if (!hasFocus && (findViewById<EditText>(R.id.v2).text.isEmpty()
                                || findViewById<EditText>(R.id.v2).text.toString() == "-"
                                || findViewById<EditText>(R.id.v2).text.toString() == "0"
                                || parseIntOrZero(findViewById(R.id.v2)) > ayahCount
                                || parseIntOrZero(findViewById(R.id.v2)) < 1)) {
                        // Only position is reset; the observer then writes '1' into v2.
                        viewModel.position.setValue(1)
                    }
                    1 -> if (!hasFocus && (findViewById<EditText>(R.id.v6).text.isEmpty()
                                || findViewById<EditText>(R.id.v6).text.toString() == "-"
                                || findViewById<EditText>(R.id.v6).text.toString() == "0"
                                || parseIntOrZero(findViewById(R.id.v6)) > ayahCount
                                || parseIntOrZero(findViewById(R.id.v6)) < 1)) {
                        findViewById<EditText>(R.id.v6).setText("1")
                        viewModel.position.setValue(parseIntOrZero(findViewById(R.id.v6)))
                    }
                    2 -> if (!hasFocus && (findViewById<EditText>(R.id.v7).text.isEmpty()
                                || findViewById<EditText>(R.id.v7).text.toString() == "-"
                                || findViewById<EditText>(R.id.v7).text.toString() == "0"
                                || parseIntOrZero(findViewById(R.id.v7)) > ayahCount
                                || parseIntOrZero(findViewById(R.id.v7)) < 1)) {
                        findViewById<EditText>(R.id.v7).setText(ayahCount.toString())
                    }
                    3 -> if (!hasFocus && (findViewById<EditText>(R.id.v9).text.isEmpty()
                            || findViewById<EditText>(R.id.v9).text.toString() == "-"
                            || parseIntOrZero(findViewById(R.id.v9)) < 1)) {
                            findViewById<EditText>(R.id.v9).setText("1")
                    }
                    4 -> if (!hasFocus && (findViewById<EditText>(R.id.v11).text.isEmpty()
                            || findViewById<EditText>(R.id.v11).text.toString() == "-"
                            || parseIntOrZero(findViewById(R.id.v11)) < 0)) {
                            // 0 is accepted for v11, while v9 and v15 need at least 1; a11 still
                            // treats 0 as not set.
                            findViewById<EditText>(R.id.v11).setText("0")
                    }
                    5 -> if (!hasFocus && (findViewById<EditText>(R.id.v15).text.isEmpty()
                            || findViewById<EditText>(R.id.v15).text.toString() == "-"
                            || parseIntOrZero(findViewById(R.id.v15)) < 1)) {
                            findViewById<EditText>(R.id.v15).setText("1")
                    }
                }
            }
        }
    }

    // Tambahkan listener untuk masing-masing tombol
    private class ControlClickListener(
        private val control: Int,
        private val activity: H
    ) : View.OnClickListener {
        /**
         * 0 and 1 step the ayah and clear invalidAyah; 2 is play/stop; 3 toggles viewModel.playing
         * through w.
         */
        override fun onClick(v: View?) {
            activity.apply {
                when (control) {
                    0 -> { invalidAyah = false; navigatePrevious() }
                    1 -> { invalidAyah = false; navigateNext() }
                    2 -> {
                        // A stop wins whenever the service reports getFlag(0). Otherwise the mode
                        // picks the start path: range play (a2) unless invalidStart, single ayah
                        // (a5) unless invalidAyah, and the parameter error dialog (a7(9)) in
                        // either failing case.
                        if (this::playerService.isInitialized && playerService.getFlag(0)) {
                            playerService.stopPlayback()
                            updatePlayState(playerService.isPlaying())
                        } else {
                            // Verifikasi invalid input
                            if (viewModel.playing.value!!) {
                                a7(if (!invalidStart) 12 else 9)
                            } else if (!invalidAyah) {
                                a7(0)
                            } else {
                                a7(9)
                            }
                        }
                    }
                    3 -> {
                        // Auto mode
                        a7(1)
                    }
                }
            }
        }
    }

    /**
     * Changing position triggers the observer, which redraws the text and hides prev at 1 and next
     * at the last ayah.
     */
    private fun navigatePrevious() { viewModel.position.setValue(viewModel.position.value?.minus(1)) }
    private fun navigateNext() { viewModel.position.setValue(viewModel.position.value?.plus(1)) }

    private fun a16() {
        // Android 8.0 (API 26) and later use startForegroundService here; a7(4) then begins
        // polling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent)
        } else {
            startService(serviceIntent)
        }
        a7(4)
    }

    private fun a8() {
        // A whole-surah download passes ayahCount in the ayah slot (x3), with x0 set to 0.
        startDownloadService(findViewById<Spinner>(R.id.v12).selectedItemPosition, surahIndex, ayahCount, true)
        showDownloadStarted()
    }

    private fun u() {
        // Checked first: a pending reset shows the errA15 dialog and clears the request without
        // polling.
        if (playerService.resetRequested) {
            a7(3)
            playerService.resetRequested = false
            return
        }
        if (playerService.isPlaying()) {
            // Once playback runs, auto mode snaps position to the range start before polling
            // begins.
            if (viewModel.playing.value!!) {
                viewModel.position.setValue(parseIntOrZero(findViewById(R.id.v6)))
            }
            updatePlayState(true)
            // Pantau posisi ayat selama layanan memutar audio
            lifecycleScope.launch(Dispatchers.IO) {
                if (playerService.getFlag(0)) {
                    delay(500L)
                    while (!playerService.getFlag(1)) {
                        withContext(Dispatchers.Main) {
                            viewModel.position.setValue(playerService.getParam(3))
                        }
                        if (!playerService.getFlag(0)) {
                            break
                        }
                        delay(500L)
                    }
                }
                // After the loop the controls return to the stopped look; when getFlag(1) is true
                // it also clears started and shows the err_crp dialog.
                withContext(Dispatchers.Main) {
                    updatePlayState(false)
                    if (playerService.getFlag(1)) {
                        playerService.started = false
                        a7(2)
                    }
                }
            }
        } else if (playerService.getFlag(1)) {
            // The service already reports getFlag(1) without playing: it is stopped, started is
            // cleared and the same err_crp dialog is shown.
            playerService.stopPlayback()
            updatePlayState(playerService.isPlaying())
            playerService.started = false
            a7(2)
        } else {
            // Coba lagi setelah jeda
            lifecycleScope.launch(Dispatchers.IO) {
                // Neither state has been reached yet, so u runs again on the main thread after 500
                // ms and keeps retrying until the service reports one of them.
                delay(500L)
                withContext(Dispatchers.Main) {
                    u()
                }
            }
        }
    }

    private fun w() {
        // Any ongoing playback is stopped before the mode flips; the playing observer then redraws
        // the controls.
        if (playerService.isPlaying()) {
            playerService.stopPlayback()
            updatePlayState(playerService.isPlaying())
        }
        viewModel.playing.setValue(!viewModel.playing.value!!)
    }

    /**
     * Plain findViewById; nothing is cached.
     */
    fun findCachedView(id: Int): View = findViewById(id)

    fun showView(view: View) {
        view.visibility = View.VISIBLE
    }

    /**
     * Extras: x0 is 0 for a whole surah and 1 for one ayah, x1 is the reciter spinner position, x2
     * the 0-based surah index and x3 an ayah number. E.g. ayah 5 of surah index 1 with reciter 2
     * sends x0=1, x1=2, x2=1, x3=5.
     */
    fun startDownloadService(reciterIndex: Int, suraIndex: Int, ayahIndex: Int, isSurahDownload: Boolean) {
        val intent = Intent(this, AudioDownloadService::class.java)
        intent.putExtra("x0", if (isSurahDownload) FLAG_0 else FLAG_1)
        intent.putExtra("x1", reciterIndex)
        intent.putExtra("x2", suraIndex)
        intent.putExtra("x3", ayahIndex)
        startService(intent)
    }

    fun enableView(view: View) {
        view.isEnabled = true
    }

    fun showDownloadStarted() {
        Snackbar.make(findViewById<LinearLayout>(R.id.rq_linear), getString(R.string.down_sh_start), Snackbar.LENGTH_LONG).show()
    }

    /**
     * Any text that is not a plain Int, such as '', '-' or a number too large for Int, gives 0.
     */
    fun parseIntOrZero(textView: EditText): Int {
        return try {
            textView.text.toString().toInt()
        } catch (e: NumberFormatException) {
            0 // Tidak mengakibatkan apa-apa
        }
    }

    /**
     * Resolves dir under the app's external files folder; the check passes only for a regular
     * file, not a directory.
     */
    fun audioFileExists(dir: String, filename: String): Boolean {
        val audioFile = File(getExternalFilesDir(dir), filename)
        return audioFile.isFile
    }

    /**
     * Every preference on this screen, including the per-ayah checkbox keys, lives in the
     * packageName + '_shr' file.
     */
    fun getPrefs(): SharedPreferences = getSharedPreferences(packageName + "_shr", Context.MODE_PRIVATE)

    /* ===================== Other ===================== */

    class DownloadClickListener(
        private val which: Int,
        private val activity: H
    ) : DialogInterface.OnClickListener {

        // this.which is the constructor value (0 surah, 1 ayah); the button index passed in by the
        // dialog shadows it and is ignored.
        override fun onClick(dialog: DialogInterface, which: Int) {
            when (this.which) {
                0 -> { dialog.cancel(); activity.a7(11) }
                // An ayah download uses the current position as the ayah number.
                1 -> {
                    activity.startDownloadService(
                        activity.findViewById<Spinner>(R.id.v12).selectedItemPosition,
                        activity.surahIndex,
                        activity.viewModel.position.value!!,
                        false)
                    activity.showDownloadStarted()
                    dialog.cancel()
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Indices given to ControlClickListener: 0 prev, 1 next, 2 play/stop, 3 mode.
     */
    private fun v() {
        // Tombol RWD/FWD ayat sekarang
        findViewById<ImageButton>(R.id.v1).setOnClickListener(ControlClickListener(0, this))
        findViewById<ImageButton>(R.id.v0).setOnClickListener(ControlClickListener(1, this))
        // Tombol play/pause
        findViewById<ImageButton>(R.id.v5).setOnClickListener(ControlClickListener(2, this))
        // Tombol mode auto/manual
        findViewById<Button>(R.id.v3).setOnClickListener(ControlClickListener(3, this))
    }

    private fun y() {
        // Nilai start ayat harus diverifikasi dahulu
        findViewById<EditText>(R.id.v6).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            // Start field: 1 to 3 digits are accepted up to the end value, except '0'. A valid
            // start moves position there and, unless end is '0', clears invalidStart. It then
            // disables v11/v15 when start equals end, or enables them while bound with getFlag(0)
            // false. E.g. with end '10', typing '12' turns v6 red and sets invalidStart, while
            // typing '7' shows ayah 7.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.isNotEmpty()) {
                    // More than 3 characters returns before any flag changes.
                    if (s.length > 3) return
                    val value = s.toString().toInt()
                    if (value <= parseIntOrZero(findViewById(R.id.v7)) && s.toString() != "0") {
                        findViewById<EditText>(R.id.v6).setTextColor(ContextCompat.getColor(this@H, highlightColor))
                        viewModel.position.setValue(value)
                        if (findViewById<EditText>(R.id.v7).text.toString() != "0") {
                            findViewById<EditText>(R.id.v7).setTextColor(ContextCompat.getColor(this@H, highlightColor))
                            if (invalidStart) {
                                invalidStart = false
                            }
                            if (value == parseIntOrZero(findViewById(R.id.v7))) {
                                // Rentang satu ayat
                                findViewById<EditText>(R.id.v11).isEnabled = false
                                findViewById<EditText>(R.id.v15).isEnabled = false
                                return
                            }
                            if (this@H::playerService.isInitialized && !playerService.getFlag(0)) {
                                findViewById<EditText>(R.id.v11).isEnabled = true
                                findViewById<EditText>(R.id.v15).isEnabled = true
                            }
                        }
                        // Valid paths return here, so only invalid or empty input falls through to
                        // set invalidStart.
                        return
                    }
                    findViewById<EditText>(R.id.v6).setTextColor(Color.parseColor("#ff0000"))
                }
                invalidStart = true
            }
        })

        // Nilai end ayat harus diverifikasi dahulu
        findViewById<EditText>(R.id.v7).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            // End field: valid when at least the start, not '0' and at most the surah's ayah
            // count. A valid end re-applies the start to position and enables or disables the
            // repeat fields the same way as the start watcher. An invalid end also sets
            // invalidStart, so one flag covers the whole range.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.isNotEmpty()) {
                    if (s.length > 3) return
                    val value = s.toString().toInt()
                    if (value >= parseIntOrZero(findViewById(R.id.v6)) && s.toString() != "0"
                        && value <= quranData.ayahCounts[surahIndex]) {
                        findViewById<EditText>(R.id.v7).setTextColor(ContextCompat.getColor(this@H, highlightColor))
                        if (findViewById<EditText>(R.id.v6).text.toString() != "0") {
                            findViewById<EditText>(R.id.v6).setTextColor(ContextCompat.getColor(this@H, highlightColor))
                            viewModel.position.setValue(parseIntOrZero(findViewById(R.id.v6)))
                            if (invalidStart) {
                                invalidStart = false
                            }
                            if (parseIntOrZero(findViewById(R.id.v6)) == value) {
                                findViewById<EditText>(R.id.v11).isEnabled = false
                                findViewById<EditText>(R.id.v15).isEnabled = false
                                return
                            }
                            if (this@H::playerService.isInitialized && !playerService.getFlag(0)) {
                                findViewById<EditText>(R.id.v11).isEnabled = true
                                findViewById<EditText>(R.id.v15).isEnabled = true
                            }
                        }
                        return
                    }
                    findViewById<EditText>(R.id.v7).setTextColor(Color.parseColor("#ff0000"))
                }
                invalidStart = true
            }
        })

        findViewById<EditText>(R.id.v2).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            // Ayah field: 1 to 3 digits within 1..ayahCount move position, with allowInputUpdate
            // cleared first so the observer leaves the typed text alone. Out-of-range input turns
            // red and sets invalidAyah; empty input sets it without changing the color.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Validasi input ayat
                invalidAyah = false
                if (s != null && s.isNotEmpty()) {
                    if (s.length > 3) return
                    if (s.toString() == "0") return
                    val value = s.toString().toInt()
                    if (value <= ayahCount && value >= 1) {
                        val current = viewModel.position.value
                        // An equal value returns early, which stops the observer's own setText
                        // from looping back.
                        if (current != null && value == current) return
                        if (invalidAyah) {
                            invalidAyah = false
                        }
                        allowInputUpdate = false
                        viewModel.position.setValue(value)
                        findViewById<EditText>(R.id.v2).setTextColor(
                            ContextCompat.getColor(
                                this@H,
                                highlightColor
                            )
                        )
                    } else {
                        if (!invalidAyah) {
                            invalidAyah = true
                        }
                        findViewById<EditText>(R.id.v2).setTextColor(Color.parseColor("#ff0000"))
                    }
                } else {
                    invalidAyah = true
                }
            }
        })
    }

    private fun a2() {
        // Range playback: when start equals end it falls back to the single-ayah path a5.
        val start = parseIntOrZero(findViewById(R.id.v6))
        val end = parseIntOrZero(findViewById(R.id.v7))
        if (start == end) {
            a7(0)
        } else {
            // Audio sits at /audio/<reciter position>/<surah number>/<ayah>.mp3 under external
            // files; e.g. reciter 2, surahIndex 0 and ayah 5 give /audio/2/1 and /5.mp3.
            val recitationPath = "/audio/" + findViewById<Spinner>(R.id.v12).selectedItemPosition + '/' + (surahIndex + 1)
            var n = true
            if (start <= end) {
                // Every ayah in the range must exist; the first missing one shows the
                // surah-download dialog (a7(10)) and playback does not start.
                for (i in start..end) {
                    if (!audioFileExists(recitationPath, "/$i.mp3")) {
                        a7(10)
                        n = false
                        break
                    }
                }
            }
            if (n) {
                // One file URI per ayah, in order; e.g. start 3 and end 5 give 3.mp3, 4.mp3 and
                // 5.mp3.
                val uriList = ArrayList<Uri>()
                if (start <= end) {
                    for (i in start..end) {
                        uriList.add(Uri.fromFile(File(getExternalFilesDir(recitationPath), "/$i.mp3")))
                    }
                }

                playerService.uriList = uriList
                // Optional fields fall back to 1 when empty or not positive: pendingCount comes
                // from v15 and segmentCount from v9. A positive v11 selects mode 1 with its
                // repeatCount; otherwise mode is 0.
                playerService.pendingCount = if (a11(2)) parseIntOrZero(findViewById(R.id.v15)) else FLAG_1
                playerService.segmentCount = if (a11(FLAG_1)) parseIntOrZero(findViewById(R.id.v9)) else FLAG_1
                if (a11(FLAG_0)) {
                    playerService.mode = 1
                    playerService.repeatCount = parseIntOrZero(findViewById(R.id.v11))
                } else {
                    playerService.mode = 0
                }
                // start goes to both playedCount and volumeLevel, and end to position, before
                // a7(13) starts the service.
                playerService.playedCount = start
                playerService.resumeAfterCall = viewModel.playing.value!!
                playerService.lastIndex = surahIndex
                playerService.loopCount = findViewById<Spinner>(R.id.v12).selectedItemPosition
                playerService.volumeLevel = start
                playerService.position = end
                a7(13)
            }
        }
    }

    private fun a5() {
        // Single-ayah playback of the current position uses the same folder layout, with mode 2
        // and pendingCount 1.
        val recitationPath = "/audio/" + findViewById<Spinner>(R.id.v12).selectedItemPosition + '/' + (surahIndex + 1)
        val filename = "/${viewModel.position.value}.mp3"
        val finalized: Int
        // A missing file leads to a7(7), the dialog offering a surah or single-ayah download;
        // otherwise a7(13) starts the service.
        if (audioFileExists(recitationPath, filename)) {
            playerService.mode = 2
            playerService.pendingCount = 1
            playerService.currentUri = Uri.fromFile(File(getExternalFilesDir(recitationPath), filename))
            playerService.segmentCount = if (a11(FLAG_1)) parseIntOrZero(findViewById(R.id.v9)) else FLAG_1
            playerService.playedCount = viewModel.position.value!!
            playerService.resumeAfterCall = viewModel.playing.value!!
            playerService.lastIndex = surahIndex
            playerService.loopCount = findViewById<Spinner>(R.id.v12).selectedItemPosition
            finalized = 13
        } else {
            finalized = 7
        }
        a7(finalized)
    }

}
