package simple1.hifdzquran.activity

import android.content.DialogInterface

/**
 * Shared negative-button listener that only closes its dialog.
 */
object CancelDialogListener : DialogInterface.OnClickListener {
  override fun onClick(dialogInterface: DialogInterface, which: Int) = Unit.also { dialogInterface.cancel() }
}
