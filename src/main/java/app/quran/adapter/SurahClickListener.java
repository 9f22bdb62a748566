package app.quran.adapter;

import android.view.View;

import app.quran.TextIndex;

import i.p.a.b_2;
import i.p.b.d_2;

import java.util.List;

public final class SurahClickListener implements View.OnClickListener {
    public final SurahAdapter.SurahHolder holder;
    public final b_2 listener;
    public final int position;

    public SurahClickListener(SurahAdapter.SurahHolder holder, b_2 listener, int position) {
        this.holder = holder;
        this.listener = listener;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        b_2 listener = this.listener;
        List<TextIndex> list = this.holder.adapter.surahs;
        if (list == null) {
            d_2.k("data");
            throw null;
        }
        // Passes the row's VerseRef rather than the position. The list is read at click time, not
        // at bind time.
        listener.d(list.get(this.position).index);
    }
}
