/*
 * Closes the clicked dialog by cancelling it, ignoring which button fired; the shared INSTANCE
 * holds no state.
 */
package app.translation;

import android.content.DialogInterface;

/**
 * Listener to dismiss the dialog.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
