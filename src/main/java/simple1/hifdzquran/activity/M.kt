/*
 * Runs a memorisation quiz over the surah range given in the intent. It asks for the verse after
 * or before a shown one or, in advanced mode, for a shown verse's surah and ayah, or for the verse
 * at a named position. The button drives it through a11(5): a4 alternately draws a question (a3,
 * then showOptions for card modes) and grades it, colouring views and counting via z or a1. Score,
 * question count and the history of asked (ayah, mode) pairs live in the PlaybackState view model,
 * so they persist across configuration changes. When the count hits its limit, a5 saves a
 * TestRecord and shows the final score.
 */
package simple1.hifdzquran.activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat

import app.player.PlaybackState
import app.player.insertTest
import app.quran.QuranData
import app.quran.ReviewRepository
import app.quran.TestRecord
import app.ui.ToastHelper

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity as h_2
import androidx.lifecycle.viewModelScope
import androidx.core.content.ContextCompat.getColor as b
import androidx.lifecycle.ViewModelProvider

import kotlinx.coroutines.launch

import kotlin.random.Random

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import simple1.hifdzquran.R
import simple1.hifdzquran.dat.MainDb

/**
 * Expects intent extras fromS and toS as indices into quranData.ayahCounts, with fromS not above
 * toS, plus adv; if toS were below fromS, surahOffsets would stay empty and totalAyahs would be 0.
 */
class M : h_2() {
    /**
     * Caps redraws in a row for repeated (ayah, mode) pairs in a3 and for rejected options in
     * showOptions; past the cap the draw is used anyway.
     */
    private val maxRetries = 5
    lateinit var viewModel: PlaybackState
    var currentToast: Toast? = null
    lateinit var toastHelper: ToastHelper
    /**
     * Drawn verse as a zero-based running index: within fromSurah when singleSurah, otherwise
     * across the whole range, split by toSurahAyah.
     */
    var currentAyah = 0
    /**
     * Card 0..3 holding the right verse, chosen at random in showOptions.
     */
    var correctCard = 0
    /**
     * 5 means no card picked; a4 then counts the answer wrong, and since 5 matches no card, no
     * card turns red.
     */
    var pickedCard = 5
    /**
     * Absolute surah index from the spinner, that is position + fromSurah.
     */
    var selectedSurah = 0
    /**
     * One-based ayah number typed in mode 2; 0 when the field is empty.
     */
    var enteredAyah = 0
    /**
     * Right answer for mode 2: surah index and zero-based ayah.
     */
    var chosenSurah = 0
    var chosenAyah = 0
    var retryCount = 0
    var optionRetries = 0             // options rejected by ck in a row, counted apart from retryCount
    var cardColor = R.color.white     // Default, changed in onCreate based on theme
    var mode = 0                      // 0: ayah after the shown one, 1: ayah before it, 2: name surah and ayah, 3: ayah at a given position
    var advanced = false
    var awaitingCheck = false
    /**
     * Number of verses indexable by currentAyah: one surah's count, or the sum over the range.
     */
    var totalAyahs = 0
    var fromSurah = 0
    var toSurah = 0
    /**
     * Cleared in onCreate when the range spans more than one surah; the multi-surah branches then
     * map currentAyah through toSurahAyah.
     */
    var singleSurah = true

