/*
 * Handles a tap on a verse row by passing its position from bind time to the callback, then asking
 * the adapter to rebind that one row.
 */
package app.quran.adapter;

import android.view.View;

import kotlin.jvm.functions.Function1;

public final class VerseClickListener implements View.OnClickListener {
    public final VerseAdapter.VerseHolder holder;
    public final Function1 listener;
    public final int position;

    public VerseClickListener(VerseAdapter.VerseHolder holder, Function1 listener, int position) {
        this.holder = holder;
        this.listener = listener;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The callback runs first, so anything it changes, such as the highlighted flags, is
        // picked up by the rebind.
        this.listener.invoke(Integer.valueOf(this.position));
        this.holder.adapter.notifyItemRangeChanged(this.position, 1);
    }
}
