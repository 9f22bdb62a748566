/*
 * Shows the surah grid with per-surah progress, and sends each tap either straight to the H
 * activity or through a confirmation dialog, depending on the state of the bound service A. The
 * adapter is created in onViewCreated, which runs before onStart; onStart then binds A and fills
 * that adapter on a background coroutine. quranService is set only once the binding connects and
 * is cleared in onStop, so a tap while the service is unbound goes straight to openReader. A
 * totals panel shows how many ayahs have a true preference flag out of 6236, and that count as a
 * percentage.
 */
package app.quran.ui

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.quran.adapter.SurahListAdapter
import app.quran.QuranData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import simple1.hifdzquran.R
import simple1.hifdzquran.activity.H
import simple1.hifdzquran.audio.A

class SurahListFragment : Fragment() {
    private var hostContext: Context? = null

    private var quranService: A? = null

    private var adapter: SurahListAdapter? = null

    private val serviceConnection: ServiceConnection =
        object : ServiceConnection {
            override fun onServiceConnected(
                className: ComponentName,
                service: IBinder,
            ) {
                // The cast means any binder other than A.PlaybackBinder throws ClassCastException
                // here.
                val binder =
                    service as A.PlaybackBinder
                quranService = binder.getService()
            }

            override fun onServiceDisconnected(arg0: ComponentName) {}
        }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The hostContext!! calls elsewhere throw if they run before attach.
        this.hostContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fr_m, container, false)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<CardView>(R.id.overall).setOnClickListener {
            // No back stack entry is added, so Back does not return to this list, and nothing
            // happens when the fragment has no activity.
            this.activity?.supportFragmentManager
                ?.beginTransaction()
                ?.replace(R.id.frame_container, MarkFragment(), null)
                ?.commit()
        }

        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_list_surat)

        val widthDp = hostContext!!.resources.displayMetrics.widthPixels / hostContext!!.resources.displayMetrics.density
        // Truncated division sets the column count: for example, a 720dp-wide screen gives 2
        // columns of at least 300dp each.
        // A window narrower than 300dp still gets one column, as the grid needs at least one.
        val columns = (widthDp / 300).toInt()
            .coerceAtLeast(1)

        recyclerView.layoutManager =
            GridLayoutManager(hostContext!!, columns, GridLayoutManager.VERTICAL, false)

        // A tap opens the reader directly when the service is unbound or getFlag(0) is false, and
        // passes the adapter's totalMeter as ai.
        adapter =
            SurahListAdapter(hostContext!!) { surahIndex: Int, totalMeter: Int ->
                if (quranService == null || !quranService!!.getFlag(0)) {
                    this.openReader(
                        index = surahIndex,
                        ai = totalMeter,
                    )
                } else {
                    val playingIndex =
                        quranService!!.getParam(5)
                    // A tap on the surah that getParam(5) returns reopens it with ai fixed at 1.
                    // Any other surah opens a dialog, whose positive listener receives
                    // playingIndex rather than the tapped surahIndex.
                    if (surahIndex == playingIndex) {
                        this.openReader(
                            index = surahIndex,
                            ai = 1,
                        )
                    } else {
                        AlertDialog.Builder(hostContext!!)
                            .setTitle(getString(R.string.move))
                            .setMessage(
                                getString(R.string.movem),
                            )
                            .setPositiveButton(
                                getString(R.string.yes),
                                PositionClickListener(this, playingIndex),
                            )
                            .setNegativeButton(R.string.cancel, ClearDialogListener.INSTANCE)
                            .show()
                    }
                }
            }

        recyclerView.adapter = adapter
    }

    override fun onStart() {
        super.onStart()
        // This binding is paired with the unbindService call in onStop, so every onStart bind has
        // a matching unbind.
        hostContext!!.bindService(
            Intent(
                hostContext!!,
                A::class.java,
            ),
            serviceConnection,
            Context.BIND_IMPORTANT,
        )
        val data = QuranData(hostContext!!)
        val per = FloatArray(114)
        val note = Ref.BooleanRef()
        val track = IntArray(114)
        val last = IntArray(114)
        val needed = IntArray(114)
        val memorized = Ref.IntRef()
        memorized.element = 0
        // The work is tied to the view lifecycle, so it is cancelled when the view is destroyed.
        // Preference reads run on IO, and only the adapter and view updates switch to Main.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // Count memorized ayahs per surah and remember the first one not memorized yet.
            for (i in 0..113) {
                // note is reset for each surah, so last[i] gets the lowest j whose key is false.
                // For example, ayahs 1 and 2 true and ayah 3 false give last[i] = 3.
                note.element = true
                val counts = data.ayahCounts[i]
                track[i] = counts
                var correct = 0
                val sp = hostContext!!.getSharedPreferences(hostContext!!.packageName + "_shr", Context.MODE_PRIVATE)
                for (j in 1..counts) {
                    // Keys pair the zero-based surah index with the one-based ayah number, so the
                    // first ayah of the first surah is "0_1".
                    if (sp.getBoolean("${i}_$j", false)) {
                        correct++
                    } else {
                        if (note.element) {
                            last[i] = j
                            note.element = false
                        }
                    }
                }
                // When every ayah is true, no j was recorded, so the position falls back to ayah
                // 1.
                if (note.element) {
                    last[i] = 1
                }
                memorized.element += correct
                needed[i] = correct
                // For example, 3 true flags out of 7 ayahs give 300 / 7, about 42.86.
                per[i] = (correct) * (100f) / (counts)
            }
            withContext(Dispatchers.Main) {
                // All four arrays are indexed by zero-based surah, and each holds 114 entries.
                adapter!!.percentages = per
                adapter!!.surahOrder = last
                adapter!!.correctCounts = needed
                adapter!!.totalCounts = track
                adapter!!.showStats = true
                adapter!!.notifyDataSetChanged()
                // view can be null by now, so a missing view skips the text update. For example,
                // 3118 marked ayahs show "3118 / 6236" and "50.00 %".
                view?.findViewById<TextView?>(R.id.reachAll)?.text = "${memorized.element} / 6236"
                val percent = "%.2f".format(memorized.element * 100f / 6236)
                view?.findViewById<TextView?>(R.id.percentageAll)?.text = "$percent %"
            }
        }
    }

    override fun onStop() {
        // Clearing quranService after unbinding sends later taps down the direct-open path.
        hostContext!!.unbindService(serviceConnection)
        quranService = null
        super.onStop()
    }

    fun openReader(
        index: Int,
        ai: Int,
    ) {
        // Passes the surah index and the ai value to H as the "index" and "ai" extras.
        val intent = Intent(hostContext!!, H::class.java)
        intent.putExtra("index", index)
        intent.putExtra("ai", ai)
        hostContext!!.startActivity(intent)
    }

    companion object {
        const val DEFAULT_INDEX: Int = 0
    }
}
