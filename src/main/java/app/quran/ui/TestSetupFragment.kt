/*
 * Lets the user pick a surah range and a level for a test, and lists past test records kept in
 * Room. onAttach saves the context that later steps use. onViewCreated fills both spinners,
 * attaches a TestSurahSelectionListener to each and prepares the history list. onStart reads every
 * row of the test table off the main thread and shows the list and its remove card only if rows
 * exist. The start button sends the range and the chosen level to M, and the remove button runs
 * DeleteTestCallable and hides both views.
 */
package app.quran.ui

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import app.quran.DeleteTestCallable
import app.quran.QuranData
import app.quran.ReviewDaoImpl
import app.quran.ReviewRepository
import app.quran.TestListQuery
import app.quran.TestRecord
import app.quran.adapter.TestHistoryAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import simple1.hifdzquran.R
import simple1.hifdzquran.activity.M
import simple1.hifdzquran.dat.MainDb
import java.util.Locale

class TestSetupFragment : Fragment() {
    /**
     * JvmField exposes this as a plain public field; the start button reads it, and it stays 0
     * until something assigns it.
     */
    @JvmField
    var fromSurah = 0
    @JvmField
    var toSurah = 0
    lateinit var surahNames: QuranData
    lateinit var repository: ReviewRepository
    lateinit var recordAdapter: TestHistoryAdapter
    /**
     * Saved in onAttach; onViewCreated, populateSpinner and the click handlers all need it to be
     * set first.
     */
    lateinit var ctx: Context

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.ctx = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fr_tx, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Larger button text when the device language is Arabic
        if (Locale.getDefault().displayLanguage == "\u0627\u0644\u0639\u0631\u0628\u064a\u0629") {
            view.findViewById<Button>(R.id.start_test).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f)
            view.findViewById<Button>(R.id.rm_test_rec).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f)
        }
        // Both lateinit fields must be set here before populateSpinner reads surahNames and
        // onStart reads repository.
        surahNames = QuranData(this.ctx)
        val dao = MainDb.getDatabase(ctx.applicationContext).reviewDao()
        repository = ReviewRepository(dao)
        val from_s = view.findViewById<Spinner>(R.id.from_surah_test)
        // true puts the "from" prompt at position 0, false the "to" prompt.
        populateSpinner(from_s, true)
        val to_s = view.findViewById<Spinner>(R.id.to_surah_test)
        populateSpinner(to_s, false)
        val fs = view.findViewById<Spinner>(R.id.from_surah_test)
        // A second lookup of the same id returns the spinner filled above, so the listener lands
        // on it.
        fs.onItemSelectedListener = TestSurahSelectionListener(this, true)
        val ts = view.findViewById<Spinner>(R.id.to_surah_test)
        ts.onItemSelectedListener = TestSurahSelectionListener(this, false)
        val startTest = view.findViewById<Button>(R.id.start_test)
        startTest.setOnClickListener {
            val intent = Intent(ctx, M::class.java)
            // Both bounds are sent reduced by one; if fromSurah is still 0, the extra is -1.
            intent.putExtra("fromS", fromSurah - 1)
            intent.putExtra("toS", toSurah - 1)
            // Each dialog button sets adv, starts the activity, then cancels the dialog, so
            // dismissing it without choosing starts nothing.
            val dialog = AlertDialog.Builder(ctx)
                .setTitle(this.getString(R.string.lvl))
                .setMessage(this.getString(R.string.lvl_sel))
                .setPositiveButton(
                    this.getString(R.string.basic)
                ) { di: DialogInterface, _: Int ->
                    intent.putExtra("adv", false)
                    this.startActivity(intent)
                    di.cancel()
                }.setNeutralButton(
                    this.getString(R.string.advanced)
                ) { di: DialogInterface, _: Int ->
                    intent.putExtra("adv", true)
                    this.startActivity(intent)
                    di.cancel()
                }
                .create()
            dialog.show()
        }
        val removeRec = view.findViewById<Button>(R.id.rm_test_rec)
        removeRec.setOnClickListener {
            // The work runs on IO inside the view's lifecycle scope, so destroying the view
            // cancels it; the views are hidden only after execute returns.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                val dao = repository.dao as ReviewDaoImpl
                // The true argument runs the callable inside a Room transaction.
                CoroutinesRoom.execute(
                    dao.database, true,
                    DeleteTestCallable(dao)
                )
                withContext(Dispatchers.Main) {
                    view.findViewById<RecyclerView>(R.id.rv_list_test).visibility = View.GONE
                    view.findViewById<CardView>(R.id.cv_rm_test_rec).visibility = View.GONE
                }
            }
        }
        val rawRecords = view.findViewById<RecyclerView>(R.id.rv_list_test)
        // The third argument reverses the layout, so position 0 is drawn at the bottom edge.
        rawRecords.layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, true)
        recordAdapter = TestHistoryAdapter(ctx)

        view.findViewById<RecyclerView>(R.id.rv_list_test).adapter = recordAdapter
        val anim = AnimationUtils.loadLayoutAnimation(ctx, R.anim.anim_ud);
        view.findViewById<RecyclerView>(R.id.rv_list_test).layoutAnimation = anim
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so records added while the fragment was stopped show up when it
        // returns.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val dao = repository.dao as ReviewDaoImpl
            // acquire takes the SQL and a count of 0 bound arguments; false means no transaction.
            // Rows come back in ascending id order.
            val allRecords = CoroutinesRoom.execute(
                dao.database, false,
                TestListQuery(dao, RoomSQLiteQuery.acquire("SELECT * from test ORDER BY id ASC", 0))
            ) as List<TestRecord>
            withContext(Dispatchers.Main) {
                // An empty table hides both the list and the card holding the remove button.
                if (allRecords.isNotEmpty()) {
                    showView(requireView().findViewById<RecyclerView>(R.id.rv_list_test))
                    showView(requireView().findViewById<CardView>(R.id.cv_rm_test_rec))

                    // The whole list is replaced, and notifyDataSetChanged redraws every row.
                    // Scrolling to 0 then brings the lowest id, at the bottom edge in reverse
                    // layout, into view.
                    recordAdapter.records = allRecords
                    recordAdapter.notifyDataSetChanged()
                    requireView().findViewById<RecyclerView>(R.id.rv_list_test).scrollToPosition(0)
                } else {
                    hideView(requireView().findViewById<RecyclerView>(R.id.rv_list_test))
                    hideView(requireView().findViewById<CardView>(R.id.cv_rm_test_rec))
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The view with this id inside the fragment's view; the spinner listeners use it.
     */
    fun findView(id: Int): View = requireView().findViewById(id)

    /**
     * Builds 115 entries: the prompt at position 0, then surah indices 0 to 113 at positions 1 to
     * 114, so a spinner position is one more than the surah index. The same display-language test
     * as in onViewCreated picks the app's own item and dropdown layouts instead of the platform
     * ones.
     */
    fun populateSpinner(spinner: Spinner, selection: Boolean) {
        val items: ArrayList<String> = ArrayList()
        items.add(if (selection) this.getString(R.string.from_surah) else this.getString(R.string.to_surah))
        for (i in 0..113) {
            items.add(surahNames.getSurahName(i, true))
        }
        val localeResId =
            if (Locale.getDefault().displayLanguage == "\u0627\u0644\u0639\u0631\u0628\u064a\u0629") R.layout.spinner_item else android.R.layout.simple_spinner_item
        val localeDropDown =
            if (Locale.getDefault().displayLanguage == "\u0627\u0644\u0639\u0631\u0628\u064a\u0629") R.layout.spinner_dd else android.R.layout.simple_spinner_dropdown_item
        val adapter: ArrayAdapter<String> =
            ArrayAdapter(this.ctx, localeResId, items)
        adapter.setDropDownViewResource(localeDropDown)
        spinner.adapter = adapter
    }

    private fun showView(view: View) {
        view.visibility = View.VISIBLE
    }

    /**
     * GONE, unlike INVISIBLE, also frees the view's space in the layout.
     */
    private fun hideView(view: View) {
        view.visibility = View.GONE
    }
}
