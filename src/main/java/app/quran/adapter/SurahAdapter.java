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

import i.k_2;
import i.p.a.b_2;
import i.p.b.d_2;

import java.util.List;

import simple1.hifdzquran.R;

/**
 * Lists TextIndex entries: their text, the surah number with its label, and the ayah of each
 * entry's VerseRef.
 */
public final class SurahAdapter extends RecyclerView.e_2 {
    public List<TextIndex> surahs;
    public final Context context;
    public final b_2<VerseRef, k_2> listener;
    public final QuranData names;

    public final class SurahHolder extends RecyclerView.a0 {

        public final SurahAdapter adapter = SurahAdapter.this;

        public final TextView countText;

        public final TextView numberText;

        public final TextView titleText;

        public final View itemView;

        public SurahHolder(View view) {
            super(view);
            d_2.e(view, "view");
            itemView = view;
            titleText = (TextView) view.findViewById(R.id.tv_cft);
            numberText = (TextView) view.findViewById(R.id.tv_cfs);
            countText = (TextView) view.findViewById(R.id.tv_cfa);
        }
    }

    public SurahAdapter(Context context, b_2<? super VerseRef, k_2> listener) {
        super();
        d_2.e(context, "context");
        d_2.e(listener, "listener");
        this.context = context;
        this.listener = (b_2<VerseRef, k_2>) listener;
        names = new QuranData(context);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.e_2
    public int a() {
        // A null list means zero rows until setSurahs is called.
        List<TextIndex> list = surahs;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.e_2
    public void c(RecyclerView.a0 holder, int position) {
        SurahHolder surahHolder = (SurahHolder) holder;
        d_2.e(surahHolder, "holder");
        List<TextIndex> list = surahs;
        if (list != null) {
            TextIndex surah = list.get(position);
            TextView titleView = surahHolder.titleText;
            d_2.d(titleView, "holder.tvt");
            titleView.setText(surah.text);
            int surahNumber = surah.index.surah;
            TextView numberView = surahHolder.numberText;
            d_2.d(numberView, "holder.tvs");
            // index.surah is one-based here, while label is given a zero-based index: surah 2
            // shows "2. " followed by the label for index 1.
            numberView.setText(surahNumber + ". " + QuranData.label(names, surahNumber - 1, false, 2) + " :");
            TextView countView = surahHolder.countText;
            d_2.d(countView, "holder.tva");
            countView.setText(String.valueOf(surah.index.ayah));
            b_2<VerseRef, k_2> listener = this.listener;
            d_2.e(listener, "listener");
            surahHolder.a_4.setOnClickListener(new SurahClickListener(surahHolder, listener, position));
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.e_2
    public RecyclerView.a0 d(ViewGroup viewGroup, int viewType) {
        d_2.e(viewGroup, "parent");
        View view = LayoutInflater.from(context).inflate(R.layout.c_f, viewGroup, false);
        d_2.d(view, "LayoutInflater.from(cont\u2026ayout.c_f, parent, false)");
        return new SurahHolder(view);
    }

    public final void setSurahs(List<TextIndex> list) {
        d_2.e(list, "data");
        // Keeps the caller's list itself, not a copy, so later edits to it appear as rows rebind.
        this.surahs = list;
        a_4.b();
    }
}
