/*
 * Shows a form for picking a surah and ayah range and lists saved review records. onViewCreated
 * fills two surah spinners and observes the repository's reviews to fill the record list. The set
 * button checks the typed ayahs against the selected surahs, and tapping a record reopens its
 * range; both paths go through startRecitation, which launches Rv with the range as intent extras.
 * The remove button clears the recording folder and the review table off the main thread. The
 * fromSurah and toSurah fields hold spinner positions and are shared with
 * RecSurahSelectionListener, which receives this fragment.
 */
package app.quran.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.CoroutinesRoom
import app.quran.adapter.RecordAdapter
import app.quran.DeleteReviewCallable
import app.quran.QuranData
import app.quran.Review
import app.quran.ReviewDaoImpl
import app.quran.ReviewRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import simple1.hifdzquran.R
import simple1.hifdzquran.activity.Rv
import simple1.hifdzquran.dat.MainDb
import java.util.Locale

/**
 * RecitationFragment lets the user start a review by choosing a range of surahs and ayahs,
 * lists the recorded sessions and lets the user clear all of them
 */
class RecitationFragment : Fragment() {

    private lateinit var quranData: QuranData
    private lateinit var adapter: RecordAdapter
    /**
     * Set in onAttach and used for the database, dialogs, adapters and intents, so it must not be
     * read before the fragment is attached.
     */
    private lateinit var context: Context
    @JvmField
    var fromSurah = 0
    @JvmField
    var toSurah = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fr_rc, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Built here, before setupSpinner runs, because setupSpinner reads surah names from it.
        quranData = QuranData(context)
        val fromSpinner = requireView().findViewById<Spinner>(R.id.rec_from_surah)
        setupSpinner(fromSpinner, true)

        val toSpinner = requireView().findViewById<Spinner>(R.id.rec_to_surah)
        setupSpinner(toSpinner, false)

        requireView().findViewById<Spinner>(R.id.rec_from_surah)
            .onItemSelectedListener = RecSurahSelectionListener(this, true)
        requireView().findViewById<Spinner>(R.id.rec_to_surah)
            .onItemSelectedListener = RecSurahSelectionListener(this, false)

        val reviewDao = MainDb.getInstance(context).reviewDao()
        val reviewRepository = ReviewRepository(reviewDao)

        // A tapped record restarts a review from its stored fields with isTd false, so
        // startRecitation passes those values through without shifting them.
        adapter = RecordAdapter(context) {
                ayahRecord: Review -> startRecitation(ayahRecord.firstSuccesses, ayahRecord.firstAttempts, ayahRecord.totalSuccesses, ayahRecord.totalAttempts, false, ayahRecord.insight, ayahRecord.frontNote)
        }

