package app.quran.adapter;

import android.view.View;

import i.p.a.b_2;

public final class VerseClickListener implements View.OnClickListener {
    public final VerseAdapter.VerseHolder holder;
    public final b_2 listener;
    public final int position;

    public VerseClickListener(VerseAdapter.VerseHolder holder, b_2 listener, int position) {
        this.holder = holder;
        this.listener = listener;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Sends the row position, not a verse number. Mapping it back to a verse depends on the
        // adapter's start values.
        this.listener.d(Integer.valueOf(this.position));
        this.holder.adapter.a_4.c(this.position, 1);
    }
}
