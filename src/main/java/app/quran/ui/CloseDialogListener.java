/*
 * Closes the clicked dialog by cancelling it, whatever button index arrives; one shared INSTANCE
 * is enough because nothing is stored.
 */
package app.quran.ui;

import android.content.DialogInterface;

/**
 * A handler to dismiss the dialog.
 */
public final class CloseDialogListener implements DialogInterface.OnClickListener {
    public static final CloseDialogListener INSTANCE = new CloseDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
