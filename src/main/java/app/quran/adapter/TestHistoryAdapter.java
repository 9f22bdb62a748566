package app.quran.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.quran.TestRecord;

import com.white.progressview.HorizontalProgressView;

import i.p.b.d_2;

import java.util.List;

import simple1.hifdzquran.R;

/**
 * History rows for TestRecord entries, using the same row layout as RecordAdapter. Unlike the
 * other adapters, a null records list has no empty fallback.
 */
public final class TestHistoryAdapter extends RecyclerView.e_2 {
    public List<TestRecord> records;
    public final Context context;

    public TestHistoryAdapter(Context context) {
        super();
        d_2.e(context, "ctx");
        this.context = context;
    }

    /**
     * A null records list does not give zero rows here; this call never returns normally then, so
     * records must be assigned before the RecyclerView asks for a count.
     */
    @Override // androidx.recyclerview.widget.RecyclerView.e_2
    public int a() {
        List<TestRecord> list = records;
        if (list != null) {
            return list.size();
        }
        d_2.k("data");
        throw null;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.e_2
    public void c(RecyclerView.a0 holder, int position) {
        TestHistoryHolder testHistoryHolder = (TestHistoryHolder) holder;
        d_2.e(testHistoryHolder, "holder");
        List<TestRecord> list = records;
        if (list != null) {
            TestRecord testRecord = list.get(position);
            testHistoryHolder.dateText.setText(testRecord.date);
            // range is shown exactly as stored, with no label lookup.
            testHistoryHolder.surahText.setText(testRecord.range);
            int correct = testRecord.correct;
            int incorrect = testRecord.incorrect;
            testHistoryHolder.correctText.setText(String.valueOf(correct));
            testHistoryHolder.incorrectText.setText(String.valueOf(incorrect));
            // Truncated whole percentage: 3 correct and 1 incorrect gives 300 / 4 = 75, and 1
            // correct of 3 gives 33.
            testHistoryHolder.percentBar.c(0, (correct * 100) / (correct + incorrect), 1500L);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.e_2
    public RecyclerView.a0 d(ViewGroup viewGroup, int viewType) {
        d_2.e(viewGroup, "parent");
        View view = LayoutInflater.from(this.context).inflate(R.layout.t_c, viewGroup, false);
        d_2.d(view, "LayoutInflater.from(ctx)\u2026ayout.t_c, parent, false)");
        return new TestHistoryHolder(view);
    }

    public final class TestHistoryHolder extends RecyclerView.a0 {

        public final TextView correctText;

        public final TextView dateText;

        public final TextView incorrectText;

        public final HorizontalProgressView percentBar;

        public final TextView surahText;

        public TestHistoryHolder(View view) {
            super(view);
            d_2.e(view, "view");
            View surahView = view.findViewById(R.id.test_rec_surah);
            d_2.d(surahView, "view.findViewById(R.id.test_rec_surah)");
            surahText = (TextView) surahView;
            View dateView = view.findViewById(R.id.test_rec_date);
            d_2.d(dateView, "view.findViewById(R.id.test_rec_date)");
            dateText = (TextView) dateView;
            View correctView = view.findViewById(R.id.test_rec_correct);
            d_2.d(correctView, "view.findViewById(R.id.test_rec_correct)");
            correctText = (TextView) correctView;
            View incorrectView = view.findViewById(R.id.test_rec_incorrect);
            d_2.d(incorrectView, "view.findViewById(R.id.test_rec_incorrect)");
            incorrectText = (TextView) incorrectView;
            View percentView = view.findViewById(R.id.test_rec_percent);
            d_2.d(percentView, "view.findViewById(R.id.test_rec_percent)");
            percentBar = (HorizontalProgressView) percentView;
        }
    }
}
