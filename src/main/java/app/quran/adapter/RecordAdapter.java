/*
 * Shows a list of Review records as rows of date, verse range, right and wrong answer counts and a
 * percentage bar, and reports a tapped row's Review to a callback. The records list is a public
 * field that getItemCount and onBindViewHolder read, and that RecordClickListener reads again at
 * tap time through the holder's adapter reference. Each bind parses the Review's comma-separated
 * insight string to count answers, so nothing is cached between binds.
 */
package app.quran.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.quran.QuranData;
import app.quran.Review;

import com.white.progressview.HorizontalProgressView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import simple1.hifdzquran.R;

public final class RecordAdapter extends RecyclerView.Adapter {
    /**
     * Callers assign this field directly, and nothing here calls notifyDataSetChanged when it
     * changes, unlike SurahAdapter.setSurahs; null means no rows.
     */
    public List<Review> records;
    public final Context context;
    public final Function1<Review, Unit> listener;
    /**
     * Surah name lookup, built once from the context in the constructor.
     */
    public final QuranData names;

    public RecordAdapter(Context context, Function1<? super Review, Unit> listener) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.context = context;
        this.listener = (Function1<Review, Unit>) listener;
        names = new QuranData(context);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.e_2
    public int getItemCount() {
        // A null list and an empty list both give 0 rows; otherwise the row count is the list
        // size.
        Collection<Review> collection = records;
        if (collection != null) {
            if (collection == null) {
                Intrinsics.throwUninitializedPropertyAccessException("data");
                throw null;
            }
            if (!collection.isEmpty()) {
                List<Review> list = records;
                if (list != null) {
                    return list.size();
                }
                Intrinsics.throwUninitializedPropertyAccessException("data");
                throw null;
            }
        }
        return 0;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.e_2
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecordHolder recordHolder = (RecordHolder) holder;
        Intrinsics.checkNotNullParameter(recordHolder, "holder");
        List<Review> list = records;
        // With no list, nothing is bound and the holder keeps whatever it showed before.
        if (list != null) {
            recordHolder.dateText.setText(list.get(position).date);
            int incorrect = 0;
            List<Review> list2 = records;
            if (list2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("data");
                throw null;
            }
            // The first two counter fields are passed to surahName as surah indexes, and the last
            // two are printed as the ayah numbers after the colon.
            int startSurah = list2.get(position).firstSuccesses;
            List<Review> list3 = records;
            if (list3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("data");
                throw null;
            }
            int endSurah = list3.get(position).totalSuccesses;
            List<Review> list4 = records;
            if (list4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("data");
                throw null;
            }
            int startAyah = list4.get(position).firstAttempts;
            List<Review> list5 = records;
            if (list5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("data");
                throw null;
            }
            int endAyah = list5.get(position).totalAttempts;
            // Range text cases: the same surah with ayahs 5 and 5 gives "Name : 5", ayahs 5 and 9
            // give "Name : 5 - 9", and different surahs give "A : 5 - B : 9".
            if (startSurah == endSurah) {
                TextView textView = recordHolder.surahText;
                String range;
                if (startAyah == endAyah) {
                    range = names.surahName(startSurah, true) + " : " + startAyah;
                } else {
                    range = names.surahName(startSurah, true) + " : " + startAyah + " - " + endAyah;
                }
                textView.setText(range);
            } else {
                TextView textView2 = recordHolder.surahText;
                String range = names.surahName(startSurah, true) + " : " + startAyah + " - " + names.surahName(endSurah, true) + " : " + endAyah;
                textView2.setText(range);
            }
            int correct = 0;
            // answers are stored comma separated; "t" marks an incorrect one
            Iterator iterator = StringsKt.split(list.get(position).insight, new char[]{','}, false, 0).iterator();
            // Kotlin's split always yields at least one token, so an empty insight counts as one
            // correct answer and correct + incorrect is never 0 below; for example "a,t,a" gives 2
            // correct and 1 incorrect.
            while (iterator.hasNext()) {
                if (Intrinsics.areEqual((String) iterator.next(), "t")) {
                    incorrect++;
                } else {
                    correct++;
                }
            }
            recordHolder.correctText.setText(String.valueOf(correct));

            // The percentage is integer division and truncates: 2 correct of 3 gives 200 / 3 = 66,
            // which goes to the bar's c method together with 0 and 1500L.
            int scaled = 100 * correct;
            recordHolder.incorrectText.setText(String.valueOf(incorrect));
            recordHolder.percentBar.c(0, scaled / (correct + incorrect), 1500L);
            Function1<Review, Unit> listener = this.listener;
            Intrinsics.checkNotNullParameter(listener, "listener");
            // The listener keeps the position from bind time and looks the Review up again on tap,
            // so the list must not be reordered or replaced without a rebind.
            recordHolder.itemView.setOnClickListener(new RecordClickListener(recordHolder, listener, position));
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.e_2
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // Inflates the t_c row layout, the same one TestHistoryAdapter uses, without attaching it,
        // so RecyclerView can add the row itself.
        View view = LayoutInflater.from(this.context).inflate(R.layout.t_c, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(view, "LayoutInflater.from(cont\u2026ayout.t_c, parent, false)");
        return new RecordHolder(view);
    }

    /**
     * Caches the five row views once per inflated row so that binds skip findViewById; the adapter
     * field lets click listeners reach the current records list.
     */
    public final class RecordHolder extends RecyclerView.ViewHolder {

        public final RecordAdapter adapter = RecordAdapter.this;

        public final TextView correctText;

        public final TextView dateText;

        public final TextView incorrectText;

        public final HorizontalProgressView percentBar;

        public final TextView surahText;

        public RecordHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            // Each lookup is checked at once, so a layout missing any of these ids fails when the
            // holder is created, not at bind time.
            View correctView = view.findViewById(R.id.test_rec_correct);
            Intrinsics.checkNotNullExpressionValue(correctView, "view.findViewById(R.id.test_rec_correct)");
            correctText = (TextView) correctView;
            View incorrectView = view.findViewById(R.id.test_rec_incorrect);
            Intrinsics.checkNotNullExpressionValue(incorrectView, "view.findViewById(R.id.test_rec_incorrect)");
            incorrectText = (TextView) incorrectView;
            View dateView = view.findViewById(R.id.test_rec_date);
            Intrinsics.checkNotNullExpressionValue(dateView, "view.findViewById(R.id.test_rec_date)");
            dateText = (TextView) dateView;
            View surahView = view.findViewById(R.id.test_rec_surah);
            Intrinsics.checkNotNullExpressionValue(surahView, "view.findViewById(R.id.test_rec_surah)");
            surahText = (TextView) surahView;
            View percentView = view.findViewById(R.id.test_rec_percent);
            Intrinsics.checkNotNullExpressionValue(percentView, "view.findViewById(R.id.test_rec_percent)");
            percentBar = (HorizontalProgressView) percentView;
        }
    }
}
