/*
 * Reports a tap on a SurahListAdapter row as two integers: the row position and a second value
 * that depends on whether the adapter is showing stats.
 */
package app.quran.adapter;

import android.view.View;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class SurahItemClickListener implements View.OnClickListener {
    public final SurahListAdapter.SurahListHolder holder;
    public final Function2 listener;
    public final int position;

    public SurahItemClickListener(SurahListAdapter.SurahListHolder holder, Function2 listener, int position) {
        this.holder = holder;
        this.listener = listener;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // With stats on, the second value is surahOrder at this position, so position 3 with
        // surahOrder[3] = 7 calls back (3, 7); with stats off it is always 1 and surahOrder is not
        // read.
        if (this.holder.adapter.showStats) {
            Function2 listener = this.listener;
            Integer index = Integer.valueOf(this.position);
            int[] order = this.holder.adapter.surahOrder;
            if (order != null) {
                listener.invoke(index, Integer.valueOf(order[this.position]));
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("a1");
                throw null;
            }
        }
        this.listener.invoke(Integer.valueOf(this.position), 1);
    }
}
