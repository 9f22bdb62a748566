package app.quran.adapter;

import android.view.View;

import i.p.a.c_2;
import i.p.b.d_2;

public final class SurahItemClickListener implements View.OnClickListener {
    public final SurahListAdapter.SurahListHolder holder;
    public final c_2 listener;
    public final int position;

    public SurahItemClickListener(SurahListAdapter.SurahListHolder holder, c_2 listener, int position) {
        this.holder = holder;
        this.listener = listener;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // With stats shown, the second value is surahOrder at this position, so surahOrder must be
        // set first. Otherwise the second value is always 1.
        if (this.holder.adapter.showStats) {
            c_2 listener = this.listener;
            Integer index = Integer.valueOf(this.position);
            int[] order = this.holder.adapter.surahOrder;
            if (order != null) {
                listener.e(index, Integer.valueOf(order[this.position]));
                return;
            } else {
                d_2.k("a1");
                throw null;
            }
        }
        this.listener.e(Integer.valueOf(this.position), 1);
    }
}