    /**
     * True when that verse lies outside fromSurah..toSurah, so the question is drawn again.
     */
    fun ck(surah: Int, ayah: Int): Boolean = surah < fromSurah || surah > toSurah
    /**
     * Runs one step: 0 draws a question, 1 sets the card listeners, 2 counts a wrong answer, 3
     * saves and shows the result, 4 counts a right answer, 5 moves on or checks.
     */
    fun a11(current: Int) {
        // Steps call back into each other through here; a3 and showOptions redraw by recursing
        // into a11(0), so each rejected draw adds a stack frame.
        when (current) {
            0 -> a3()
            1 -> a9()
            2 -> a1()
            3 -> a5()
            4 -> z()
            5 -> a4()
        }
    }
    /**
     * Created in onCreate before any ayahCounts lookup; every later step relies on it.
     */
    lateinit var quranData: QuranData
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The stored value is a style resource id; Default is used when none is saved.
        val theme =
                getPrefs().getInt("theme", R.style.Default)
        // Reads changeableCardColor from the style itself: Dark gives its own value, any other
        // saved theme falls back to Default's, and white is used if the attribute is absent.
        val a = obtainStyledAttributes(
                if (theme == R.style.Dark) R.style.Dark else R.style.Default,
                intArrayOf(R.attr.changeableCardColor)
        )
        cardColor = (a.getResourceId(0, R.color.white))
        // Returns the TypedArray for reuse; it must not be read after this.
        a.recycle()
        // setTheme has to come before setContentView so the layout is inflated with the chosen
        // theme.
        setTheme(theme)
        setContentView(R.layout.m)
        // Bound to this activity's ViewModelStore, so the same PlaybackState comes back after
        // configuration changes and keeps the score and question history.
        viewModel = ViewModelProvider(this).get(PlaybackState::class.java)
        val app = application
        // isPaused acts as a one-time flag: the repository is built only for a fresh view model,
        // not on each recreation.
        if (!viewModel.isPaused) {
            viewModel.isPaused = (true)
            viewModel.player =
                    ReviewRepository(MainDb.getInstance(app).testRecordDao())
        }
        // Needs the layout inflated; gives all four cards the theme colour before the first
        // question.
        resetCardColors()
        quranData = QuranData(this)
        fromSurah = intent.getIntExtra("fromS", 0)
        toSurah = intent.getIntExtra("toS", 0)
        advanced = intent.getBooleanExtra("adv", false)
        // One surah: currentAyah indexes it directly. Range: surahOffsets holds running totals,
        // e.g. counts 7, 286 and 200 give [7, 293, 493] and totalAyahs 493.
        if (fromSurah == toSurah) {
            totalAyahs = quranData.ayahCounts[fromSurah]
        } else {
            singleSurah = false
            surahOffsets = ArrayList()
            var cum = 0
            var i = fromSurah
            while (i <= toSurah) {
                cum += quranData.ayahCounts[i]
                surahOffsets.add(cum)
                i++
            }
            totalAyahs = cum
        }
        // Card listeners go on first; then a11(5), with awaitingCheck still false, draws the first
        // question and relabels the button Check.
        a11(1)
        findViewById<Button>(R.id.next_test).setOnClickListener { a11(5) }
        a11(5)
        // font_type 0 keeps the layout font; 1 to 3 apply a bundled font to the shown verse and to
        // all four card texts.
        val fontType = getPrefs().getInt("font_type", 0)
        if (fontType != 0) {
            val fontRes = when(fontType) {
                1 -> R.font.me_quran
                2 -> R.font.uthmani_hafs
                3 -> R.font.lpmq
                else -> 0
            }
            val tf = ResourcesCompat.getFont(this,
                    fontRes
            )
            findViewById<TextView>(R.id.ayah_test).typeface = tf
            findViewById<TextView>(R.id.tvc0).typeface = tf
            findViewById<TextView>(R.id.tvc1).typeface = tf
            findViewById<TextView>(R.id.tvc2).typeface = tf
            findViewById<TextView>(R.id.tvc3).typeface = tf
        }
        // font_size 1 to 10 map to 14 to 23 pt for the shown verse only; 0 or any other value
        // keeps the layout size.
        when (getPrefs().getInt("font_size", 0)) {
            1 -> setAyahTextSize(14f)
            2 -> setAyahTextSize(15f)
            3 -> setAyahTextSize(16f)
            4 -> setAyahTextSize(17f)
            5 -> setAyahTextSize(18f)
            6 -> setAyahTextSize(19f)
            7 -> setAyahTextSize(20f)
            8 -> setAyahTextSize(21f)
            9 -> setAyahTextSize(22f)
            10 -> setAyahTextSize(23f)
        }
        // Shows the counters kept in the view model, so a recreated screen resumes the running
        // score.
        findViewById<TextView>(R.id.correct_test).text = viewModel.surah.toString()
        findViewById<TextView>(R.id.incorrect_test).text = viewModel.ayah.toString()
        toastHelper =
                ToastHelper()
    }

    /**
     * Draws one question. It picks a mode and an index and redraws on a repeat or an out-of-range
     * verse. It then sets up the views for the mode and, except in mode 2, passes the answer verse
     * to showOptions.
     */
    private fun a3() {
        // Without advanced, only modes 0 and 1 are drawn.
        mode = if (advanced) Random.nextInt(4) else Random.nextInt(2)
        // Mode 0 skips index 0, whose previous verse would be shown, and mode 1 skips the last
        // index: with totalAyahs 7, mode 0 draws 1..6, mode 1 draws 0..5, and modes 2 and 3 draw
        // 0..6.
        currentAyah = when (mode) {
            0 -> Random.nextInt(1, totalAyahs)
            1 -> Random.nextInt(
                    totalAyahs - 1
            )
            else -> Random.nextInt(
                    totalAyahs
            )
        }
        // playedAyahs and queue are appended together, so entry i of each forms one asked (ayah,
        // mode) pair; a repeat needs both to match.
        var exist = false
        for (i in 0 until viewModel.queue.size) {
            if (viewModel.playedAyahs[i] == currentAyah && mode == viewModel.queue[i])
                exist = true
        }
        // Post-increment: the test sees the old value, so up to five redraws happen in a row
        // before a repeat is accepted and the counter resets.
        if (exist && retryCount++ < maxRetries) {
            a11(0)
            return
        } else
            retryCount = 0

        // Mode 3 names a position instead of showing a verse.
        if (mode == 3)
            findViewById<TextView>(R.id.ayah_test).visibility = View.GONE
        else
            findViewById<TextView>(R.id.ayah_test).visibility = View.VISIBLE

        // Mode 2 is answered with the spinner and text field, whose backgrounds are reset here to
        // clear the last red or green.
        if (mode == 2) {
            findViewById<EditText>(R.id.choose_ayah_test).setBackgroundColor(b(this, cardColor))
            findViewById<Spinner>(R.id.spinner_surah_test).setBackgroundColor(b(this, cardColor))
            findViewById<LinearLayout>(R.id.spinner_test).visibility = View.VISIBLE
            findViewById<CardView>(R.id.cvc0).visibility = View.GONE
            findViewById<CardView>(R.id.cvc1).visibility = View.GONE
            findViewById<CardView>(R.id.cvc2).visibility = View.GONE
            findViewById<CardView>(R.id.cvc3).visibility = View.GONE
        } else {
            // Clears the last pick and its grey or graded colours so nothing carries into the new
            // question.
            resetCardColors()
            pickedCard = 5
            resetCardColors()
            findViewById<LinearLayout>(R.id.spinner_test).visibility = View.GONE
            findViewById<CardView>(R.id.cvc0).visibility = View.VISIBLE
            findViewById<CardView>(R.id.cvc1).visibility = View.VISIBLE
            findViewById<CardView>(R.id.cvc2).visibility = View.VISIBLE
            findViewById<CardView>(R.id.cvc3).visibility = View.VISIBLE
        }
        // The right verse, passed to showOptions for modes 0, 1 and 3.
        var resultSurah = 0
        var resultAyah = 0
        when (mode) {
            // Shows the verse before the drawn one; the drawn verse is the answer.
            0 -> {
                findViewById<TextView>(R.id.text_test).setText(getString(R.string.tm0))
                // With one surah, fromSurah equals toSurah, so each ck on fromSurah in the
                // single-surah branches is false and the question proceeds.
                if (singleSurah) {
                    if (ck(fromSurah, currentAyah - 1)) {
                        retryCount++
                        a11(0)
                        return
                    } else
                        retryCount = 0
                    findViewById<TextView>(R.id.ayah_test).text = quranData.ayahText(fromSurah, currentAyah - 1, true)
                    resultSurah = fromSurah
                    resultAyah = currentAyah
                } else {
                    val sa = toSurahAyah(currentAyah)
                    // Mode 0 never draws index 0, so sa[1] == 0 occurs only in a surah after
                    // fromSurah. The shown verse then comes from the end of surah sa[0] - 1, which
                    // is still in range.
                    if (sa[1] == 0) {
                        if (ck(
                                        sa[0] - 1,
                                        quranData.ayahCounts[sa[0] - 1] - 1
                                )
                        ) {
                            retryCount++
                            a11(0)
                            return
                        } else
                            retryCount = 0
                        findViewById<TextView>(R.id.ayah_test).text = quranData.ayahText(
                                sa[0] - 1,
                                quranData.ayahCounts[sa[0] - 1],
                                false
                        )
                        resultSurah = sa[0]
                        resultAyah = sa[1]
                    } else {
                        // The shown verse is the previous one in the same surah.
                        if (ck(sa[0], sa[1] - 1)) {
                            retryCount++
                            a11(0)
                            return
                        } else
                            retryCount = 0
                        findViewById<TextView>(R.id.ayah_test).text = quranData.ayahText(sa[0], sa[1] - 1, true)
                        resultSurah = sa[0]
                        resultAyah = sa[1]
                    }
                }
            }
            // Shows the verse after the drawn one; the drawn verse is the answer.
            1 -> {
                findViewById<TextView>(R.id.text_test).setText(getString(R.string.tm1))
                if (singleSurah) {
                    if (ck(fromSurah, currentAyah + 1)) {
                        retryCount++
                        a11(0)
                        return
                    } else
                        retryCount = 0
                    findViewById<TextView>(R.id.ayah_test).text = quranData.ayahText(fromSurah, currentAyah + 1, true)
                    resultSurah = fromSurah
                    resultAyah = currentAyah
                } else {
                    val sa = toSurahAyah(currentAyah)
                    // The drawn verse is the last of its surah, so the shown one is verse 0 of the
                    // next surah. Mode 1 never draws the last index of the range, so sa[0] + 1
                    // does not pass toSurah.
                    if (sa[1] == quranData.ayahCounts[sa[0]] - 1) {
                        if (ck(sa[0] + 1, 0)) {
                            retryCount++
                            a11(0)
                            return
                        } else
                            retryCount = 0
                        findViewById<TextView>(R.id.ayah_test).text = quranData.ayahText(sa[0] + 1, 0, true)
                        resultSurah = sa[0]
                        resultAyah = sa[1]
                    } else {
                        if (ck(sa[0], sa[1] + 1)) {
                            retryCount++
                            a11(0)
                            return
                        } else
                            retryCount = 0
                        findViewById<TextView>(R.id.ayah_test).text = quranData.ayahText(sa[0], sa[1] + 1, true)
                        resultSurah = sa[0]
                        resultAyah = sa[1]
                    }
                }
            }
            // Shows the drawn verse and asks for its surah and number; the answer goes into
            // chosenSurah and chosenAyah for a4, and no cards are filled.
            2 -> {
                if (singleSurah) {
                    chosenSurah = fromSurah
                    chosenAyah = currentAyah
                    if (ck(chosenSurah, chosenAyah)) {
                        retryCount++
                        a11(0)
                        return
                    } else {
                        // This mode returns before showOptions, which records history for the
                        // other modes, so the pair is recorded here.
                        viewModel.playedAyahs.add(currentAyah)
                        viewModel.queue.add(mode)
                        retryCount = 0
                    }
                    findViewById<TextView>(R.id.ayah_test).text = quranData.ayahText(fromSurah, currentAyah, true)
                } else {
                    val sa = toSurahAyah(currentAyah)
                    if (ck(sa[0], sa[1])) {
                        retryCount++
                        a11(0)
                        return
                    } else {
                        viewModel.playedAyahs.add(currentAyah)
                        viewModel.queue.add(mode)
                        retryCount = 0
                    }
                    chosenSurah = sa[0]
                    chosenAyah = sa[1]
                    findViewById<TextView>(R.id.ayah_test).text = quranData.ayahText(
                            sa[0],
                            sa[1], true
                    )
                }
                findViewById<TextView>(R.id.text_test).setText(getString(R.string.is_surah_ayah))
                // Clears the previous answer; if the field stays empty, a4 compares chosenAyah
                // with -1 and grades it wrong.
                enteredAyah = 0
                findViewById<EditText>(R.id.choose_ayah_test).setText("")
                // Item i is surah fromSurah + i, the mapping that onItemSelected below relies on.
                val spinner = ArrayList<String>()
                if (singleSurah) {
                    spinner.add(quranData.surahName(fromSurah))
                } else
                    for (i in fromSurah..toSurah) {
                        spinner.add(quranData.surahName(i))
                    }
                // Arabic display language uses the app's own spinner layouts
                val spinnerHeader = if (Locale.getDefault().displayLanguage == "\u0627\u0644\u0639\u0631\u0628\u064a\u0629")
                    R.layout.spinner_item
                else
                    android.R.layout.simple_spinner_item

                val spinnerDD = if (Locale.getDefault().displayLanguage == "\u0627\u0644\u0639\u0631\u0628\u064a\u0629")
                    R.layout.spinner_dd
                else
                    android.R.layout.simple_spinner_dropdown_item


                // Text items use the layouts chosen above for the header and the dropdown.
                val adapter = ArrayAdapter<String>(
                        this,
                        spinnerHeader, spinner
                )
                adapter.setDropDownViewResource(spinnerDD)
                findViewById<Spinner>(R.id.spinner_surah_test).setAdapter(adapter)
                findViewById<Spinner>(R.id.spinner_surah_test).setOnItemSelectedListener(
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                    adapterView: AdapterView<*>?,
                                    view: View?,
                                    i: Int,
                                    l: Long
                            ) {
                                // Converts the position back to a surah index: with range 2..4,
                                // position 1 selects surah 3.
                                selectedSurah = i + fromSurah
                            }

                            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                        })
                // Grading happens in a4 from the spinner and text field, so showOptions is
                // skipped.
                return
            }
            // Names a surah and a one-based ayah and asks for its text; currentAyah 4 in a single
            // surah prints ayah 5 and makes verse index 4 the answer.
            3 -> {
                if (singleSurah) {
                    findViewById<TextView>(R.id.text_test).setText(getString(R.string.m3_txt_h))
                    findViewById<TextView>(R.id.text_test).append(" ")
                    findViewById<TextView>(R.id.text_test).append(
                            quranData.surahName(fromSurah)
                    )
                    findViewById<TextView>(R.id.text_test).append(" ")
                    findViewById<TextView>(R.id.text_test).append(
                            getString(R.string.ayah)
                    )
                    findViewById<TextView>(R.id.text_test).append(" ")
                    findViewById<TextView>(R.id.text_test).append((currentAyah+1)
                            .toString())
                    findViewById<TextView>(R.id.text_test).append(" ")
                    findViewById<TextView>(R.id.text_test).append(getString(R.string.isAns))
                    resultSurah = fromSurah
                    resultAyah = currentAyah
                } else {
                    val sa = toSurahAyah(currentAyah)
                    findViewById<TextView>(R.id.text_test).setText(getString(R.string.m3_txt_h))
                    findViewById<TextView>(R.id.text_test).append(" ")
                    findViewById<TextView>(R.id.text_test).append(
                            quranData.surahName(sa[0])
                    )
                    findViewById<TextView>(R.id.text_test).append(" ")
                    findViewById<TextView>(R.id.text_test).append(
                            getString(R.string.ayah)
                    )
                    findViewById<TextView>(R.id.text_test).append(" ")
                    findViewById<TextView>(R.id.text_test).append((sa[1]+1)
                            .toString())
                    findViewById<TextView>(R.id.text_test).append(" ")
                    findViewById<TextView>(R.id.text_test).append(getString(R.string.isAns))
                    resultSurah = sa[0]
                    resultAyah = sa[1]
                }
            }
            else -> return
        }
        // Fills the four cards; it may itself redraw the question if ck rejects its options.
        showOptions(resultSurah, resultAyah)
    }

    /**
     * Runs each button press. With no check pending, it may end the test, then counts and draws a
     * question. With a check pending, it grades, colours the views and relabels the button Next.
     */
    private fun a4() {
            if (!awaitingCheck) {
                // Hides the feedback toast from the last answer before the next question.
                currentToast?.cancel()
                // isPlaying counts drawn questions; the result dialog opens at 20, or at
                // totalAyahs * 4 when that comes first, e.g. 12 for a three-ayah surah. The code
                // below still runs, so one more question is drawn behind the modal dialog.
                if (viewModel.isPlaying == 20) {
                    a11(3)
                } else if (viewModel.isPlaying == totalAyahs * 4) {
                    a11(3)
                }
                viewModel.isPlaying++
                awaitingCheck = true
                findViewById<Button>(R.id.next_test).setText(getString(R.string.check))
                a11(0)
            } else {
                awaitingCheck = false
                findViewById<Button>(R.id.next_test).setText(getString(R.string.next))
                // Prints the right surah and one-based ayah in the prompt, then compares them with
                // the spinner and the typed number; for chosenAyah 4, typing 5 is right.
                if(mode == 2) {
                    findViewById<TextView>(R.id.text_test).setText(getString(R.string.m2_txt_h))
                    findViewById<TextView>(R.id.text_test).append(" ")
                    findViewById<TextView>(R.id.text_test).append(
                            quranData.surahName(chosenSurah)
                    )
                    findViewById<TextView>(R.id.text_test).append(" ")
                    findViewById<TextView>(R.id.text_test).append(
                            getString(R.string.ayah)
                    )
                    findViewById<TextView>(R.id.text_test).append(" " + (chosenAyah + 1).toString())
                    val text = findViewById<EditText>(R.id.choose_ayah_test)
                    // An empty field keeps the 0 set in a3.
                    if (!(text.text == null || text.text.length == 0))
                        enteredAyah = text.text.toString().toInt()
                    // Each wrong part is marked red on its own; a right answer marks both green.
                    if (!(chosenSurah == selectedSurah && chosenAyah == enteredAyah - 1)) {
                        a11(2)
                        if (chosenSurah != selectedSurah)
                            findViewById<Spinner>(R.id.spinner_surah_test).setBackgroundColor(b(this, R.color.red))
                        if (chosenAyah != enteredAyah - 1)
                            findViewById<EditText>(R.id.choose_ayah_test).setBackgroundColor(b(this, R.color.red))
                    } else {
                        a11(4)
                        findViewById<Spinner>(R.id.spinner_surah_test).setBackgroundColor(b(this, R.color.green))
                        findViewById<EditText>(R.id.choose_ayah_test).setBackgroundColor(b(this, R.color.green))
                    }
                }
                else {
                    // The right card always turns green, whatever was picked.
                    when (correctCard) {
                        0 -> {
                            findViewById<CardView>(R.id.cvc0).setCardBackgroundColor(
                                    b(this, R.color.green)
                            )
                        }
                        1 -> {
                            findViewById<CardView>(R.id.cvc1).setCardBackgroundColor(
                                    b(this, R.color.green)
                            )
                        }
                        2 -> {
                            findViewById<CardView>(R.id.cvc2).setCardBackgroundColor(
                                    b(this, R.color.green)
                            )
                        }
                        3 -> {
                            findViewById<CardView>(R.id.cvc3).setCardBackgroundColor(
                                    b(this, R.color.green)
                            )
                        }
                        else -> {}
                    }
                    // A missing pick (5) counts as wrong; the when below has no branch for 5, so
                    // no card turns red.
                    if (pickedCard == correctCard) {
                        a11(
                                4
                        )
                    } else {
                        a11(
                                2
                        )
                        when (pickedCard) {
                            0 -> {
                                findViewById<CardView>(R.id.cvc0).setCardBackgroundColor(
                                        b(this, R.color.red)
                                )
                            }
                            1 -> {
                                findViewById<CardView>(R.id.cvc1).setCardBackgroundColor(
                                        b(this, R.color.red)
                                )
                            }
                            2 -> {
                                findViewById<CardView>(R.id.cvc2).setCardBackgroundColor(
                                        b(this, R.color.red)
                                )
                            }
                            3 -> {
                                findViewById<CardView>(R.id.cvc3).setCardBackgroundColor(
                                        b(this, R.color.red)
                                )
                            }
                            else -> return
                        }
                    }
                }
            }
    }
    /**
     * Asks before leaving the quiz; only OK runs the inherited back handling, and Cancel just
     * closes the dialog through CancelDialogListener.
     */
    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.ext_test))
        builder.setMessage(getString(R.string.ext_test_msg))
        builder.setPositiveButton(
                getString(R.string.ok)
        ) { dialog, _ ->
            dialog.cancel()
            super.onBackPressed()
        }
        builder.setNegativeButton(
                getString(R.string.cancel),
                CancelDialogListener
        )
        val alert = builder.create()
        alert.show()
    }

    /**
     * Saves a TestRecord with today's date, the surah range title and the right and wrong counts,
     * then shows the score in a dialog whose OK finishes the activity.
     */
    private fun a5() {
        val surahName =
                if (singleSurah) {
                    quranData.surahTitle(fromSurah, true)
                } else {
                    quranData.surahTitle(fromSurah, true) + " - " +
                            quranData.surahTitle(toSurah, true)
                }
        // Formatted with the default locale, so month names follow the device language.
        val dateFormat = "dd MMMM yyyy"
                val sdf = SimpleDateFormat(dateFormat)
                val cal = Calendar.getInstance()
                val cdt = sdf.format(cal.time)
                val newResult = TestRecord(null, cdt, surahName, viewModel.surah, viewModel.ayah)
                // The insert runs in the view model's coroutine scope, so showing the dialog does
                // not wait for it.
                viewModel.viewModelScope.launch {
                    viewModel.insertTest(newResult)
                }
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.result))
        builder.setMessage(getString(R.string.correct) + " : " + viewModel.surah + ",  " + getString(R.string.incorrect) + " : " + viewModel.ayah)
        builder.setPositiveButton(
                getString(R.string.ok)
        ) { dialog, _ ->
            dialog.cancel()
            finish()
        }
        // Back presses and outside taps cannot dismiss it, so OK is the only way out.
        builder.setCancelable(false)
        val alert = builder.create()
        alert.show()
    }

    /**
     * Counts a right answer in viewModel.surah, which backs the correct counter and the saved
     * record. It shows a toast kept in currentToast so that a4 and onStop can cancel it.
     */
    private fun z() {
        viewModel.surah++
        findViewById<TextView>(R.id.correct_test).text = viewModel.surah.toString()
        currentToast =
                toastHelper.makeToast(
                        this,
                        getString(R.string.correct),
                        Toast.LENGTH_SHORT,
                        "#4CAF50", "#FFFFFF",
                        R.drawable.ic_baseline_check_24
                )
        currentToast?.show()
    }

    /**
     * Same as z for a wrong answer, counted in viewModel.ayah.
     */
    private fun a1() {
        viewModel.ayah++
        findViewById<TextView>(R.id.incorrect_test).text = viewModel.ayah.toString()
        currentToast =
                toastHelper.makeToast(
                        this,
                        getString(R.string.incorrect),
                        Toast.LENGTH_SHORT,
                        "#F44336", "#FFFFFF",
                        R.drawable.ic_baseline_close_24
                )
        currentToast?.show()
    }

    /**
     * Each card's listener carries its index 0..3, the numbering used by correctCard and
     * pickedCard.
     */
    private fun a9() {
        findViewById<CardView>(R.id.cvc0).setOnClickListener(CardClickListener(0, this))
        findViewById<CardView>(R.id.cvc1).setOnClickListener(CardClickListener(1, this))
        findViewById<CardView>(R.id.cvc2).setOnClickListener(CardClickListener(2, this))
        findViewById<CardView>(R.id.cvc3).setOnClickListener(CardClickListener(3, this))
    }

    /**
     * Paints all four cards in the theme card colour; CardClickListener calls it before greying
     * the tapped card, and a3 calls it before each card question.
     */
    fun resetCardColors() {
        findViewById<CardView>(R.id.cvc0).setCardBackgroundColor(
                b(
                        this,
                        cardColor
                )
        )
        findViewById<CardView>(R.id.cvc1).setCardBackgroundColor(
                b(
                        this,
                        cardColor
                )
        )
        findViewById<CardView>(R.id.cvc2).setCardBackgroundColor(
                b(
                        this,
                        cardColor
                )
        )
        findViewById<CardView>(R.id.cvc3).setCardBackgroundColor(
                b(
                        this,
                        cardColor
                )
        )
    }

    /**
     * Cancels a pending toast so it does not show over whatever comes next.
     */
    public override fun onStop() {
        currentToast?.cancel()
        super.onStop()
    }

    /**
     * Turns an ayah offset relative to surah into a valid pair, moving one surah forward or back
     * when the offset spills over. With surah s of 7 ayahs, target 8 gives (s + 1, 1) and target
     * -2 gives (s - 1, ayahCounts[s - 1] - 2). On overflow at surah 113 or underflow at surah 0,
     * it recurses with fixed arguments instead.
     */
    fun resolveAyah(target: Int, surah: Int): IntArray {
        val nlen = quranData.ayahCounts[surah]
        return when {
            // too big
            target > nlen - 1 -> if (surah == 113) resolveAyah(5, 112) else intArrayOf(
                surah + 1,
                target - nlen
            )
            // too small
            target < 0 -> if (surah == 0) resolveAyah(7, 0) else intArrayOf(
                surah - 1,
                quranData.ayahCounts[surah - 1] + target
            )
            // just right
            else -> intArrayOf(surah, target)
        }
    }

    /**
     * Set only when the range spans several surahs; toSurahAyah reads it, so toSurahAyah may only
     * be called when singleSurah is false.
     */
    lateinit var surahOffsets: ArrayList<Int> // cumulative ayah counts for surah ranges

    /**
     * Finds the first running total above ayah: with [7, 293, 493], 7 gives (fromSurah + 1, 0) and
     * 300 gives (fromSurah + 2, 7).
     */
    fun toSurahAyah(ayah: Int): IntArray {
        for (i in surahOffsets.indices) {
            if (ayah < surahOffsets[i]) {
                return if (i == 0) intArrayOf(fromSurah, ayah)
                else intArrayOf(fromSurah + i, ayah - surahOffsets[i - 1])
            }
        }
        // An index at or past the total finds no surah and returns (0, 0).
        return intArrayOf(0, 0)
    }

    /**
     * Puts the right verse on a random card and three nearby verses on the others. The offsets for
     * each mode avoid the verse the question shows, e.g. mode 0 with answer 10 (shown 9) offers
     * 10, 11, 8 and 12.
     */
    fun showOptions(surah: Int, ayah: Int) {
        correctCard = Random.nextInt(
                4
        )
        val next = resolveAyah(
                when (mode) {
                    0 -> ayah + 1
                    1 -> ayah + 2
                    else -> ayah + 2
                }, surah
        )
        // Two before the answer in every mode.
        val sub = resolveAyah(ayah - 2, surah)
        val oneLess = resolveAyah(
                when (mode) {
                    0 -> ayah + 2
                    1 -> ayah - 1
                    else -> ayah + 1
                }, surah
        )

        // pick another question if ck rejects any of the options
        if ((ck(next[0], next[1]) || ck(sub[0], sub[1]) || ck(
                        oneLess[0],
                        oneLess[1]
                )) && optionRetries++ < maxRetries
        ) {
            // Each redraw goes back through a3; after maxRetries rejections in a row, the options
            // are used even if out of range.
            a11(0)
            return
        } else
            optionRetries = 0

        // History grows only once a card question is accepted, so rejected draws do not count as
        // asked.
        viewModel.playedAyahs.add(currentAyah)
        viewModel.queue.add(mode)
        // Fixed layout for each correctCard, e.g. 2 puts the answer on tvc2, next on tvc3, sub on
        // tvc0 and oneLess on tvc1.
        when (correctCard) {
            0 -> {
                findViewById<TextView>(R.id.tvc0).text = quranData.ayahText(surah, ayah, true)
                findViewById<TextView>(R.id.tvc1).text = quranData.ayahText(next[0], next[1], true)
                findViewById<TextView>(R.id.tvc2).text =
                        quranData.ayahText(sub[0], sub[1], true)
                findViewById<TextView>(R.id.tvc3).text =
                        quranData.ayahText(oneLess[0], oneLess[1], true)
            }
            1 -> {
                findViewById<TextView>(R.id.tvc1).text = quranData.ayahText(surah, ayah, true)
                findViewById<TextView>(R.id.tvc0).text = quranData.ayahText(next[0], next[1], true)
                findViewById<TextView>(R.id.tvc3).text =
                        quranData.ayahText(sub[0], sub[1], true)
                findViewById<TextView>(R.id.tvc2).text =
                        quranData.ayahText(oneLess[0], oneLess[1], true)
            }
            2 -> {
                findViewById<TextView>(R.id.tvc2).text = quranData.ayahText(surah, ayah, true)
                findViewById<TextView>(R.id.tvc3).text = quranData.ayahText(next[0], next[1], true)
                findViewById<TextView>(R.id.tvc0).text =
                        quranData.ayahText(sub[0], sub[1], true)
                findViewById<TextView>(R.id.tvc1).text =
                        quranData.ayahText(oneLess[0], oneLess[1], true)
            }
            3 -> {
                findViewById<TextView>(R.id.tvc3).text = quranData.ayahText(surah, ayah, true)
                findViewById<TextView>(R.id.tvc2).text = quranData.ayahText(next[0], next[1], true)
                findViewById<TextView>(R.id.tvc1).text =
                        quranData.ayahText(sub[0], sub[1], true)
                findViewById<TextView>(R.id.tvc0).text =
                        quranData.ayahText(oneLess[0], oneLess[1], true)
            }
            else -> return
        }
    }

    /**
     * Private prefs file named after the package plus _shr; it supplies theme, font_type and
     * font_size.
     */
    fun getPrefs(): SharedPreferences =
            getSharedPreferences(
                    (getPackageName() + "_" + "shr"),
                    Context.MODE_PRIVATE
            )

    /**
     * Points (COMPLEX_UNIT_PT) do not follow the system font scale the way sp does.
     */
    fun setAyahTextSize(sz: Float) {
        findViewById<TextView>(R.id.ayah_test).setTextSize(
                TypedValue.COMPLEX_UNIT_PT,
                sz
        )
    }
}
