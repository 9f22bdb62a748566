/*
 * Closes the dialog it is attached to; Rv uses it for the exit prompt's cancel button.
 */
package simple1.hifdzquran.activity

import android.content.DialogInterface

object CancelExitListener : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface, which: Int) = Unit.also { dialog.cancel() }
}
