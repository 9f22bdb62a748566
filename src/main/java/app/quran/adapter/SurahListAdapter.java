package app.quran.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.quran.QuranData;

import i.k_2;
import i.p.a.c_2;
import i.p.b.d_2;

import java.util.Arrays;

import simple1.hifdzquran.R;

/**
 * Fixed list of 114 surahs by zero-based position. When showStats is true, percentages,
 * correctCounts and totalCounts must each hold an entry for every position.
 */
public final class SurahListAdapter extends RecyclerView.e_2 {
    public final Context context;
    public final c_2<Integer, Integer, k_2> listener;
    public final QuranData names;
    public boolean showStats;

    public float[] percentages;

    public int[] surahOrder;

    public int[] correctCounts;

    public int[] totalCounts;

    public SurahListAdapter(Context context, c_2<? super Integer, ? super Integer, k_2> listener) {
        super();
        d_2.e(context, "c");
        d_2.e(listener, "listener");
        this.context = context;
        this.listener = (c_2<Integer, Integer, k_2>) listener;
        names = new QuranData(context);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.e_2
    public int a() {
        // The row count never depends on data, so every array indexed by position must cover 0 to
        // 113.
        return 114;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.e_2
    public void c(RecyclerView.a0 holder, int position) {
        String percent;
        SurahListHolder surahListHolder = (SurahListHolder) holder;
        d_2.e(surahListHolder, "holder");
        // The shown number is one-based: position 0 displays "1. ".
        surahListHolder.nameText.setText((position + 1) + ". " + names.surahName(position, false));
        TextView arabicView = surahListHolder.arabicNameText;
        String arabicName = names.arabicNames[position];
        d_2.d(arabicName, "b[a]");
        arabicView.setText(arabicName);
        // With showStats false, the percent and reach texts are not touched and keep what was last
        // set on that view.
        if (this.showStats) {
            Object[] args = new Object[1];
            float[] percentages = this.percentages;
            if (percentages == null) {
                d_2.k("a0");
                throw null;
            }
            args[0] = percentages[position];
            // No Locale is passed, so the decimal separator follows the device default: 12.5 may
            // show as "12.50 %" or "12,50 %".
            percent = String.format("%.2f", Arrays.copyOf(args, 1));
            d_2.d(percent, "java.lang.String.format(this, *args)");
            surahListHolder.percentText.setText(percent + " %");
            TextView reachView = surahListHolder.reachText;
            StringBuilder builder = new StringBuilder();
            int[] correct = this.correctCounts;
            if (correct == null) {
                d_2.k("a2");
                throw null;
            }
            // Shown as correct over total, for example "7 / 20".
            builder.append(correct[position]);
            builder.append(" / ");
            int[] total = this.totalCounts;
            if (total == null) {
                d_2.k("a3");
                throw null;
            }
            builder.append(total[position]);
            reachView.setText(builder.toString());
        }
        c_2<Integer, Integer, k_2> listener = this.listener;
        d_2.e(listener, "listener");
        surahListHolder.a_4.setOnClickListener(new SurahItemClickListener(surahListHolder, listener, position));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.e_2
    public RecyclerView.a0 d(ViewGroup viewGroup, int viewType) {
        d_2.e(viewGroup, "parent");
        View view = LayoutInflater.from(this.context).inflate(R.layout.s_c, viewGroup, false);
        d_2.d(view, "LayoutInflater.from(c).i\u2026ayout.s_c, parent, false)");
        return new SurahListHolder(view);
    }

    public final class SurahListHolder extends RecyclerView.a0 {

        public final SurahListAdapter adapter = SurahListAdapter.this;

        public final TextView arabicNameText;

        public final TextView nameText;

        public final TextView percentText;

        public final TextView reachText;

        public SurahListHolder(View view) {
            super(view);
            d_2.e(view, "view");
            View nameView = view.findViewById(R.id.surat_name);
            d_2.d(nameView, "view.findViewById(R.id.surat_name)");
            nameText = (TextView) nameView;
            View arabicNameView = view.findViewById(R.id.surat_name_ar);
            d_2.d(arabicNameView, "view.findViewById(R.id.surat_name_ar)");
            arabicNameText = (TextView) arabicNameView;
            View percentView = view.findViewById(R.id.percentage);
            d_2.d(percentView, "view.findViewById(R.id.percentage)");
            percentText = (TextView) percentView;
            View reachView = view.findViewById(R.id.reach);
            d_2.d(reachView, "view.findViewById(R.id.reach)");
            reachText = (TextView) reachView;
        }
    }
}
