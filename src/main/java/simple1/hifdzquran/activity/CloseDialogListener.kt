/*
 * Gives a dialog button that only cancels its dialog, as used for Rv's one-button notices.
 */
package simple1.hifdzquran.activity

import android.content.DialogInterface

/** Dismisses dialog. */
object CloseDialogListener : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface, which: Int) = Unit.also { dialog.cancel() }
}
