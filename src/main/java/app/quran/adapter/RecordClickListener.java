/*
 * Passes a tap on a record row to the adapter's callback, along with the Review at the position
 * captured when the row was bound.
 */
package app.quran.adapter;

import android.view.View;

import app.quran.Review;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class RecordClickListener implements View.OnClickListener {
    public final RecordAdapter.RecordHolder holder;
    public final Function1 listener;
    public final int position;

    public RecordClickListener(RecordAdapter.RecordHolder holder, Function1 listener, int position) {
        this.holder = holder;
        this.listener = listener;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Function1 listener = this.listener;
        // The list is read at tap time, not at bind time; if it is null this throws and the
        // callback is not invoked.
        List<Review> list = this.holder.adapter.records;
        if (list == null) {
            Intrinsics.throwUninitializedPropertyAccessException("data");
            throw null;
        }
        listener.invoke(list.get(this.position));
    }
}
