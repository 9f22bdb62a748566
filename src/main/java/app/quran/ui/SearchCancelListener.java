/*
 * Stateless dialog click handler, shared through one instance, that cancels the dialog whatever
 * button was pressed.
 */
package app.quran.ui;

import android.content.DialogInterface;

public final class SearchCancelListener implements DialogInterface.OnClickListener {
    public static final SearchCancelListener INSTANCE = new SearchCancelListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
