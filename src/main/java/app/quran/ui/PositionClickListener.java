package app.quran.ui;

import android.content.DialogInterface;

/**
 * Handler that passes the corresponding position to the owning fragment, then closes the dialog.
 */
public final class PositionClickListener implements DialogInterface.OnClickListener {
    public final SurahListFragment owner;
    public final int position;

    /**
     * The position is fixed at construction, so each dialog gets its own listener bound to one
     * item.
     */
    public PositionClickListener(SurahListFragment owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.openReader(this.position, 1);
        dialog.cancel();
    }
}
