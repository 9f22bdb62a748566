/*
 * A stateless click handler that cancels the dialog it is attached to. The shared INSTANCE can
 * serve any number of dialogs, since it keeps no state.
 */
package app.quran.ui;

import android.content.DialogInterface;

/**
 * A handler to dismiss the dialog.
 */
public final class CancelDialogListener implements DialogInterface.OnClickListener {
    public static final CancelDialogListener INSTANCE = new CancelDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
