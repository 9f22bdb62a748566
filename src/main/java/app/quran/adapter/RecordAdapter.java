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

import i.k_2;
import i.p.a.b_2;
import i.p.b.d_2;
import i.u.f_2;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import simple1.hifdzquran.R;

/**
 * Rows summarizing stored Review entries: date, verse range, correct and incorrect counts, and a
 * percentage bar. records must be assigned before rows can show anything.
 */
public final class RecordAdapter extends RecyclerView.e_2 {
    public List<Review> records;
    public final Context context;
    public final b_2<Review, k_2> listener;
    public final QuranData names;

    public RecordAdapter(Context context, b_2<? super Review, k_2> listener) {
        super();
        d_2.e(context, "context");
        d_2.e(listener, "listener");
        this.context = context;
        this.listener = (b_2<Review, k_2>) listener;
        names = new QuranData(context);
    }

    /**
     * A null or empty records list gives zero rows, so the adapter can be attached before any data
     * is loaded.
     */
    @Override // androidx.recyclerview.widget.RecyclerView.e_2
    public int a() {
        Collection<Review> collection = records;
        if (collection != null) {
            if (collection == null) {
                d_2.k("data");
                throw null;
            }
            if (!collection.isEmpty()) {
                List<Review> list = records;
                if (list != null) {
                    return list.size();
                }
                d_2.k("data");
                throw null;
            }
        }
        return 0;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.e_2
    public void c(RecyclerView.a0 holder, int position) {
        RecordHolder recordHolder = (RecordHolder) holder;
        d_2.e(recordHolder, "holder");
        List<Review> list = records;
        // While records is still null the row is left as it was.
        if (list != null) {
            recordHolder.dateText.setText(list.get(position).date);
            int incorrect = 0;
            List<Review> list2 = records;
            if (list2 == null) {
                d_2.k("data");
                throw null;
            }
            int startSurah = list2.get(position).firstSuccesses;
            List<Review> list3 = records;
            if (list3 == null) {
                d_2.k("data");
                throw null;
            }
            int endSurah = list3.get(position).totalSuccesses;
            List<Review> list4 = records;
            if (list4 == null) {
                d_2.k("data");
                throw null;
            }
            int startAyah = list4.get(position).firstAttempts;
            List<Review> list5 = records;
            if (list5 == null) {
                d_2.k("data");
                throw null;
            }
            int endAyah = list5.get(position).totalAttempts;
            // firstSuccesses and totalSuccesses go to the label as surah indices, and the attempts
            // fields are shown as verse numbers. Example: same surah with verses 5 and 9 gives "X
            // : 5 - 9"; verses 5 and 5 give "X : 5"; different surahs give "X : 5 - Y : 3".
            if (startSurah == endSurah) {
                TextView textView = recordHolder.surahText;
                String range;
                if (startAyah == endAyah) {
                    range = QuranData.label(names, startSurah, false, 2) + " : " + startAyah;
                } else {
                    range = QuranData.label(names, startSurah, false, 2) + " : " + startAyah + " - " + endAyah;
                }
                textView.setText(range);
            } else {
                TextView textView2 = recordHolder.surahText;
                String range = QuranData.label(names, startSurah, false, 2) + " : " + startAyah + " - " + QuranData.label(names, endSurah, false, 2) + " : " + endAyah;
                textView2.setText(range);
            }
            int correct = 0;
            // answers are stored comma separated; "t" marks an incorrect one
            Iterator iterator = f_2.j(list.get(position).insight, new char[]{','}, false, 0, 6).iterator();
            while (iterator.hasNext()) {
                if (d_2.a((String) iterator.next(), "t")) {
                    incorrect++;
                } else {
                    correct++;
                }
            }
            recordHolder.correctText.setText(String.valueOf(correct));

            // Whole percentage, truncated by integer division: 2 correct of 3 gives 200 / 3 = 66.
            int scaled = 100 * correct;
            recordHolder.incorrectText.setText(String.valueOf(incorrect));
            recordHolder.percentBar.c(0, scaled / (correct + incorrect), 1500L);
            b_2<Review, k_2> listener = this.listener;
            d_2.e(listener, "listener");
            // A new listener is set on every bind so a recycled holder reports its current
            // position.
            recordHolder.a_4.setOnClickListener(new RecordClickListener(recordHolder, listener, position));
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.e_2
    public RecyclerView.a0 d(ViewGroup viewGroup, int viewType) {
        d_2.e(viewGroup, "parent");
        // attachToRoot is false because RecyclerView adds the view itself, while the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(this.context).inflate(R.layout.t_c, viewGroup, false);
        d_2.d(view, "LayoutInflater.from(cont\u2026ayout.t_c, parent, false)");
        return new RecordHolder(view);
    }

    public final class RecordHolder extends RecyclerView.a0 {

        /**
         * Lets the click listener read the adapter's current records at click time instead of a
         * list captured at bind time.
         */
        public final RecordAdapter adapter = RecordAdapter.this;

        public final TextView correctText;

        public final TextView dateText;

        public final TextView incorrectText;

        public final HorizontalProgressView percentBar;

        public final TextView surahText;

        public RecordHolder(View view) {
            super(view);
            d_2.e(view, "view");
            View correctView = view.findViewById(R.id.test_rec_correct);
            d_2.d(correctView, "view.findViewById(R.id.test_rec_correct)");
            correctText = (TextView) correctView;
            View incorrectView = view.findViewById(R.id.test_rec_incorrect);
            d_2.d(incorrectView, "view.findViewById(R.id.test_rec_incorrect)");
            incorrectText = (TextView) incorrectView;
            View dateView = view.findViewById(R.id.test_rec_date);
            d_2.d(dateView, "view.findViewById(R.id.test_rec_date)");
            dateText = (TextView) dateView;
            View surahView = view.findViewById(R.id.test_rec_surah);
            d_2.d(surahView, "view.findViewById(R.id.test_rec_surah)");
            surahText = (TextView) surahView;
            View percentView = view.findViewById(R.id.test_rec_percent);
            d_2.d(percentView, "view.findViewById(R.id.test_rec_percent)");
            percentBar = (HorizontalProgressView) percentView;
        }
    }
}
