package app.quran.adapter;

import android.view.View;

import app.quran.Review;

import i.p.a.b_2;
import i.p.b.d_2;

import java.util.List;

/**
 * Position is fixed when the row is bound; the click reports whatever Review sits at that index in
 * the adapter's records at click time.
 */
public final class RecordClickListener implements View.OnClickListener {
    public final RecordAdapter.RecordHolder holder;
    public final b_2 listener;
    public final int position;

    public RecordClickListener(RecordAdapter.RecordHolder holder, b_2 listener, int position) {
        this.holder = holder;
        this.listener = listener;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        b_2 listener = this.listener;
        List<Review> list = this.holder.adapter.records;
        if (list == null) {
            d_2.k("data");
            throw null;
        }
        listener.d(list.get(this.position));
    }
}
