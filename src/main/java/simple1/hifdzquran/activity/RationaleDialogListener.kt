/*
 * Handles the two buttons of Rv's microphone permission rationale: the positive button asks for
 * the permission again and the negative one closes the activity.
 */
package simple1.hifdzquran.activity

import android.content.DialogInterface
import androidx.core.app.ActivityCompat

class RationaleDialogListener(private val kind: Int, private val activity: Rv) :
    DialogInterface.OnClickListener {
  /**
   * The index is the kind given by the caller, so only kinds 0 and 1 are valid; each action
   * cancels the dialog before acting.
   */
  private val _actionCallables: Array<(DialogInterface, Int) -> Unit> = arrayOf<(DialogInterface, Int) -> Unit>({ dialog, _ ->
    dialog.cancel()
    ActivityCompat.requestPermissions(activity, activity.permissions, activity.permissionRequestCode)
  }, { dialog, _ ->
    dialog.cancel()
    activity.finish()
  })

  override fun onClick(dialog: DialogInterface, which: Int) {
    _actionCallables[kind](dialog, which)
  }
}
