/*
 * Shared dialog button listener that only cancels the dialog it belongs to.
 */
package simple1.hifdzquran.activity

import android.content.DialogInterface

val  CancelDialogListener : DialogInterface.OnClickListener =
        DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.cancel() }
