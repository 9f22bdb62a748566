/*
 * Displays TestRecord entries as rows of date, range text, correct and incorrect counts and a
 * percentage bar, using the same row layout and view ids as RecordAdapter. Unlike RecordAdapter,
 * it takes no callback, and it reads the counts and range text straight from each record instead
 * of parsing them.
 */
package app.quran.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.quran.TestRecord;

import com.white.progressview.HorizontalProgressView;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import simple1.hifdzquran.R;

public final class TestHistoryAdapter extends RecyclerView.Adapter {
    /**
     * Callers assign this directly, and it must be set before the RecyclerView first asks for the
     * item count, because a null list throws there instead of giving 0 rows.
     */
    public List<TestRecord> records;
    public final Context context;

    public TestHistoryAdapter(Context context) {
        super();
        Intrinsics.checkNotNullParameter(context, "ctx");
        this.context = context;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.e_2
    public int getItemCount() {
        List<TestRecord> list = records;
        if (list != null) {
            return list.size();
        }
        Intrinsics.throwUninitializedPropertyAccessException("data");
        throw null;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.e_2
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TestHistoryHolder testHistoryHolder = (TestHistoryHolder) holder;
        Intrinsics.checkNotNullParameter(testHistoryHolder, "holder");
        // If the list is null the holder is left unbound.
        List<TestRecord> list = records;
        if (list != null) {
            TestRecord testRecord = list.get(position);
            testHistoryHolder.dateText.setText(testRecord.date);
            // The range is shown as given, with no surah name lookup.
            testHistoryHolder.surahText.setText(testRecord.range);
            int correct = testRecord.correct;
            int incorrect = testRecord.incorrect;
            testHistoryHolder.correctText.setText(String.valueOf(correct));
            testHistoryHolder.incorrectText.setText(String.valueOf(incorrect));
            // The percentage is integer division and truncates: 7 correct and 3 incorrect give 700
            // / 10 = 70. The two counts must not both be 0, because integer division by zero
            // throws ArithmeticException.
            testHistoryHolder.percentBar.c(0, (correct * 100) / (correct + incorrect), 1500L);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.e_2
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // Inflated without attaching; RecyclerView adds the row itself.
        View view = LayoutInflater.from(this.context).inflate(R.layout.t_c, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(view, "LayoutInflater.from(ctx)\u2026ayout.t_c, parent, false)");
        return new TestHistoryHolder(view);
    }

    /**
     * Caches the row's five views; each is checked on lookup, so a missing id fails when the
     * holder is created.
     */
    public final class TestHistoryHolder extends RecyclerView.ViewHolder {

        public final TextView correctText;

        public final TextView dateText;

        public final TextView incorrectText;

        public final HorizontalProgressView percentBar;

        public final TextView surahText;

        public TestHistoryHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            View surahView = view.findViewById(R.id.test_rec_surah);
            Intrinsics.checkNotNullExpressionValue(surahView, "view.findViewById(R.id.test_rec_surah)");
            surahText = (TextView) surahView;
            View dateView = view.findViewById(R.id.test_rec_date);
            Intrinsics.checkNotNullExpressionValue(dateView, "view.findViewById(R.id.test_rec_date)");
            dateText = (TextView) dateView;
            View correctView = view.findViewById(R.id.test_rec_correct);
            Intrinsics.checkNotNullExpressionValue(correctView, "view.findViewById(R.id.test_rec_correct)");
            correctText = (TextView) correctView;
            View incorrectView = view.findViewById(R.id.test_rec_incorrect);
            Intrinsics.checkNotNullExpressionValue(incorrectView, "view.findViewById(R.id.test_rec_incorrect)");
            incorrectText = (TextView) incorrectView;
            View percentView = view.findViewById(R.id.test_rec_percent);
            Intrinsics.checkNotNullExpressionValue(percentView, "view.findViewById(R.id.test_rec_percent)");
            percentBar = (HorizontalProgressView) percentView;
        }
    }
}
