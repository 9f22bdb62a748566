/*
 * Cancels the dialog whose button was pressed; the single shared INSTANCE keeps no state.
 */
package app.quran.ui;

import android.content.DialogInterface;

public final class HideDialogListener implements DialogInterface.OnClickListener {
    public static final HideDialogListener INSTANCE = new HideDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
