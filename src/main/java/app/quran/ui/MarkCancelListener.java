/*
 * Shared dialog button handler: any click, whatever the button index, simply cancels the dialog
 * that raised it.
 */
package app.quran.ui;

import android.content.DialogInterface;

public final class MarkCancelListener implements DialogInterface.OnClickListener {
    public static final MarkCancelListener INSTANCE = new MarkCancelListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
