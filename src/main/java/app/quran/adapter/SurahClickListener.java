/*
 * Handles a tap on a SurahAdapter row by passing that entry's VerseRef, not the row position, to
 * the adapter's callback.
 */
package app.quran.adapter;

import android.view.View;

import app.quran.TextIndex;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class SurahClickListener implements View.OnClickListener {
    public final SurahAdapter.SurahHolder holder;
    public final Function1 listener;
    public final int position;

    public SurahClickListener(SurahAdapter.SurahHolder holder, Function1 listener, int position) {
        this.holder = holder;
        this.listener = listener;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Function1 listener = this.listener;
        // The list is read at tap time using the position from bind time; if it is null this
        // throws instead of calling back.
        List<TextIndex> list = this.holder.adapter.surahs;
        if (list == null) {
            Intrinsics.throwUninitializedPropertyAccessException("data");
            throw null;
        }
        listener.invoke(list.get(this.position).index);
    }
}
