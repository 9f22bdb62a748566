/*
 * Lists TextIndex entries, one row per entry, showing its text, its surah number and name, and its
 * ayah number, and passes the tapped entry's VerseRef to a callback. The list comes in through
 * setSurahs, which also refreshes every row; getItemCount and SurahClickListener read the same
 * field.
 */
package app.quran.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.quran.QuranData;
import app.quran.TextIndex;
import app.quran.VerseRef;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import simple1.hifdzquran.R;

public final class SurahAdapter extends RecyclerView.Adapter {
    /**
     * Null until setSurahs is called, which gives zero rows.
     */
    public List<TextIndex> surahs;
    public final Context context;
    public final Function1<VerseRef, Unit> listener;
    public final QuranData names;

    public final class SurahHolder extends RecyclerView.ViewHolder {

        public final SurahAdapter adapter = SurahAdapter.this;

        public final TextView countText;

        public final TextView numberText;

        public final TextView titleText;

        /**
         * Holds the same view as the inherited itemView, kept in a field of its own.
         */
        public final View itemView;

        public SurahHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            itemView = view;
            // These lookups are not checked here; a missing id shows up later at the
            // checkNotNullExpressionValue calls in onBindViewHolder.
            titleText = (TextView) view.findViewById(R.id.tv_cft);
            numberText = (TextView) view.findViewById(R.id.tv_cfs);
            countText = (TextView) view.findViewById(R.id.tv_cfa);
        }
    }

    public SurahAdapter(Context context, Function1<? super VerseRef, Unit> listener) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.context = context;
        this.listener = (Function1<VerseRef, Unit>) listener;
        names = new QuranData(context);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.e_2
    public int getItemCount() {
        List<TextIndex> list = surahs;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.e_2
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SurahHolder surahHolder = (SurahHolder) holder;
        Intrinsics.checkNotNullParameter(surahHolder, "holder");
        List<TextIndex> list = surahs;
        if (list != null) {
            TextIndex surah = list.get(position);
            TextView titleView = surahHolder.titleText;
            Intrinsics.checkNotNullExpressionValue(titleView, "holder.tvt");
            titleView.setText(surah.text);
            // The row shows the stored surah number, but surahName receives surahNumber - 1: surah
            // 2 shows "2. " followed by surahName(1, true).
            int surahNumber = surah.index.surah;
            TextView numberView = surahHolder.numberText;
            Intrinsics.checkNotNullExpressionValue(numberView, "holder.tvs");
            numberView.setText(surahNumber + ". " + names.surahName(surahNumber - 1, true) + " :");
            TextView countView = surahHolder.countText;
            Intrinsics.checkNotNullExpressionValue(countView, "holder.tva");
            // The count column shows the VerseRef's ayah value.
            countView.setText(String.valueOf(surah.index.ayah));
            Function1<VerseRef, Unit> listener = this.listener;
            Intrinsics.checkNotNullParameter(listener, "listener");
            // The click listener keeps the position from bind time and reads the list again when
            // tapped.
            surahHolder.itemView.setOnClickListener(new SurahClickListener(surahHolder, listener, position));
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.e_2
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View view = LayoutInflater.from(context).inflate(R.layout.c_f, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(view, "LayoutInflater.from(cont\u2026ayout.c_f, parent, false)");
        return new SurahHolder(view);
    }

    /**
     * Stores the given list itself, not a copy, and redraws every row through
     * notifyDataSetChanged.
     */
    public final void setSurahs(List<TextIndex> list) {
        Intrinsics.checkNotNullParameter(list, "data");
        this.surahs = list;
        notifyDataSetChanged();
    }
}