        // An empty list hides both the record list and the remove card; a non-empty one shows them
        // and replaces the adapter's records wholesale.
        val observer = Observer<List<Review>> {
                ayahRecord: List<Review> ->
            if (ayahRecord.isNotEmpty()) {
                showView(requireView().findViewById(R.id.rv_rc))
                showView(requireView().findViewById(R.id.cv_rm_rec))
                adapter.records = ayahRecord
                adapter.notifyDataSetChanged()
            } else {
                hideView(requireView().findViewById(R.id.rv_rc))
                hideView(requireView().findViewById(R.id.cv_rm_rec))
            }
        }
        // The view is the lifecycle owner, so updates stop once this view is destroyed.
        reviewRepository.reviews.observe(viewLifecycleOwner, observer)
        requireView().findViewById<RecyclerView>(R.id.rv_rc).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_rc).adapter = adapter
        requireView().findViewById<Button>(R.id.btn_rm_rec).setOnClickListener {
            // Runs on the IO dispatcher because deleting files and writing to the database must
            // stay off the main thread.
            GlobalScope.launch(Dispatchers.IO) {
                val directory = context.getExternalFilesDir("/recording")
                // A null result means the external files folder is not available, and then no
                // files are deleted.
                if (directory != null) {
                    if(directory.isDirectory) {
                        directory.deleteRecursively()
                    }
                }
                // Removes every stored review inside a database transaction
                val reviewDaoImpl = reviewRepository.dao as ReviewDaoImpl
                // The second argument asks Room to run the callable inside a transaction.
                CoroutinesRoom.execute(reviewDaoImpl.database, true, DeleteReviewCallable(reviewDaoImpl))
            }
        }
        requireView().findViewById<Button>(R.id.btn_set_rec).setOnClickListener {
            val fromAyahEt = requireView().findViewById<EditText>(R.id.rec_from_ayah)
            val fromAyahStr = fromAyahEt.text
            val toAyahEt = requireView().findViewById<EditText>(R.id.rec_to_ayah)
            val toAyahStr = toAyahEt.text

            // Empty fields are reported before parsing, since toInt on empty text would throw.
            if (fromAyahStr.isEmpty() || toAyahStr.isEmpty()) {
                showError(getString(R.string.please_set_ayah))
            } else {
                val fromAyah = fromAyahStr.toString().toInt()
                val toAyah = toAyahStr.toString().toInt()

                // Each ayah must lie between 1 and that surah's ayah count, for example a surah
                // with 7 ayahs accepts only 1 to 7.
                if (fromAyah < 1 || fromAyah > quranData.ayahCounts[fromSurah - 1]
                    || toAyah < 1 || toAyah > quranData.ayahCounts[toSurah - 1]) {
                    showError(getString(R.string.invalid_ayah_range))
                    return@setOnClickListener
                }
                // Within one surah the start may not come after the end, so surah 1 from ayah 5 to
                // ayah 3 is rejected.
                if (fromSurah == toSurah && fromAyah > toAyah) {
                    showError(getString(R.string.invalid_ayah_range))
                    return@setOnClickListener
                }

                // isTd true tells startRecitation that the surahs are still spinner positions.
                startRecitation(fromSurah, fromAyah, toSurah, toAyah, true)
            }
        }
    }

    private fun setupSpinner(spinner: Spinner, isFromSurahSpinner: Boolean) {
        // Row 0 is a prompt label, so surah i appears at position i + 1.
        val items: MutableList<String> = mutableListOf(getString(if(isFromSurahSpinner) R.string.from_surah else R.string.to_surah))
        for (i in 0..113) {
            items.add(quranData.getSurahName(i, true))
        }

        // When the default locale's display language is Arabic, the app's own row layouts are used
        // instead of the platform ones.
        val layoutId = if (Locale.getDefault().displayLanguage == "العربية") R.layout.spinner_item else android.R.layout.simple_spinner_item
        val dropdownLayoutId = if (Locale.getDefault().displayLanguage == "العربية") R.layout.spinner_dd else android.R.layout.simple_spinner_dropdown_item

        val spinnerAdapter = ArrayAdapter(context, layoutId, items)
        spinnerAdapter.setDropDownViewResource(dropdownLayoutId)
        spinner.adapter = spinnerAdapter
    }

    private fun hideView(view: View) {
        view.visibility = View.GONE
    }
    private fun showView(view: View) {
        view.visibility = View.VISIBLE
    }

    /**
     * Only calls super, so the fragment holds on to adapter and quranData until its view is
     * created again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The view with this id inside the fragment's view; the spinner listeners use it.
     */
    fun findView(id: Int): View = requireView().findViewById(id)

    /**
     * Shows an error dialog with a single OK button.
     */
    private fun showError(message: String) {
        AlertDialog.Builder(context)
            .setTitle(R.string.err)
            .setMessage(message)
            .setPositiveButton(R.string.ok, CancelDialogListener.INSTANCE)
            .show()
    }

    /**
     * Starts Rv with the range; ic and fn are added only when they are non-null.
     */
    private fun startRecitation(fromSurah: Int, fromAyah: Int, toSurah: Int, toAyah: Int, isTd: Boolean, ic: String? = null, fn: String? = null) {
        val intent = Intent(context, Rv::class.java)
        intent.putExtra("fa", fromAyah)
        intent.putExtra("ta", toAyah)
        intent.putExtra("md", isTd)
        // With isTd the 1-based spinner positions become 0-based surah indices, so position 2 is
        // sent as fs 1; record values are sent unchanged.
        if (isTd) {
            intent.putExtra("fs", fromSurah - 1)
            intent.putExtra("ts", toSurah - 1)
        } else {
            intent.putExtra("fs", fromSurah)
            intent.putExtra("ts", toSurah)
        }
        if (ic != null) {
            intent.putExtra("ic", ic)
        }
        if (fn != null) {
            intent.putExtra("fn", fn)
        }
        startActivity(intent)
    }
}
