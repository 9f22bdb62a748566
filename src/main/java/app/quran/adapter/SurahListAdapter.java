/*
 * Shows a fixed list of 114 surah rows, each with its number, name and Arabic name, and optionally
 * per-row statistics. When showStats is set, each row also shows a percentage and a
 * correct-over-total count, read from public arrays indexed by row position. Callers set those
 * arrays and the flag directly. Taps go through SurahItemClickListener, which passes the position
 * and either the surahOrder entry or 1.
 */
package app.quran.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.quran.QuranData;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

import simple1.hifdzquran.R;

public final class SurahListAdapter extends RecyclerView.Adapter {
    public final Context context;
    public final Function2<Integer, Integer, Unit> listener;
    public final QuranData names;
    /**
     * Turns the stats columns on or off; when it is false, bind never writes the percent and reach
     * views and the arrays may stay null.
     */
    public boolean showStats;

    /**
     * Parallel to correctCounts and totalCounts and indexed by row position 0 to 113; once
     * showStats is on, each needs at least 114 entries or binding throws.
     */
    public float[] percentages;

    /**
     * Read only by SurahItemClickListener, as the second callback argument when stats are shown.
     */
    public int[] surahOrder;

    public int[] correctCounts;

    public int[] totalCounts;

    public SurahListAdapter(Context context, Function2<? super Integer, ? super Integer, Unit> listener) {
        super();
        Intrinsics.checkNotNullParameter(context, "c");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.context = context;
        this.listener = (Function2<Integer, Integer, Unit>) listener;
        names = new QuranData(context);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.e_2
    public int getItemCount() {
        // The row count is fixed and does not depend on any of the arrays.
        return 114;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.e_2
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String percent;
        SurahListHolder surahListHolder = (SurahListHolder) holder;
        Intrinsics.checkNotNullParameter(surahListHolder, "holder");
        // The label number is position + 1, while surahName and arabicNames take the position
        // itself: row 0 shows "1. " plus surahName(0, false).
        surahListHolder.nameText.setText((position + 1) + ". " + names.surahName(position, false));
        TextView arabicView = surahListHolder.arabicNameText;
        String arabicName = names.arabicNames[position];
        Intrinsics.checkNotNullExpressionValue(arabicName, "b[a]");
        arabicView.setText(arabicName);
        if (this.showStats) {
            Object[] args = new Object[1];
            float[] percentages = this.percentages;
            if (percentages == null) {
                Intrinsics.throwUninitializedPropertyAccessException("a0");
                throw null;
            }
            args[0] = percentages[position];
            // Formats with two decimals in the default locale, so 12.5f shows as "12.50 %"; the
            // decimal separator can vary by locale.
            percent = String.format("%.2f", Arrays.copyOf(args, 1));
            Intrinsics.checkNotNullExpressionValue(percent, "java.lang.String.format(this, *args)");
            surahListHolder.percentText.setText(percent + " %");
            TextView reachView = surahListHolder.reachText;
            StringBuilder builder = new StringBuilder();
            int[] correct = this.correctCounts;
            if (correct == null) {
                Intrinsics.throwUninitializedPropertyAccessException("a2");
                throw null;
            }
            // Builds the reach text as the correct count, then the total, for example "3 / 10".
            builder.append(correct[position]);
            builder.append(" / ");
            int[] total = this.totalCounts;
            if (total == null) {
                Intrinsics.throwUninitializedPropertyAccessException("a3");
                throw null;
            }
            builder.append(total[position]);
            reachView.setText(builder.toString());
        }
        Function2<Integer, Integer, Unit> listener = this.listener;
        Intrinsics.checkNotNullParameter(listener, "listener");
        // A new listener is attached on every bind so that it always carries the current position.
        surahListHolder.itemView.setOnClickListener(new SurahItemClickListener(surahListHolder, listener, position));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.e_2
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View view = LayoutInflater.from(this.context).inflate(R.layout.s_c, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(view, "LayoutInflater.from(c).i\u2026ayout.s_c, parent, false)");
        return new SurahListHolder(view);
    }

    public final class SurahListHolder extends RecyclerView.ViewHolder {

        public final SurahListAdapter adapter = SurahListAdapter.this;

        public final TextView arabicNameText;

        public final TextView nameText;

        public final TextView percentText;

        public final TextView reachText;

        public SurahListHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            View nameView = view.findViewById(R.id.surat_name);
            Intrinsics.checkNotNullExpressionValue(nameView, "view.findViewById(R.id.surat_name)");
            nameText = (TextView) nameView;
            View arabicNameView = view.findViewById(R.id.surat_name_ar);
            Intrinsics.checkNotNullExpressionValue(arabicNameView, "view.findViewById(R.id.surat_name_ar)");
            arabicNameText = (TextView) arabicNameView;
            View percentView = view.findViewById(R.id.percentage);
            Intrinsics.checkNotNullExpressionValue(percentView, "view.findViewById(R.id.percentage)");
            percentText = (TextView) percentView;
            View reachView = view.findViewById(R.id.reach);
            Intrinsics.checkNotNullExpressionValue(reachView, "view.findViewById(R.id.reach)");
            reachText = (TextView) reachView;
        }
    }
}
